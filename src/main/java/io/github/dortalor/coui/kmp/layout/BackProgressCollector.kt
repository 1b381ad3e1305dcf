package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import io.github.dortalor.coui.kmp.basic.DropdownItem

import androidx.navigationevent.NavigationEventTransitionState

import kotlinx.coroutines.flow.FlowCollector

internal class BackProgressCollector(
    private val backExpandProgress: Animatable<Float, AnimationVector1D>,
    private val backEnterProgress: Animatable<Float, AnimationVector1D>,
    private val expandedItem: MutableState<DropdownItem?>,
) : FlowCollector<NavigationEventTransitionState> {
    // A single progress: with no expanded item every in-progress back event snaps it; other
    // states leave the last value in place.
    constructor(backProgress: Animatable<Float, AnimationVector1D>) :
        this(backProgress, backProgress, mutableStateOf(null))

    override suspend fun emit(value: NavigationEventTransitionState) {
        // Only in-progress back transitions are mirrored; every other state is ignored here.
        if (value is NavigationEventTransitionState.InProgress &&
            value.direction == NavigationEventTransitionState.TRANSITIONING_BACK
        ) {
            val progress = value.latestEvent.progress
            // Chosen per event, so expanding or collapsing an item mid-gesture redirects the
            // progress.
            val target = if (expandedItem.value != null) backExpandProgress else backEnterProgress
            // snapTo skips animation so the value follows the gesture exactly.
            target.snapTo(progress)
        }
    }
}
