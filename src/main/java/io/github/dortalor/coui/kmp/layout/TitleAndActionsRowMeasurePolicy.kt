/*
 * Measures the start and end children first and uses the wider of the two to size the center
 * child. It then places start at the left edge, end at the right edge and center at the row's
 * horizontal middle. Children are expected in the order start, end, center.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import kotlin.comparisons.maxOf
import kotlin.ranges.coerceAtLeast

/**
 * Row of start | center | end. The center slot is limited to the width left after reserving the
 * wider side slot on both sides; all slots are vertically centered.
 */
private object TitleAndActionsRowMeasurePolicy : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // Minimum sizes are dropped so that each child can be smaller than the row. The row itself
        // still takes the full width when the width is bounded.
        val looseConstraints = constraints.copy(minWidth = 0, minHeight = 0)
        val startPlaceable = measurables[0].measure(looseConstraints)
        val endPlaceable = measurables[1].measure(looseConstraints)
        // With unbounded width, the row is only as wide as both sides. For example, start 40 and
        // end 100 give width 140, which leaves the center 0 width.
        val width = if (constraints.hasBoundedWidth) {
            constraints.maxWidth
        } else {
            startPlaceable.width + endPlaceable.width
        }
        val sideWidth = maxOf(startPlaceable.width, endPlaceable.width)
        // With a bounded width, for example width 400, start 40 and end 100 give sideWidth 100 and
        // a center limit of 200. Centered at (400 - w) / 2, the center child cannot overlap the
        // wider side.
        val centerMaxWidth = (width - sideWidth * 2).coerceAtLeast(0)
        val centerPlaceable = measurables[2].measure(
            looseConstraints.copy(maxWidth = centerMaxWidth),
        )
        // The row is as tall as its tallest child, or the incoming minimum height if that is
        // larger.
        val height = maxOf(
            constraints.minHeight,
            startPlaceable.height,
            endPlaceable.height,
            centerPlaceable.height,
        )

        // Each child is centered vertically using integer division, so an odd leftover places it
        // one pixel higher. placeRelative mirrors the x positions in right-to-left layouts.
        return layout(width, height) {
            startPlaceable.placeRelative(0, (height - startPlaceable.height) / 2)
            endPlaceable.placeRelative(width - endPlaceable.width, (height - endPlaceable.height) / 2)
            centerPlaceable.placeRelative((width - centerPlaceable.width) / 2, (height - centerPlaceable.height) / 2)
        }
    }
}
