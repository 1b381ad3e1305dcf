/*
 * Provides a page indicator's default dot diameters, spacing and colors. The colors come from
 * COUITheme, and the default sizes are plain constants.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * 页面指示器的默认尺寸与颜色。
 */
object PageIndicatorDefaults {
    /**
     * 标准圆点直径，为 6.dp。
     */
    val DotSize: Dp = 6.dp

    /**
     * 中等尺寸圆点直径，为 4.5.dp。
     */
    val MediumDotSize: Dp = 4.5.dp

    /**
     * 小尺寸圆点直径，为 2.5.dp。
     */
    val SmallDotSize: Dp = 2.5.dp

    /**
     * 圆点之间的间距，为 3.dp。
     */
    val DotSpacing: Dp = 3.dp

    /**
     * 创建并记住指示器的颜色配置。
     *
     * @param dotColor 圆点颜色，默认为 labelTertiary。
     * @param traceColor 轨迹颜色，默认为 labelPrimary。
     */
    @Composable
    fun colors(
        dotColor: Color = COUITheme.colorScheme.labelTertiary,
        traceColor: Color = COUITheme.colorScheme.labelPrimary
    ): PageIndicatorColors {
        // The instance is keyed on both colors, so a recomposition with unchanged colors reuses
        // the same PageIndicatorColors object. A change to either color builds a new one.
        return remember(dotColor, traceColor) {
            PageIndicatorColors(dotColor, traceColor)
        }
    }
}
