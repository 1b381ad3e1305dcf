/*
 * Feeds the back gesture into the dialog's back progress and dim values by passing each transition
 * state to the collector.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.snapshotFlow
import androidx.navigationevent.NavigationEventInfo
import androidx.navigationevent.compose.NavigationEventState

private suspend fun collectBackProgress(
    navigationEventState: NavigationEventState<NavigationEventInfo.None>,
    backProgress: Animatable<Float, AnimationVector1D>,
    dimAlpha: MutableFloatState,
) {
    // snapshotFlow emits only when transitionState changes, and collect suspends until the calling
    // coroutine is cancelled.
    snapshotFlow { navigationEventState.transitionState }
        .collect(DialogBackProgressCollector(backProgress, dimAlpha))
}
