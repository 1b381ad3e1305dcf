/*
 * Lays out a row of picker columns by measuring each one at an exact width taken from its max
 * intrinsic width, then placing them left to right, each centered vertically. The row's height is
 * the tallest column, clamped to the constraints.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth

/**
 * Gives every column its own intrinsic width. When the row is bounded, half of the leftover width
 * is added to the first column and half to the last, which centers the whole group.
 */
internal object NumberPickerRowMeasurePolicy : MeasurePolicy {

    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // With no columns, the row takes the smallest size allowed and places nothing.
        if (measurables.isEmpty()) {
            return layout(constraints.minWidth, constraints.minHeight) {}
        }
        val columnWidths = IntArray(measurables.size) { index ->
            measurables[index].maxIntrinsicWidth(constraints.maxHeight)
        }
        val gridWidth = columnWidths.sum()
        // Example: maxWidth 300 and columns 60, 80 and 60 give an inset of 50, so widths become
        // 110, 80 and 110. If the columns exceed maxWidth, the inset is 0, and integer division
        // can leave one pixel unused.
        val sideInset = if (constraints.hasBoundedWidth) {
            ((constraints.maxWidth - gridWidth) / 2).coerceAtLeast(0)
        } else {
            0
        }
        val placeables = measurables.mapIndexed { index, measurable ->
            var columnWidth = columnWidths[index]
            if (index == 0) columnWidth += sideInset
            // A single column is both first and last, so it gets the inset twice.
            if (index == measurables.size - 1) columnWidth += sideInset
            // Equal min and max width force each column to exactly its computed width.
            measurable.measure(
                Constraints(
                    minWidth = columnWidth,
                    maxWidth = columnWidth,
                    minHeight = 0,
                    maxHeight = constraints.maxHeight,
                ),
            )
        }
        val contentWidth = placeables.sumOf { it.width }
        val width = constraints.constrainWidth(contentWidth)
        val height = constraints.constrainHeight(placeables.maxOf { it.height })
        return layout(width, height) {
            // Centers any gap left by clamping or the odd pixel; wider content gives a negative
            // start.
            var x = (width - contentWidth) / 2
            placeables.forEach { placeable ->
                placeable.placeRelative(x, (height - placeable.height) / 2)
                x += placeable.width
            }
        }
    }
}
