/*
 * Holds the default shapes, paddings, sizes and internal drawing constants for TextField. It also
 * holds the functions that pick defaults from the theme or from the TextFieldMode. insideMargin
 * and minHeight map each of the three modes to a constant, while None falls back to zero height.
 * textStyle and textFieldColors are Composable because they read COUITheme in composition. They
 * wrap their result in remember, so the same instance is returned until an input changes.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * Default constants for [TextField].
 */
object TextFieldDefaults {

    // region 形状与尺寸

    /** 默认圆角半径 */
    val CornerRadius: Dp = 10.dp

    /** [TextFieldMode.Rectangle] 默认内边距 */
    val InsideMargin: DpSize = DpSize(16.dp, 12.dp)

    /** [TextFieldMode.Line] 默认内边距 */
    val LineInsideMargin: DpSize = DpSize(0.dp, 15.dp)

    /** [TextFieldMode.None] 默认内边距 */
    val NoneInsideMargin: DpSize = DpSize(0.dp, 9.dp)

    /** 根据背景模式获取默认内边距 */
    fun insideMargin(mode: TextFieldMode): DpSize = when (mode) {
        // The when covers all three modes, so adding a mode forces a new branch here. Rectangle
        // gets the 16dp by 12dp pair.
        TextFieldMode.Rectangle -> InsideMargin
        TextFieldMode.Line -> LineInsideMargin
        // None has no horizontal component and only 9dp vertically.
        TextFieldMode.None -> NoneInsideMargin
    }

    // endregion

    // region 内部渲染常量

    /** 输入框默认最小高度 */
    val MinHeight: Dp = 62.dp

    /** 根据背景模式获取默认最小高度 */
    fun minHeight(mode: TextFieldMode): Dp {
        // 对于无背景模式，默认最低高度交给内容本身
        if (mode == TextFieldMode.None) return 0.dp
        // Rectangle and Line share the same 62dp floor.
        return MinHeight
    }

    // endregion

    // region 内部渲染常量

    /** [TextFieldMode.Line] 模式标签顶部间距 */
    internal val LineLabelPaddingTop: Dp = 10.dp

    /** [TextFieldMode.Line] 模式标签中间间距 */
    internal val LineLabelPaddingMiddle: Dp = 5.dp

    /** 标签缺口间距 */
    internal val LabelCutoutPadding: Dp = 4.dp

    /** 计数器字号 */
    val CounterFontSize: TextUnit = 10.sp

    /** 聚焦边框宽度 */
    internal val BorderWidth: Dp = 1.dp

    /** 未聚焦边框宽度 */
    internal val UnfocusedBorderWidth: Dp = 0.33f.dp

    /** 标签浮动时的字号 */
    internal val LabelFontSizeFloating: TextUnit = 10.sp

    /** 密码显示按钮尺寸 */
    internal val PasswordIconSize: Dp = 28.dp

    /** 抖动幅度 */
    internal val ShakeAmplitude: Dp = 5.33f.dp

    /** 计数器边距 */
    internal val CounterPadding: Dp = 8.dp

    /** 密码按钮左侧内边距 */
    internal val PasswordButtonPaddingStart: Dp = 2.dp

    /** Rectangle 模式按钮尾部内边距 */
    internal val RectButtonEndPadding: Dp = 10.dp

    /** 清除按钮图标尺寸 */
    internal val ClearButtonVisualSize: Dp = 22.dp

    // endregion

    /**
     * 根据背景模式返回对应风格的文字样式
     *
     * Rectangle 模式下返回加粗文本。
     */
    @Composable
    fun textStyle(mode: TextFieldMode): TextStyle {
        // base is read from the theme on each call, so a theme change gives a new key below.
        val base = COUITheme.textStyles.bodyXL
        // Keyed on base and mode, so the bold copy is not rebuilt on every recomposition.
        return remember(base, mode) {
            when (mode) {
                // Only Rectangle changes the weight. Line and None return the theme style as is.
                TextFieldMode.Rectangle -> base.copy(fontWeight = FontWeight.Bold)
                TextFieldMode.Line, TextFieldMode.None -> base
            }
        }
    }

    // region 颜色

    /**
     * 创建输入框颜色配置，默认值取自主题色板。
     */
    @Composable
    fun textFieldColors(
        labelColor: Color = COUITheme.colorScheme.labelSecondary,
        borderColor: Color = COUITheme.colorScheme.primary,
        unfocusedBorderColor: Color = COUITheme.colorScheme.divider,
        errorColor: Color = COUITheme.colorScheme.errorTextBg,
        counterColor: Color = COUITheme.colorScheme.labelTertiary,
        counterErrorColor: Color = COUITheme.colorScheme.error,
        iconColor: Color = COUITheme.colorScheme.labelSecondary,
        disabledIconColor: Color = COUITheme.colorScheme.quarternaryNeutral,
        disabledTextColor: Color = COUITheme.colorScheme.disabledNeutral,
        disabledBorderColor: Color = COUITheme.colorScheme.disabledTextFieldBorder
    ): TextFieldColors = remember(
        labelColor,
        borderColor,
        unfocusedBorderColor,
        errorColor,
        counterColor,
        counterErrorColor,
        iconColor,
        disabledIconColor,
        disabledTextColor,
        disabledBorderColor
    ) {
        // Kept by remember under all ten colors, so callers get the same TextFieldColors instance
        // while every color is equal. Changing any one color, including a theme default, builds a
        // new one.
        TextFieldColors(
            labelColor = labelColor,
            borderColor = borderColor,
            unfocusedBorderColor = unfocusedBorderColor,
            errorColor = errorColor,
            counterColor = counterColor,
            counterErrorColor = counterErrorColor,
            iconColor = iconColor,
            disabledIconColor = disabledIconColor,
            disabledTextColor = disabledTextColor,
            disabledBorderColor = disabledBorderColor
        )
    }

    // endregion
}
