/*
 * Lays out a row of segments inside a padded box. Each segment's width starts as its max intrinsic
 * width at the content height, with a floor of the minimum segment width. The row keeps that
 * natural width unless the width is fixed or the natural width falls outside the constraints; then
 * a target width is chosen and distributeSegmentWidths spreads it over the segments. Each segment
 * is measured at its exact width and the content height, then placed in order, mirrored in RTL,
 * and the start and end x of every slot goes to state.onLayout with the outer size and padding.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.constrainHeight

private class SegmentButtonMeasurePolicy(
    private val padding: Dp,
    private val height: Dp,
    private val responsiveWidth: Dp?,
    private val state: SegmentButtonState,
) : MeasurePolicy {

    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        val paddingPx = padding.roundToPx()
        // The requested height is raised to SegmentButtonDefaults.minHeight before it is converted
        // to pixels and clamped by the constraints.
        val buttonHeight = height.coerceAtLeast(SegmentButtonDefaults.minHeight).roundToPx()
        val maxHeight = constraints.constrainHeight(buttonHeight)
        // Padding is taken off the top and bottom, with a floor of 0 so a tiny height cannot give
        // a negative measure size.
        val contentHeight = (maxHeight - paddingPx * 2).coerceAtLeast(0)
        val minSegmentWidth = SegmentButtonDefaults.segmentMinWidth.roundToPx()
        var segmentWidths = IntArray(measurables.size) { index ->
            measurables[index]
                .maxIntrinsicWidth(contentHeight)
                .coerceAtLeast(minSegmentWidth)
        }
        val intrinsicWidth = segmentWidths.sum() + paddingPx * 2
        val fixedWidth = constraints.hasFixedWidth
        // Example with 4px padding and segments of 60 and 80: the natural width is 148. A maxWidth
        // of 120 gives width 120 through coerceIn, and the segments then share 112.
        val outerWidth = if (
            fixedWidth ||
            intrinsicWidth > constraints.maxWidth ||
            intrinsicWidth < constraints.minWidth
        ) {
            var width = when {
                // responsiveWidth only applies when the width is fixed, and it can shrink the row
                // below maxWidth but never widen it past maxWidth.
                fixedWidth && responsiveWidth != null -> {
                    minOf(constraints.maxWidth, responsiveWidth.roundToPx())
                }

                fixedWidth -> constraints.maxWidth
                else -> intrinsicWidth.coerceIn(constraints.minWidth, constraints.maxWidth)
            }
            segmentWidths = distributeSegmentWidths(
                lengths = segmentWidths,
                total = (width - paddingPx * 2).coerceAtLeast(0),
            )
            width
        } else {
            intrinsicWidth
        }

        val placeables = measurables.mapIndexed { index, measurable ->
            measurable.measure(
                Constraints.fixed(
                    width = segmentWidths[index].coerceAtLeast(0),
                    height = contentHeight,
                ),
            )
        }

        return layout(outerWidth, maxHeight) {
            val starts = FloatArray(placeables.size)
            val ends = FloatArray(placeables.size)
            var cursor = paddingPx
            placeables.forEachIndexed { index, placeable ->
                val x = if (layoutDirection == LayoutDirection.Rtl) {
                    // In RTL the slot is mirrored: with outerWidth 148, cursor 4 and a width of
                    // 60, x is 84.
                    outerWidth - cursor - segmentWidths[index]
                } else {
                    cursor
                }
                placeable.place(x, paddingPx)
                // starts and ends hold slot edges in layout pixels without the outer padding, so
                // segment i spans starts[i] to ends[i].
                starts[index] = x.toFloat()
                ends[index] = (x + segmentWidths[index]).toFloat()
                cursor += segmentWidths[index]
            }
            state.onLayout(
                density = this@measure,
                lefts = starts,
                rights = ends,
                width = outerWidth.toFloat(),
                height = maxHeight.toFloat(),
                padding = paddingPx.toFloat(),
                paddingDp = padding,
            )
        }
    }
}
