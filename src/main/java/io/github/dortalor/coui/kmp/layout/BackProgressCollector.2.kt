package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.navigationevent.NavigationEventTransitionState

import kotlinx.coroutines.flow.FlowCollector

internal class BackProgressCollector(
    private val backProgress: Animatable<Float, AnimationVector1D>
) : FlowCollector<NavigationEventTransitionState> {
    override suspend fun emit(state: NavigationEventTransitionState) {
        // A direction of -1 marks a back gesture in progress
        if (state is NavigationEventTransitionState.InProgress &&
            state.direction == -1
        ) {
            // snapTo skips animation so the value follows the gesture event by event; other states
            // leave the last value in place.
            backProgress.snapTo(state.latestEvent.progress)
        }
    }
}
