package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

// ═══════════════════════════════════════════════════════════════════════════════
// Internal Measure Policy — main FAB sizes the layout + bottom-right alignment
//
// All measurables but the last are the items; the last measurable is the main FAB.
// Items are stacked above the main FAB, right-aligned, and don't affect the layout size.
// ═══════════════════════════════════════════════════════════════════════════════

internal object ExpandableFabMeasurePolicy : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // last() throws on an empty list, so the main FAB child must always be present.
        val mainFabMeasurable = measurables.last()
        val mainFabPlaceable = mainFabMeasurable.measure(
            constraints.copy(minWidth = 0, minHeight = 0),
        )

        // Only a max width is set, so item heights are unbounded and never enlarge the layout.
        val itemConstraints = Constraints(maxWidth = constraints.maxWidth)
        val itemPlaceables  = measurables.subList(0, measurables.size - 1).map {
            it.measure(itemConstraints)
        }

        // E.g. a 56-wide FAB with minWidth 100 gives width 100 and fabX 44, keeping the FAB
        // right-aligned.
        val width  = mainFabPlaceable.width.coerceIn(constraints.minWidth, constraints.maxWidth)
        val height = mainFabPlaceable.height.coerceIn(constraints.minHeight, constraints.maxHeight)

        return layout(width, height) {
            val fabX = width - mainFabPlaceable.width
            val fabY = height - mainFabPlaceable.height
            var itemsOffsetY = fabY
            // Items stack upward from the FAB's top, the first one nearest, and can reach negative
            // y outside the layout bounds.
            itemPlaceables.forEach {
                itemsOffsetY -= it.height
                it.placeRelative(fabX + mainFabPlaceable.width - it.width, itemsOffsetY)
            }
            mainFabPlaceable.placeRelative(fabX, fabY)
        }
    }
}
