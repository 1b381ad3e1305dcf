package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Defaults for [Banner].
 */
public object BannerDefaults {

    public val ListTypeBreakpoint: Dp = 600.dp

    public val minPageScale: Float = 0.85f

    public val listItemSpacing: Dp = 8.dp

    /** Interval of the automatic loop. */
    public val loopDurationMillis: Long = 5000L

    /** Duration of scrolling to an adjacent page. */
    public val scrollDurationMillis: Int = 950

    /**
     * The radius follows CardDefaults, so changing the card corner radius changes banners too.
     */
    public val cornerRadius: Dp = CardDefaults.cornerRadius

    public val pageMargin: Dp = 24.dp

    public val indicatorBottomMargin: Dp = 10.dp

    @Composable
    public fun indicatorColors(
        dotColor: Color = IndicatorDotColor,
        traceColor: Color = IndicatorTraceColor,
    ): PageIndicatorColors = PageIndicatorDefaults.colors(dotColor, traceColor)

    /** List layout on containers at least [ListTypeBreakpoint] wide, pager otherwise. */
    @Composable
    public fun type(): BannerType {
        // This is the window container width, not the Banner's own constraints, so a narrow Banner
        // in a wide window still gets List.
        val width = LocalWindowInfo.current.containerDpSize.width
        // A width of exactly 600 dp already selects List.
        return if (width >= ListTypeBreakpoint) BannerType.List else BannerType.Pager
    }
}
