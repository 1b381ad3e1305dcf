/*
 * Supplies the switch's fixed geometry, its thumb shadow and a composable factory for
 * SwitchColors. The offsets derive from one another: the thumb starts at ThumbMargin, 3dp, and
 * ends at 44 − 18 − 3 = 23dp, so Travel is 23 − 3 = 20dp, the span between the two offsets.
 * switchColors reads COUITheme and localColors only inside its default arguments, so a caller can
 * override any single color and keep the rest. The result is cached with remember and rebuilt only
 * when one of the eight resolved colors changes.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.theme.localColors

/**
 * COUI 开关组件的默认值与尺寸规格
 */
object SwitchDefaults {
    /** 轨道宽度 */
    val TrackWidth: Dp = 44.dp

    /** 轨道高度 */
    val TrackHeight: Dp = 24.dp

    /** 滑块大小 */
    val ThumbSize: Dp = 18.dp

    /** 滑块边距 */
    private val ThumbMargin: Dp = 3.dp

    /** 滑块起点偏移位置 */
    val ThumbStartOffset: Dp = ThumbMargin

    /** 滑块终点偏移位置 */
    val ThumbEndOffset: Dp = TrackWidth - ThumbSize - ThumbStartOffset

    /** 滑块移动的总行程 */
    val Travel: Dp = ThumbEndOffset - ThumbStartOffset

    /** 滑块阴影 */
    val ThumbShadow = Shadow(
        radius = 2.29.dp,
        color = Color(0x19000000),
        offset = DpOffset(0.dp, 1.14.dp)
    )

    /**
     * 创建并记忆开关组件的不同状态颜色封装
     *
     * @param checkedThumbColor 开启状态下滑块颜色。默认值在开启动态取色时使用 [localColors] 的 [onPrimary][io.github.dortalor.coui.kmp.theme.Colors.onPrimary]，
     * 否则默认使用 [COUITheme.colorScheme] 的 [onPrimary][io.github.dortalor.coui.kmp.theme.Colors.onPrimary]
     * @param uncheckedThumbColor 关闭状态下滑块颜色。默认值在开启动态取色时使用 [localColors] 的 [onPrimary][io.github.dortalor.coui.kmp.theme.Colors.onPrimary]，
     * 否则默认使用 [COUITheme.colorScheme] 的 [labelOnColor][io.github.dortalor.coui.kmp.theme.Colors.labelOnColor]
     * @param disabledCheckedThumbColor 开启且禁用状态下滑块颜色，默认使用 [COUITheme.colorScheme] 的 [disabledSliderThumb][io.github.dortalor.coui.kmp.theme.Colors.disabledSliderThumb]
     * @param disabledUncheckedThumbColor 关闭且禁用状态下滑块颜色，默认使用 [COUITheme.colorScheme] 的 [disabledSliderThumb][io.github.dortalor.coui.kmp.theme.Colors.disabledSliderThumb]
     * @param checkedTrackColor 开启状态下轨道颜色，默认使用 [COUITheme.colorScheme] 的 [primary][io.github.dortalor.coui.kmp.theme.Colors.primary]
     * @param uncheckedTrackColor 关闭状态下轨道颜色，默认使用 [COUITheme.colorScheme] 的 [dragHandle][io.github.dortalor.coui.kmp.theme.Colors.dragHandle]
     * @param disabledCheckedTrackColor 开启且禁用状态下轨道颜色，默认使用 [COUITheme.colorScheme] 的 [disable][io.github.dortalor.coui.kmp.theme.Colors.disable]
     * @param disabledUncheckedTrackColor 关闭且禁用状态下轨道颜色，默认使用 [COUITheme.colorScheme] 的 [secondaryContainer][io.github.dortalor.coui.kmp.theme.Colors.secondaryContainer]
     *
     * @return 记忆的 [SwitchColors] 封装对象
     */
    @Composable
    fun switchColors(
        checkedThumbColor: Color =
            if (COUITheme.isDynamicColor) localColors.current.onPrimary
            else COUITheme.colorScheme.onPrimary,
        uncheckedThumbColor: Color =
            if (COUITheme.isDynamicColor) localColors.current.onPrimary
            else COUITheme.colorScheme.labelOnColor,
        disabledCheckedThumbColor: Color =
            COUITheme.colorScheme.disabledSliderThumb,
        disabledUncheckedThumbColor: Color =
            COUITheme.colorScheme.disabledSliderThumb,
        checkedTrackColor: Color =
            COUITheme.colorScheme.primary,
        uncheckedTrackColor: Color =
            COUITheme.colorScheme.dragHandle,
        disabledCheckedTrackColor: Color =
            COUITheme.colorScheme.disable,
        disabledUncheckedTrackColor: Color =
            COUITheme.colorScheme.secondaryContainer,
    ): SwitchColors {
        // remember is keyed on all eight colors. The same SwitchColors instance is returned across
        // recompositions while every color stays equal, and a new one is built as soon as any
        // differs. That happens, for example, when the color scheme changes or isDynamicColor
        // flips and the default expressions produce new values. Removing a color from the keys
        // would leave that color stale after such a change, because the lambda would not run
        // again.
        return remember(
            checkedThumbColor,
            uncheckedThumbColor,
            disabledCheckedThumbColor,
            disabledUncheckedThumbColor,
            checkedTrackColor,
            uncheckedTrackColor,
            disabledCheckedTrackColor,
            disabledUncheckedTrackColor,
        ) {
            // The defaults are already evaluated at the call site by this point, so the object
            // holds plain Color values and does not follow the theme by itself; only the remember
            // keys above cause it to be rebuilt. With dynamic color on, both the checked and
            // unchecked thumb defaults come from localColors.current.onPrimary, so the two thumb
            // states share one color unless a caller passes its own.
            SwitchColors(
                checkedThumbColor = checkedThumbColor,
                uncheckedThumbColor = uncheckedThumbColor,
                disabledCheckedThumbColor = disabledCheckedThumbColor,
                disabledUncheckedThumbColor = disabledUncheckedThumbColor,
                checkedTrackColor = checkedTrackColor,
                uncheckedTrackColor = uncheckedTrackColor,
                disabledCheckedTrackColor = disabledCheckedTrackColor,
                disabledUncheckedTrackColor = disabledUncheckedTrackColor,
            )
        }
    }
}
