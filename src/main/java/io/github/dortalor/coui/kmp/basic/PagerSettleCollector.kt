/*
 * Ends a drag once a false value arrives: it clears the shared dragging flag set by
 * PagerDragCollector and records the current page as settled. True values change nothing.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class PagerSettleCollector(
    private val pagerState: PagerState,
    private val pagerDragging: MutableState<Boolean>,
    private val pagerSettledIndex: MutableIntState,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (!value) {
            pagerDragging.value = false
            pagerSettledIndex.intValue = pagerState.currentPage
        }
    }
}
