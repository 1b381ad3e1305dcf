/*
 * Holds badge sizing constants and a composable factory for badge colors. The sizes are plain Dp
 * values. badgeColors defaults to the theme's red container with white content and stroke. It
 * remembers the BadgeColors, so the same instance is reused until one of the three colors changes.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * Default values and colors for [Badge].
 */
public object BadgeDefaults {
    public val DotDiameter: Dp = 6.dp
    public val Height: Dp = 16.dp

    /** 更窄的胶囊徽标宽度。 */
    public val NaviSmallWidth: Dp = 12.dp
    /**
     * Capsule widths grow from 16 to 26 dp, and NaviSmallWidth is narrower at 12 dp.
     */
    public val SmallWidth: Dp = 16.dp
    public val MediumWidth: Dp = 20.dp
    public val LargeWidth: Dp = 26.dp
    public val TextSize: Dp = 10.dp
    public val StrokeWidth: Dp = 1.dp

    /** 超级红点省略号点的直径。 */
    public val EllipsisDotDiameter: Dp = 2.dp

    /** 超级红点省略号点之间的间距。 */
    public val EllipsisSpacing: Dp = 2.dp

    /** 挂载锚点时红点向右侧的轻微悬空偏移。 */
    public val DotOverhang: Dp = 2.dp

    /** 挂载锚点时数字胶囊向右侧的轻微悬空偏移。 */
    public val CountOverhang: Dp = 3.dp

    /** 显示/隐藏弹性动画的时长。 */
    public val ScaleAnimDurationMillis: Int = 520

    @Composable
    public fun badgeColors(
        containerColor: Color = COUITheme.colorScheme.red,
        contentColor: Color = Color.White,
        strokeColor: Color = Color.White,
    ): BadgeColors = remember(containerColor, contentColor, strokeColor) {
        BadgeColors(
            containerColor = containerColor,
            contentColor = contentColor,
            strokeColor = strokeColor,
        )
    }
}
