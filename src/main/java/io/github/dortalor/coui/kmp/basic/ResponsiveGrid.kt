/*
 * Lays out children in a grid whose column count and widths come from one of three spec kinds:
 * layout-grid columns, a minimum child width with a fixed gap, or a fixed child width with a
 * stretched gap. ResponsiveGrid remembers a measure policy for its inputs. The policy first works
 * out a column width list, a start margin and a horizontal gap. It then measures every child at a
 * fixed width, and at a fixed height when one is known. Finally it places children row by row,
 * each row as tall as its tallest child.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.utils.COUILayoutGrid
import io.github.dortalor.coui.kmp.utils.GridMarginType

import kotlin.math.max
import kotlin.math.roundToInt

/**
 * 更接近 COUIResponsiveGrid 的轻量响应式网格。
 */
@Composable
fun ResponsiveGrid(
    spec: ResponsiveGridSpec,
    modifier: Modifier = Modifier,
    verticalGap: Dp = ResponsiveGridDefaults.verticalGap,
    childHeight: Dp = Dp.Unspecified,
    content: @Composable () -> Unit,
) {
    val windowInfo = LocalWindowInfo.current
    // The policy is rebuilt whenever one of these keys changes; the window size is read through a
    // lambda so each measure pass sees the current container size.
    val measurePolicy = remember(spec, verticalGap, childHeight, windowInfo) {
        responsiveGridMeasurePolicy(
            spec = spec,
            verticalGap = verticalGap,
            childHeight = childHeight,
            windowSize = { windowInfo.containerSize },
        )
    }

    Layout(
        content = content,
        modifier = modifier,
        measurePolicy = measurePolicy,
    )
}

private fun responsiveGridMeasurePolicy(
    spec: ResponsiveGridSpec,
    verticalGap: Dp,
    childHeight: Dp,
    windowSize: () -> IntSize,
): MeasurePolicy = MeasurePolicy { measurables, constraints ->
    val parentWidthPx = when {
        // With unbounded width the grid falls back to the minimum width, so it can end up zero
        // wide.
        constraints.hasBoundedWidth -> constraints.maxWidth
        else -> constraints.minWidth
    }
    val parentWidth = parentWidthPx.toDp()
    var startMarginPx = 0f
    var horizontalGapPx = 0f
    // NaN marks an unspecified height, which lets children pick their own height.
    var fixedChildHeightPx = if (childHeight.value.isNaN()) {
        Float.NaN
    } else {
        childHeight.toPx()
    }
    val specs = when (spec) {
        is ResponsiveGridSpec.Grid -> {
            // A non-positive window height is passed on as 0.dp.
            val windowHeight = windowSize().height.takeIf { it > 0 }?.toDp() ?: 0.dp
            val marginType = if (spec.marginType == GridMarginType.Small) {
                COUILayoutGrid.MarginType.Small
            } else {
                COUILayoutGrid.MarginType.Large
            }
            val childGridSpan = spec.childGridNumber.coerceAtLeast(1)
            // For example, a column count of 12 with childGridNumber 4 gives 3 columns.
            val columns = max(1, COUILayoutGrid.columnCount(parentWidth, windowHeight) / childGridSpan)
            val width = COUILayoutGrid.spanWidth(childGridSpan, parentWidth, windowHeight, marginType).toPx()
            startMarginPx = COUILayoutGrid.margin(parentWidth, windowHeight, marginType).toPx()
            horizontalGapPx = COUILayoutGrid.gutter(parentWidth, windowHeight).toPx()
            List(columns) { width }
        }
        is ResponsiveGridSpec.SpecificGap -> {
            val minWidthPx = spec.childMinWidth.toPx()
            horizontalGapPx = spec.horizontalGap.toPx()
            // Example: a 1000px parent, a 20px gap and a 300px minimum width give 1020 / 320 = 3
            // columns, each (1000 - 40) / 3 = 320px wide.
            val columns = max(1, ((parentWidthPx + horizontalGapPx) / (minWidthPx + horizontalGapPx).coerceAtLeast(1f)).toInt())
            val width = ((parentWidthPx - horizontalGapPx * (columns - 1)) / columns).coerceAtLeast(0f)
            List(columns) { width }.also {
                // Without an explicit childHeight, the height is scaled so that children keep the
                // childMinHeight to childMinWidth ratio at their stretched width.
                if (fixedChildHeightPx.isNaN() && !spec.childMinHeight.value.isNaN() && minWidthPx > 0f) {
                    fixedChildHeightPx = spec.childMinHeight.toPx() / minWidthPx * width
                }
            }
        }
        is ResponsiveGridSpec.SpecificSize -> {
            val widthPx = spec.childWidth.toPx()
            val gapWidestPx = spec.minHorizontalGap.toPx()
            // Example: a 1000px parent, 300px children and a 16px gap give 3 columns; the gap then
            // widens to (1000 - 900) / 2 = 50px. A single column keeps a gap of 0.
            val columns = max(1, ((parentWidthPx + gapWidestPx) / (widthPx + gapWidestPx).coerceAtLeast(1f)).toInt())
            if (columns > 1) {
                horizontalGapPx = ((parentWidthPx - widthPx * columns) / (columns - 1)).coerceAtLeast(0f)
            }
            List(columns) { widthPx }
        }
    }

    val placeables = measurables.mapIndexed { index, measurable ->
        val width = specs[index % specs.size].roundToInt().coerceAtLeast(0)
        val childConstraints = if (fixedChildHeightPx.isNaN()) {
            Constraints.fixedWidth(width)
        } else {
            Constraints.fixed(width, fixedChildHeightPx.roundToInt().coerceAtLeast(0))
        }
        measurable.measure(childConstraints)
    }
    val actualColumns = specs.size
    // Ceiling division: 7 children in 3 columns need 3 rows.
    val rowCount = if (placeables.isEmpty()) 0 else ((placeables.size + actualColumns - 1) / actualColumns)
    val verticalGapPx = verticalGap.toPx()
    val rowHeights = IntArray(rowCount) { row ->
        placeables.subList(row * actualColumns, minOf(placeables.size, (row + 1) * actualColumns))
            .maxOfOrNull { it.height } ?: 0
    }
    // Clamping to the parent constraints can cut off rows or leave empty space below them.
    val totalHeight = (rowHeights.sum() + (verticalGapPx * (rowCount - 1).coerceAtLeast(0)).roundToInt())
        .coerceIn(constraints.minHeight, constraints.maxHeight)

    layout(parentWidthPx, totalHeight) {
        var y = 0f
        rowHeights.indices.forEach { row ->
            var x = startMarginPx
            for (column in 0 until actualColumns) {
                // The last row may be only partly filled, so the loop stops at the first missing
                // child.
                val placeable = placeables.getOrNull(row * actualColumns + column) ?: break
                placeable.placeRelative(x.roundToInt(), y.roundToInt())
                // Only the Grid spec sets a start margin; the other specs start each row at x = 0.
                x += specs[column] + horizontalGapPx
            }
            y += rowHeights[row] + verticalGapPx
        }
    }
}
