/*
 * Reacts to pager drag interactions by setting the shared dragging flag when a drag starts. The
 * dragging flag is shared with PagerSettleCollector, which clears it. Interactions other than a
 * drag start are ignored.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class PagerDragCollector(
    private val pagerState: PagerState,
    private val pagerDragging: MutableState<Boolean>,
    private val pagerSettledIndex: MutableIntState,
    private val pagerColorIndex: MutableIntState,
) : FlowCollector<Interaction> {
    override suspend fun emit(interaction: Interaction) {
        if (interaction is DragInteraction.Start) {
            // Only a start that arrives while not already dragging records the current page as
            // both the settled and color index. A repeated start keeps the page captured at the
            // first one.
            if (!pagerDragging.value) {
                pagerSettledIndex.intValue = pagerState.currentPage
                pagerColorIndex.intValue = pagerState.currentPage
            }
            pagerDragging.value = true
        }
    }
}
