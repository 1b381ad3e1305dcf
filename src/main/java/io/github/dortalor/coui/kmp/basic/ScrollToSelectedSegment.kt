/*
 * Scrolls the segment list so the selected segment sits centered in the viewport, then records the
 * selection as the last settled index.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import kotlin.math.roundToInt

internal suspend fun scrollToSelectedSegment(
    segmentWidthsPx: List<Int>,
    selectedTabIndex: Int,
    viewportPx: Float,
    resolvedListState: LazyListState,
    lastSettledSelectedTabIndex: MutableIntState,
) {
    // Nothing scrolls when there are no widths. The index is clamped, e.g. 7 with five widths
    // becomes 4. A viewport of 400 and width 100 gives offset -150, which centers the segment.
    segmentWidthsPx.takeIf(List<Int>::isNotEmpty)?.let { widths ->
        val index = selectedTabIndex.coerceIn(widths.indices)
        // Offset that centers the selected segment in the viewport
        val offset = -((viewportPx - widths[index]) / 2f).roundToInt()
        val lastIndex = lastSettledSelectedTabIndex.intValue
        // Animate only when moving away from an already settled selection
        if (lastIndex >= 0 && lastIndex != selectedTabIndex) {
            resolvedListState.animateScrollToItem(index, offset)
        } else {
            resolvedListState.scrollToItem(index, offset)
        }
    }
    // This is stored even when nothing scrolled. A negative stored value makes the next call jump
    // rather than animate.
    lastSettledSelectedTabIndex.intValue = selectedTabIndex
}
