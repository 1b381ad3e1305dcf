/*
 * Mirrors an in-progress back gesture onto the sheet. Each transition state read from the snapshot
 * flow becomes a drag offset sent to dragSnapChannel, and also a dim fade when dismissal is
 * allowed and the geometry has no handlePanel. Idle states change nothing.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import androidx.navigationevent.NavigationEventInfo
import androidx.navigationevent.NavigationEventTransitionState
import androidx.navigationevent.compose.NavigationEventState
import kotlinx.coroutines.channels.Channel

internal suspend fun collectTransitionState(
    navigationEventState: NavigationEventState<NavigationEventInfo.None>,
    panel: BottomSheetPanelState,
    allowDismiss: Boolean,
    dragSnapChannel: Channel<Float>,
    currentGeometry: State<SheetGeometry>,
) {
    snapshotFlow { navigationEventState.transitionState }.collect { ts ->
        when (ts) {
            is NavigationEventTransitionState.InProgress -> {
                // Only direction -1 is followed; in-progress states in any other direction send
                // nothing.
                if (ts.direction == -1) {
                    // A height of 0 or less falls back to 500, so progress 0.4 gives an offset of
                    // 200.
                    val range = panel.heightPx.intValue
                        .takeIf { it > 0 }?.toFloat() ?: 500f
                    val baseOffset = ts.latestEvent.progress * range
                    // Movement is damped when the sheet may not be dismissed.
                    val resistedOffset = if (allowDismiss) {
                        baseOffset
                    } else {
                        // With the same numbers the sheet moves 20 instead of 200.
                        baseOffset * 0.1f
                    }
                    // The offset is added to the rest position. trySend never suspends, so a value
                    // the channel cannot take is dropped.
                    dragSnapChannel.trySend(
                        panel.restOffset(currentGeometry.value) + resistedOffset
                    )
                    if (allowDismiss && !currentGeometry.value.handlePanel) {
                        // Progress 0 keeps full dim and progress 1 clears it.
                        panel.dimAlpha.floatValue = 1f - ts.latestEvent.progress
                    }
                }
            }
            is NavigationEventTransitionState.Idle -> Unit
        }
    }
}
