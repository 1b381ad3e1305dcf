package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import io.github.dortalor.coui.kmp.utils.GridMarginType

/** How a [ResponsiveGrid] sizes its columns. */
@Immutable
sealed interface ResponsiveGridSpec {
    /** Each child spans [childGridNumber] columns of the layout grid, with its margins. */
    data class Grid(
        val childGridNumber: Int,
        val marginType: GridMarginType = GridMarginType.Large,
    ) : ResponsiveGridSpec

    /**
     * As many columns of at least [childMinWidth] as fit with [horizontalGap] between them,
     * stretched to fill the width; [childMinHeight] keeps its ratio to the width when set.
     */
    data class SpecificGap(
        val childMinWidth: Dp,
        val horizontalGap: Dp,
        val childMinHeight: Dp = Dp.Unspecified,
    ) : ResponsiveGridSpec

    /** Columns of exactly [childWidth], at least [minHorizontalGap] apart, the rest spread into the gaps. */
    data class SpecificSize(
        val childWidth: Dp,
        val minHorizontalGap: Dp,
    ) : ResponsiveGridSpec
}
