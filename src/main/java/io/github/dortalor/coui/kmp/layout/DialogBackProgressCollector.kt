/*
 * Maps an in-progress back gesture onto two values: the back progress follows the gesture's
 * progress, and the dim alpha is its complement, so the dim fades as the gesture advances.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableFloatState
import androidx.navigationevent.NavigationEventTransitionState
import kotlinx.coroutines.flow.FlowCollector

internal class DialogBackProgressCollector(
    private val backProgress: Animatable<Float, AnimationVector1D>,
    private val dimAlpha: MutableFloatState,
) : FlowCollector<NavigationEventTransitionState> {
    override suspend fun emit(value: NavigationEventTransitionState) {
        // Only in-progress back events apply; other states leave progress and dim
        // unchanged.
        if (value is NavigationEventTransitionState.InProgress &&
            value.direction == NavigationEventTransitionState.TRANSITIONING_BACK
        ) {
            val progress = value.latestEvent.progress
            // snapTo jumps without animating and stops any animation already running on
            // backProgress.
            backProgress.snapTo(progress)
            // For example, a progress of 0.3 gives a dim alpha of 0.7, and a progress of 1 gives
            // 0.
            dimAlpha.floatValue = 1f - progress
        }
    }
}
