/*
 * Waits for pointer events in a loop and, once no pointer is pressed during an active pull,
 * launches the refresh state's release handling on the caller's coroutine scope. The refresh
 * callback is read from a State holder when that coroutine starts, not captured when the loop
 * begins.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Hands pointer release to [PullToRefreshState.handlePointerRelease] whenever all pointers are up
 * while the state is [RefreshState.Pulling] or [RefreshState.ThresholdReached].
 */
internal suspend fun AwaitPointerEventScope.awaitPointerRelease(
    pullToRefreshState: PullToRefreshState,
    coroutineScope: CoroutineScope,
    currentOnRefresh: State<() -> Unit>
) {
    while (true) {
        val event = awaitPointerEvent()
        val shouldSettle = pullToRefreshState.refreshState == RefreshState.Pulling ||
            pullToRefreshState.refreshState == RefreshState.ThresholdReached
        // Events that arrive in any other refresh state are consumed and ignored, so releases
        // outside a pull never reach the release handler.
        if (!shouldSettle) continue
        if (event.changes.none { it.pressed }) {
            // Launching keeps the handler off the pointer scope, so this loop goes straight back
            // to awaiting the next event.
            coroutineScope.launch {
                pullToRefreshState.handlePointerRelease(currentOnRefresh.value)
            }
        }
    }
}
