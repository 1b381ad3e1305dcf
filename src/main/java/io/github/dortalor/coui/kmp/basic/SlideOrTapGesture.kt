/*
 * Handles one pointer gesture from first down to release. While the pointer moves, the last
 * enabled, unselected item it passes over is stored as the state's slide target. At the end, at
 * most one item's onClick is invoked. Spotlight effects are launched in separate coroutines so the
 * pointer loop never waits on them.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.positionChangedIgnoreConsumed

import io.github.dortalor.coui.kmp.effect.SpotLightState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Tracks a slide so the user can preview other options before releasing. */
internal suspend fun AwaitPointerEventScope.awaitSlideOrTap(
    spotlightEnabled: Boolean,
    coroutineScope: CoroutineScope,
    state: FloatingNavigationBarState,
    spotlightState: SpotLightState,
) {
    // requireUnconsumed = false lets a down that another handler already consumed still start
    // tracking.
    val down = awaitFirstDown(requireUnconsumed = false)
    if (spotlightEnabled) coroutineScope.launch { spotlightState.glow(down.position) }
    // Remembered so that a plain tap fires only when the release lands on the same item where the
    // press began.
    val pressedItem = state.itemAt(down.position)
    var wasConsumed = false
    var slideItem: FloatingNavigationItemHandle? = null
    var pressedPosition: Offset? = null

    do {
        val event = awaitPointerEvent()
        // If this pointer vanishes from the event, no release position is recorded, so only a
        // slide item can still fire.
        val change = event.changes.find { it.id == down.id } ?: break
        // A consumed move means another handler took over; after that, only a slide item that is
        // still enabled is clicked.
        if (change.isConsumed && change.positionChangedIgnoreConsumed()) {
            wasConsumed = true
            break
        }
        if (!change.pressed) {
            pressedPosition = change.position
            break
        }
        if (change.position != change.previousPosition) {
            change.position.also { position ->
                if (spotlightEnabled) coroutineScope.launch { spotlightState.follow(position) }
                if (position.x in 0f..size.width.toFloat() && position.y in 0f..size.height.toFloat()) {
                    val target = state.itemAt(position)
                    // Sliding back onto the selected item keeps slideItem, so on release the last
                    // other item passed over still wins.
                    if (target != null && target.enabled && target != state.currentSelection()) {
                        slideItem = target
                        state.slideTarget = slideItem
                    }
                }
            }
        }
    } while (true)

    if (spotlightEnabled) coroutineScope.launch { spotlightState.extinguish() }
    val target =
        when {
            wasConsumed -> slideItem?.takeIf { it.enabled }
            slideItem != null -> slideItem
            pressedPosition != null ->
                state.itemAt(pressedPosition).takeIf { it == pressedItem && it?.enabled == true }
            else -> null
        }
    target?.onClick?.invoke()
    // Cleared after the click so the state no longer shows a slide preview.
    state.slideTarget = null
}
