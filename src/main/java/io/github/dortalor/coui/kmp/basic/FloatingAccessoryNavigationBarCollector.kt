/*
 * Turns a stream of layout targets into animated bounds for a floating navigation menu and its
 * start and end accessories. Each emission is compared with the previous targets held in the
 * shared ref. The first emission, or one with a new available width, snaps all four bounds.
 * Otherwise each changed bound animates with a spring in its own coroutine.
 */
package io.github.dortalor.coui.kmp.basic

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

private class FloatingAccessoryNavigationBarCollector(
    private val last: Ref.ObjectRef<FloatingAccessoryBarTargets?>,
    private val menuState: FloatingNavigationBarState,
    private val state: FloatingAccessoryBarState,
    private val scope: CoroutineScope
) : FlowCollector<FloatingAccessoryBarTargets> {
    override suspend fun emit(value: FloatingAccessoryBarTargets) {
        // The previous value is read before the overwrite, so each emission is compared only with
        // the emission just before it.
        val previous = last.element
        last.element = value
        // First targets or a changed available width: jump straight to the new bounds.
        if (previous == null || previous.availableWidth != value.availableWidth) {
            menuState.menuLeft.snapTo(value.menuLeft)
            menuState.menuWidth.snapTo(value.menuWidth)
            state.startLeft.snapTo(value.startLeft)
            state.endLeft.snapTo(value.endLeft)
            // The menu is marked initialized only after all four snaps have completed.
            menuState.initialized = true
        } else {
            // Each launch runs independently on the scope, so emit returns without waiting for the
            // animations to finish.
            if (previous.menuLeft != value.menuLeft) {
                scope.launch { menuState.menuLeft.animateTo(value.menuLeft, AccessoryBoundsSpring) }
            }
            if (previous.menuWidth != value.menuWidth) {
                scope.launch { menuState.menuWidth.animateTo(value.menuWidth, AccessoryBoundsSpring) }
            }
            if (previous.startLeft != value.startLeft) {
                scope.launch {
                    state.startLeft.animateToUntilCovered(
                        value.startLeft,
                        AccessoryBoundsSpring,
                        { !value.startActive && state.accessoryOverlapRatio(state.start, state.startLeft.value) >= 1f }
                    )
                }
            }
            if (previous.endLeft != value.endLeft) {
                scope.launch {
                    state.endLeft.animateToUntilCovered(
                        value.endLeft,
                        AccessoryBoundsSpring,
                        { !value.endActive && state.accessoryOverlapRatio(state.end, state.endLeft.value) >= 1f }
                    )
                }
            }
        }
    }
}
