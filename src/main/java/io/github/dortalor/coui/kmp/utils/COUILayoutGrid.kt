/*
 * Maps a window's width and height to one of three screen tiers, and each tier to a fixed grid
 * spec holding a column count, two margins and a gutter. Every public width query goes through
 * spec and screenTier, so results change in steps at the 600, 840 and 960dp widths and the 480dp
 * height. columnWidth divides what is left after both margins and all gutters by the column count.
 * spanWidth and gridWidth build on that by adding the gutters inside the span. MarginType changes
 * the result only in the smallest tier, since the other two specs store the same value for both
 * margins.
 */
package io.github.dortalor.coui.kmp.utils

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.ranges.coerceIn

/**
 * ColorOS/MiuiX 响应式布局参数。
 *
 * - 列数与页面边距按窗口宽度/高度分级
 * - 相邻列之间的间距（gutter）
 * - 各区段的默认边距（margin）
 */
object COUILayoutGrid {

    /** 卡片水平边距。 */
    val cardMarginHorizontal: Dp = 16.dp

    /** 页面默认水平边距。 */
    val defaultMarginHorizontal: Dp = 24.dp

    /** 相邻列间距。 */
    val columnGap: Dp = 8.dp

    /** 卡片特殊边距。 */
    val cardSpecialPadding: Dp = 16.dp

    /** 列表特殊边距。 */
    val listSpecialPadding: Dp = 24.dp

    val marginSmall: Dp = 16.dp

    val marginLarge: Dp = 24.dp

    val gutter: Dp = 8.dp

    val gutterExpanded: Dp = 12.dp

    /**
     * 按列数计算栅格宽度，列数限制在 1 到当前总列数之间。
     */
    fun gridWidth(
        columns: Int,
        windowWidth: Dp,
        windowHeight: Dp,
        marginType: MarginType = MarginType.Small
    ): Dp {
        // Unlike spanWidth, a request of zero or fewer columns is raised to one, and asking for 6
        // columns in a 4-column tier gives the full 4-column width.
        val clampedColumns = columns.coerceIn(1, spec(windowWidth, windowHeight).columnCount)
        return spanWidth(
            span = clampedColumns,
            windowWidth = windowWidth,
            windowHeight = windowHeight,
            marginType = marginType
        )
    }

    /**
     * 通过栅格 span 计算出宽度。
     *
     * span 为 0 时返回 0.dp。
     * span 大于列数时按列数封顶。
     */
    fun spanWidth(
        span: Int,
        windowWidth: Dp,
        windowHeight: Dp,
        marginType: MarginType = MarginType.Small
    ): Dp {
        val spec = spec(windowWidth, windowHeight)
        val clampedSpan = span.coerceIn(0, spec.columnCount)
        if (clampedSpan == 0) return 0.dp
        val singleColumnWidth = columnWidth(windowWidth, windowHeight, marginType)
        // A span of n columns holds n-1 gutters; on a 400dp Small-tier window with Small margins
        // each column is 86dp, so span 2 is 86*2 + 8 = 180dp.
        val totalGutterWidth = spec.gutter * (clampedSpan - 1)
        return singleColumnWidth * clampedSpan + totalGutterWidth
    }

    /**
     * 单列宽；可用内容宽度为负时返回 0.dp。
     */
    fun columnWidth(
        windowWidth: Dp,
        windowHeight: Dp,
        marginType: MarginType = MarginType.Small
    ): Dp {
        val spec = spec(windowWidth, windowHeight)
        val totalGutterWidth = spec.gutter * (spec.columnCount - 1)
        // Both side margins and every gutter between columns come off first; for 400dp wide in the
        // Small tier that is 400 - 2*16 - 3*8 = 344dp, or 86dp per column.
        val contentWidth = windowWidth - spec.margin(marginType) * 2f - totalGutterWidth
        return if (contentWidth < 0.dp) 0.dp else contentWidth / spec.columnCount
    }

