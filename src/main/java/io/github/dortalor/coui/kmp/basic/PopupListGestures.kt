/*
 * Handles press, drag and release for a popup list on the Initial pass, one gesture per outer
 * loop. Tracking starts only when the host's onDown returns non-null, with a long-press tracker
 * following each position. After a long press, moves go through relaySubMenuMove; once a sub host
 * exists, release and cancel go to it and the relay's sub panel.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.changedToUpIgnoreConsumed
import io.github.dortalor.coui.kmp.utils.CouiHapticEffect
import kotlinx.coroutines.CoroutineScope
import kotlin.math.abs

internal suspend fun AwaitPointerEventScope.popupListGestures(
    gestureHost: PopupListGestureHost,
    coroutineScope: CoroutineScope,
    performLongPressHaptic: () -> Unit,
    relay: PopupGestureRelay?,
    subRelay: PopupGestureRelay?,
    performHaptic: (CouiHapticEffect) -> Unit,
    touchSlop: Float,
) {
    while (true) {
        // The Initial pass with requireUnconsumed false sees each first press before descendants,
        // even if it is already consumed.
        val firstDown = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
        // A non-interactive sub panel swallows the gesture until every pointer is released.
        if (subRelay != null && !subRelay.subInteractive) {
            while (true) {
                val ignored = awaitPointerEvent(PointerEventPass.Initial)
                if (ignored.changes.none(PointerInputChange::pressed)) break
            }
            continue
        }
        val downY = firstDown.position.y
        // A null onDown result skips the inner loop, so the tracker is just stopped.
        var tracking = gestureHost.onDown(firstDown.position.x, downY, coroutineScope) != null
        val interactiveTouch: PointerInputChange = firstDown
        var subHost: PopupListGestureHost? = null
        val longPressTracker = PopupLongPressTracker(
            gestureHost,
            coroutineScope,
            performLongPressHaptic
        )
        longPressTracker.update(firstDown.position)

        while (tracking) {
            val event = awaitPointerEvent(PointerEventPass.Initial)
            // If the first pointer's change is missing from the event, the gesture ends without
            // any up or cancel call.
            val current = event.changes.firstOrNull { it.id == interactiveTouch.id } ?: break
            // Any second pointer cancels the main host, and also the sub host and sub panel when a
            // sub menu has taken over.
            if (event.changes.size > 1) {
                gestureHost.cancel(coroutineScope)
                subHost?.let { sub ->
                    sub.cancel(sub.scope ?: coroutineScope)
                    relay?.subPanel?.cancel()
                }
                break
            }

            if (current.changedToUpIgnoreConsumed()) {
                val sub = subHost
                if (sub != null) {
                    // The sub panel gets the release in window coordinates, and the sub host then
                    // finishes on its own scope when it has one.
                    relay?.subPanel?.up(
                        relayWindowPoint(gestureHost, current.position),
                        current.uptimeMillis
                    )
                    sub.onUp(sub.scope ?: coroutineScope)
                } else {
                    gestureHost.onUp(coroutineScope)
                }
                current.consume()
                break
            }

            if (longPressTracker.triggered) {
                val subPanelWasOpen = subHost != null
                subHost = relaySubMenuMove(
                    relay,
                    gestureHost,
                    subHost,
                    current.position,
                    current.uptimeMillis,
                    coroutineScope,
                    performHaptic
                )
                if (subHost != null) {
                    // yield goes to the main host only on the move that first opens the sub menu;
                    // later moves skip the list's own handling.
                    if (!subPanelWasOpen) gestureHost.yield(coroutineScope)
                    continue
                }
            }

            val pointerY = current.position.y
            // Dynamic selection moves the choice with the pointer and plays the Switch haptic only
            // when onMoveTo reports a change.
            if (gestureHost.isDynamicSelection) {
                val changed = gestureHost.onMoveTo(current.position.x, pointerY, coroutineScope)
                if (changed) performHaptic(CouiHapticEffect.Switch)
            } else if (abs(pointerY - downY) > touchSlop) {
                gestureHost.cancel(coroutineScope)
                tracking = false
            }
            if (tracking) longPressTracker.update(current.position)
        }
        longPressTracker.stop()
    }
}

private fun relayWindowPoint(
    gestureHost: PopupListGestureHost,
    localPosition: androidx.compose.ui.geometry.Offset,
): androidx.compose.ui.geometry.Offset {
    // The list's own coordinates map the point; while they are unknown or detached, the local
    // position is returned unchanged.
    val coordinates = gestureHost.coordinates?.takeIf { it.isAttached }
    return coordinates?.localToWindow(localPosition) ?: localPosition
}
