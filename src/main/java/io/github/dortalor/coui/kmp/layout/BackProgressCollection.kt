/*
 * Pushes the back-gesture transition state into an animatable by handing each new snapshot of it
 * to a BackProgressCollector.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.snapshotFlow
import androidx.navigationevent.NavigationEventInfo
import androidx.navigationevent.compose.NavigationEventState

internal suspend fun collectBackProgress(
    navigationEventState: NavigationEventState<NavigationEventInfo.None>,
    backProgress: Animatable<Float, AnimationVector1D>
) {
    // The snapshot flow never completes, so this suspends until its coroutine is cancelled.
    snapshotFlow { navigationEventState.transitionState }
        .collect(BackProgressCollector(backProgress))
}