    /**
     * 当前窗口下的总列数。
     */
    fun columnCount(windowWidth: Dp, windowHeight: Dp): Int = spec(windowWidth, windowHeight).columnCount

    /**
     * 当前窗口下的列间距。
     */
    fun gutter(windowWidth: Dp, windowHeight: Dp): Dp = spec(windowWidth, windowHeight).gutter

    /**
     * 根据窗口宽高判定当前屏幕等级。
     *
     * - Small: 宽度 < 600dp
     * - Medium: 宽度 600~839 dp，或高度 < 480dp，或竖向且宽度 < 960dp
     * - Large: 其余情况
     */
    fun screenTier(windowWidth: Dp, windowHeight: Dp): ScreenTier = when {
        // The checks run in order, so width alone decides below 840dp and the height rules apply
        // only to wider windows.
        windowWidth < 600.dp -> ScreenTier.Small
        windowWidth < 840.dp -> ScreenTier.Medium
        // 高度 < 480dp 时即使宽度充足，也退到 Medium
        windowHeight < 480.dp -> ScreenTier.Medium
        // 竖向窗口且宽度 < 960dp 时降一档为 Medium
        windowHeight > windowWidth && windowWidth < 960.dp -> ScreenTier.Medium
        // From 840dp wide upward, any other height from 480 to 899dp is Large. For example,
        // 900x1200 and 850x880 are Medium, but 900x800 is Large.
        windowHeight < 900.dp -> ScreenTier.Large
        else -> ScreenTier.Large
    }

    /**
     * 根据 margin 类型选出实际边距。
     */
    fun margin(
        windowWidth: Dp,
        windowHeight: Dp,
        marginType: MarginType = MarginType.Small
    ): Dp = spec(windowWidth, windowHeight).margin(marginType)

    /**
     * 推荐网格图标数：
     * - Small: 4
     * - Medium: 6
     * - Large: 8
     */
    fun defaultGridNumbers(windowWidth: Dp, windowHeight: Dp): Int = when (screenTier(windowWidth, windowHeight)) {
        // Each tier gives a fixed count here, independent of the grid spec's column count.
        ScreenTier.Small -> 4
        ScreenTier.Medium -> 6
        ScreenTier.Large -> 8
    }

    /**
     * 按屏幕等级选出布局规格。
     */
    private fun spec(windowWidth: Dp, windowHeight: Dp): GridSpec = when (screenTier(windowWidth, windowHeight)) {
        // Each of the three tiers maps to exactly one of the specs below.
        ScreenTier.Small -> Compact
        ScreenTier.Medium -> Medium
        ScreenTier.Large -> Expanded
    }

    /**
     * These specs read the public Dp fields above, and object properties initialize in declaration
     * order, so they must stay below the fields they copy.
     */
    private val Compact = GridSpec(
        columnCount = 4,
        smallMargin = cardMarginHorizontal,
        largeMargin = defaultMarginHorizontal,
        gutter = columnGap
    )
    private val Medium = GridSpec(
        columnCount = 8,
        smallMargin = defaultMarginHorizontal,
        largeMargin = defaultMarginHorizontal,
        gutter = columnGap
    )
    /**
     * The widest tier has 12 columns, a 40dp margin for both MarginType values and a 12dp gutter;
     * a 1000x700 window gets (1000 - 80 - 132) / 12 ≈ 65.7dp per column.
     */
    private val Expanded = GridSpec(
        columnCount = 12,
        smallMargin = 40.dp,
        largeMargin = 40.dp,
        gutter = 12.dp
    )

    /**
     * Holds immutable values for one tier; margin resolves a MarginType to one of the two stored
     * margins.
     */
    private class GridSpec(
        val columnCount: Int,
        val smallMargin: Dp,
        val largeMargin: Dp,
        val gutter: Dp
    ) {
        fun margin(type: MarginType): Dp = when (type) {
            MarginType.Small -> smallMargin
            MarginType.Large -> largeMargin
        }
    }

    enum class ScreenTier {
        Small,
        Medium,
        Large
    }

    enum class MarginType {
        Small,
        Large
    }
}
