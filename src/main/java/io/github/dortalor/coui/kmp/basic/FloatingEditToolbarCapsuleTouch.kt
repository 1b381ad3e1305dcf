/*
 * Tracks one pointer from its first down to its release and fires the pressed item's click only
 * when the gesture ends cleanly over that same item. Hit testing goes through the toolbar state's
 * itemAt and boundsAt. The spotlight glow, follow and extinguish calls are launched on the given
 * scope, so they run alongside the pointer loop instead of suspending it.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.positionChangedIgnoreConsumed
import io.github.dortalor.coui.kmp.effect.SpotLightState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun AwaitPointerEventScope.handleCapsuleTouch(
    spot: Boolean,
    state: FloatingEditToolbarState,
    scope: CoroutineScope,
    spotlight: SpotLightState,
) {
    val down = awaitFirstDown(requireUnconsumed = false)
    // The spotlight runs only when the caller asks for it and the state reports touch feedback,
    // which is true when there are no items or when any slot is enabled.
    val spotlightEnabled = spot && state.touchFeedbackEnabled
    if (spotlightEnabled) {
        val downPosition = down.position
        scope.launch { spotlight.glow(downPosition) }
    }

    val pressedItem = state.itemAt(down.position)
    // Inflating by touch slop lets small drift past the item's edge still count as a press on it;
    // when the down lands outside every item this is null, and movement never cancels.
    val pressedBounds = state.boundsAt(down.position)?.inflate(viewConfiguration.touchSlop)
    var upPosition: Offset? = null
    var consumedByScroll = false
    var movedOutsideItem = false

    while (true) {
        val event = awaitPointerEvent()
        // If this pointer's change is missing, the loop ends with upPosition still null, so no
        // click fires.
        val change = event.changes.firstOrNull { it.id == down.id } ?: break

        when {
            // Another handler consumed a moving change, as a scroll does, so the press is
            // abandoned.
            change.isConsumed && change.positionChangedIgnoreConsumed() -> {
                consumedByScroll = true
                break
            }
            change.pressed -> {
                if (pressedBounds != null && !pressedBounds.contains(change.position)) {
                    // Once set, this stays true even if the pointer moves back inside.
                    movedOutsideItem = true
                }
                if (spotlightEnabled && change.position != change.previousPosition) {
                    val movedPosition = change.position
                    scope.launch { spotlight.follow(movedPosition) }
                }
            }
            else -> {
                upPosition = change.position
                break
            }
        }
    }

    if (spotlightEnabled) {
        // The spotlight is put out however the loop ended.
        scope.launch { spotlight.extinguish() }
    }
    val releasePosition = upPosition
    if (consumedByScroll || movedOutsideItem || releasePosition == null) return

    // Click only when released over the same enabled item that was pressed
    val releasedItem = state.itemAt(releasePosition)
    if (releasedItem != null && releasedItem === pressedItem && releasedItem.enabled) {
        releasedItem.onClick?.invoke()
    }
}
