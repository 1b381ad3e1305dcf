/*
 * Reports presses to an interaction source and fires a callback on touch-down. It waits for a
 * first down, even one already consumed. It emits a Press and then follows that pointer until it
 * lifts, disappears or is dragged by another handler. It ends with a Release on lift, or a Cancel
 * otherwise.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.positionChangedIgnoreConsumed

internal suspend fun AwaitPointerEventScope.tabRowTouchDownPress(
    interactionSource: MutableInteractionSource,
    currentOnDownDelegate: State<() -> Unit>,
) {
    val down = awaitFirstDown(requireUnconsumed = false)
    val pressInteraction = PressInteraction.Press(down.position)
    interactionSource.tryEmit(pressInteraction)
    currentOnDownDelegate.value.invoke()
    // Starts as Cancel so that any exit other than a lift, including coroutine cancellation,
    // cancels the press.
    var finalInteraction: PressInteraction = PressInteraction.Cancel(pressInteraction)
    try {
        while (true) {
            // The Final pass lets other handlers, such as scrolling, consume the change first.
            val event = awaitPointerEvent(PointerEventPass.Final)
            val change = event.changes.firstOrNull { it.id == down.id } ?: break
            if (!change.pressed) {
                finalInteraction = PressInteraction.Release(pressInteraction)
                break
            } else if (change.isConsumed && change.positionChangedIgnoreConsumed()) {
                break
            }
        }
    } finally {
        // Runs even on cancellation, so the Press is always paired with an end interaction.
        interactionSource.tryEmit(finalInteraction)
    }
}
