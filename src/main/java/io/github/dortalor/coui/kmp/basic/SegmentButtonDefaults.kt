/*
 * Supplies the default sizes, colors, text style and blur-backdrop specs for a segmented button,
 * with light and dark variants. The segmentButtonColors function picks each default color from the
 * current COUITheme scheme when it is called, then memoizes one SegmentButtonColors built from all
 * six colors. The backdropSpec function is not composable, so callers pass the dark flag
 * themselves and get one of two prebuilt specs.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.effect.MaterialBackdropSpec
import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * 分段按钮（SegmentButton）的默认值和样式
 */
object SegmentButtonDefaults {

    // region Dimension Constants
    /** 组件总高度 (标准版) */
    val height: Dp = 40.dp
    /** 组件总高度 (小号版) */
    val heightSmall: Dp = 32.dp
    /** 最小触控高度 (内容撑开后的最小高度) */
    val minHeight: Dp = 28.dp
    /** 内部滑块到边缘的间距 (标准版) */
    val padding: Dp = 4.dp
    /** 内部滑块到边缘的间距 (小号版) */
    val paddingSmall: Dp = 2.dp
    /** 分段之间的水平内边距 (单侧) */
    val segmentPaddingHorizontal: Dp = 12.dp
    /** 分段内容的最小宽度 (不含 padding) */
    val segmentMinWidth: Dp = 52.dp
    /** 单个分段的最小宽度 (含两侧 padding) */
    val minWidth: Dp = segmentMinWidth + segmentPaddingHorizontal * 2
    /** 单个分段的最大宽度；不按栅格限制时不设上限 */
    val maxWidth: Dp = Dp.Infinity
    // endregion

    // --- 静态颜色定义 ---
    private val BackgroundLight = Color(0x0F000000) // 6% 透明度的黑色
    private val BackgroundDark = Color(0x1FFFFFFF) // 12% 透明度

    /** 指示器背景颜色 (浅色主题) */
    private val IndicatorLight = Color(0xB2FFFFFF) // 70% 透明度的白色
    /** 指示器背景颜色 (深色主题) */
    private val IndicatorDark = Color(0x33FFFFFF) // 20% 透明度的白色

    /**
     * The two shadow start colors follow the theme, but ShadowEnd is the only shadow end default
     * and is used in both light and dark schemes.
     */
    private val ShadowLight = Color(0x0D000000)
    private val ShadowDark = Color(0x14000000)
    private val ShadowEnd = Color(0x03000000)

    // 模糊效果参数
    private val BackdropLight = MaterialBackdropSpec(
        blurRadiusPx = 25f,
        layer1 = Color(0x7F333333),
        mode1 = BlendMode.ColorDodge,
        layer2 = Color(0x99EFEFEF),
        mode2 = BlendMode.Luminosity
    )
    /**
     * Keeps the same 25f blur radius as the light spec and the same Luminosity second blend. It
     * differs only in the layer colors and in using Overlay instead of ColorDodge for the first
     * layer.
     */
    private val BackdropDark = MaterialBackdropSpec(
        blurRadiusPx = 25f,
        layer1 = Color(0x7F7F7F7F),
        mode1 = BlendMode.Overlay,
        layer2 = Color(0x99262626),
        mode2 = BlendMode.Luminosity
    )

    /** 默认文本样式 */
    @Composable
    fun textStyle(): TextStyle = COUITheme.textStyles.buttonM

    // region Color Defaults

    /**
     * 创建并记住默认的 [SegmentButtonColors]
     * (根据当前 COUITheme 颜色自动适配)
     */
    @Composable
    fun segmentButtonColors(
        backgroundColor: Color = if (isDarkScheme()) BackgroundDark else BackgroundLight,
        indicatorColor: Color = if (isDarkScheme()) IndicatorDark else IndicatorLight,
        selectedTextColor: Color = COUITheme.colorScheme.labelPrimary,
        unselectedTextColor: Color = COUITheme.colorScheme.labelPrimary,
        indicatorShadowColor: Color = if (isDarkScheme()) ShadowDark else ShadowLight,
        indicatorShadowEndColor: Color = ShadowEnd
    ): SegmentButtonColors {
        // Keyed on all six colors, so the same instance survives recomposition until any color
        // changes. For example, switching to a dark scheme changes the default backgroundColor,
        // which builds a new instance.
        return remember(
            backgroundColor,
            indicatorColor,
            selectedTextColor,
            unselectedTextColor,
            indicatorShadowColor,
            indicatorShadowEndColor
        ) {
            SegmentButtonColors(
                backgroundColor = backgroundColor,
                indicatorColor = indicatorColor,
                selectedTextColor = selectedTextColor,
                unselectedTextColor = unselectedTextColor,
                indicatorShadowColor = indicatorShadowColor,
                indicatorShadowEndColor = indicatorShadowEndColor
            )
        }
    }

    /**
     * Needs no composition because the flag is passed in, for example from
     * COUITheme.colorScheme.isDark. Each call returns one of the two shared spec objects.
     */
    fun backdropSpec(isDark: Boolean): MaterialBackdropSpec {
        return if (isDark) BackdropDark else BackdropLight
    }
    // endregion

    // --- 内部 Helper ---

    @Composable
    private fun isDarkScheme(): Boolean {
        // Only the composable default parameters of segmentButtonColors call this, so
        // theme-dependent defaults are resolved at each call.
        return COUITheme.colorScheme.isDark
    }
}
