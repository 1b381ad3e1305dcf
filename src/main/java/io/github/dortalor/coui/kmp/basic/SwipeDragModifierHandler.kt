/*
 * Pointer input handler that turns horizontal drags into the swipe item's reveal offset. Each
 * delta and the end velocity are mirrored by layout direction before they reach the state. A drag
 * start picks the item up with the action count, each drag moves it, the end velocity goes to
 * settle, and a cancel goes to settleAfterCancel.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

private class SwipeDragModifierHandler(
    private val isRtl: Boolean,
    private val state: SwipeActionItemState,
    private val coroutineScope: CoroutineScope,
    private val actionCount: Int,
    private val fastDelete: Boolean,
    private val startDelete: (Boolean) -> Unit,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Mirrors drag deltas so that revealing the actions is positive in both layout directions.
        val direction = if (isRtl) 1f else -1f
        // A drag starts only if no delete is running and either actions are already revealed or
        // the mirrored delta is positive; in LTR, a delta of -5 becomes 5 and starts.
        detectSwipeGestures(
            canStart = { delta -> !state.isDeleting && (state.revealOffset > 0f || delta * direction > 0f) },
            onDragStart = { delta ->
                coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
                    // The undispatched launch starts stopAnimation right away, before pickUp runs,
                    // instead of queuing it.
                    state.stopAnimation()
                }
                state.pickUp(delta * direction, actionCount)
            },
            onDrag = { delta -> state.dragBy(delta * direction) },
            onDragEnd = { velocity ->
                settle(
                    state = state,
                    velocity = velocity * direction,
                    fastDelete = fastDelete,
                    scope = coroutineScope,
                    startDelete = startDelete,
                    density = density,
                )
            },
            onDragCancel = {
                settleAfterCancel(state = state, scope = coroutineScope)
            },
        )
    }
}
