/*
 * Supplies default button labels, image heights and image padding for guide dialogs. It also
 * builds a GuideDialogColors whose default title and description colors come from DialogDefaults'
 * theme colors, so guide dialogs match standard dialogs unless the caller passes its own colors.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * GuideDialog 的默认配置值与默认颜色。
 *
 * 颜色默认基于 [DialogDefaults]，保证引导对话框与普通对话框视觉一致；
 * 需要差异化着色时可在调用端显式传入 [guideDialogColors] 的参数。
 *
 * @see DialogDefaults 对话框默认样式（圆角/尺寸/颜色）
 */
object GuideDialogDefaults {
    /**
     * 默认跳过按钮文字。
     */
    val skipText: String = "Skip"

    /**
     * 默认下一页按钮文字。
     */
    val nextText: String = "Next"

    /**
     * 默认完成按钮文字。
     */
    val startText: String = "Got it"

    /**
     * 标准高度的默认图片展示尺寸。
     */
    val imageHeight: Dp = 328.dp

    /**
     * 紧凑模式下的默认图片展示尺寸。
     */
    val ImageHeightSmall: Dp = 240.dp

    /**
     * 引导图区域默认不额外填充。
     */
    val imagePadding: PaddingValues = PaddingValues(0.dp)

    /**
     * 创建引导对话框颜色配置。
     *
     * 默认色延续 [DialogDefaults]：
     * - [titleColor] 默认为 [DialogDefaults.titleColor]（即 [labelPrimary][io.github.dortalor.coui.kmp.theme.ColorScheme]
     *   语义）
     * - [descriptionColor] 默认为 [DialogDefaults.summaryColor]（即 [labelSecondary][io.github.dortalor.coui.kmp.theme.ColorScheme]
     *   语义）
     *
     * 调用端可显式覆盖任一参数以获得差异化着色。
     */
    @Composable
    fun guideDialogColors(
        titleColor: Color = DialogDefaults.titleColor(),
        descriptionColor: Color = DialogDefaults.summaryColor()
    ): GuideDialogColors = remember(titleColor, descriptionColor) {
        // The default arguments are composable reads of the current theme, and remember is keyed
        // on both resulting colors, so the same GuideDialogColors instance is returned until
        // either color changes, for example when the theme switches between light and dark.
        GuideDialogColors(
            titleColor = titleColor,
            descriptionColor = descriptionColor
        )
    }
}
