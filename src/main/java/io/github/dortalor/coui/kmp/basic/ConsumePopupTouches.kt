/*
 * Defines a pointer handler that loops forever, consuming each change that has just gone down,
 * even one already consumed.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.changedToDownIgnoreConsumed

private val consumePopupTouches: PointerInputEventHandler = PointerInputEventHandler {
    awaitPointerEventScope {
        while (true) {
            val event = awaitPointerEvent(PointerEventPass.Main)
            event.changes.forEach { change ->
                if (change.changedToDownIgnoreConsumed()) {
                    // Only presses are consumed; moves and releases pass through untouched.
                    change.consume()
                }
            }
        }
    }
}
