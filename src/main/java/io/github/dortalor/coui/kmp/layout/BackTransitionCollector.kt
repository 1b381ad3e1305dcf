/*
 * Turns a navigation-event back state into a coroutine block that streams its transition state
 * into the back-progress animatables. cascadeNavigationEffect only builds the block.
 * collectBackTransition runs once the block is launched and suspends until that coroutine is
 * cancelled.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow

import io.github.dortalor.coui.kmp.basic.DropdownItem

import androidx.navigationevent.NavigationEventInfo
import androidx.navigationevent.compose.NavigationEventState
import kotlinx.coroutines.CoroutineScope

/** The back-progress collection as a LaunchedEffect block, so it can be remembered per state. */
internal fun cascadeNavigationEffect(
    backState: NavigationEventState<NavigationEventInfo.None>,
    backExpandProgress: Animatable<Float, AnimationVector1D>,
    backEnterProgress: Animatable<Float, AnimationVector1D>,
    expandedItem: MutableState<DropdownItem?>,
): suspend CoroutineScope.() -> Unit = { collectBackTransition(backState, backExpandProgress, backEnterProgress, expandedItem) }

private suspend fun collectBackTransition(
    backState: NavigationEventState<NavigationEventInfo.None>,
    backExpandProgress: Animatable<Float, AnimationVector1D>,
    backEnterProgress: Animatable<Float, AnimationVector1D>,
    expandedItem: MutableState<DropdownItem?>,
) {
    // snapshotFlow re-reads transitionState after each snapshot change and emits only values that
    // differ from the last one. BackProgressCollector then snaps progress for in-progress back
    // transitions.
    snapshotFlow { backState.transitionState }.collect(BackProgressCollector(backExpandProgress, backEnterProgress, expandedItem))
}
