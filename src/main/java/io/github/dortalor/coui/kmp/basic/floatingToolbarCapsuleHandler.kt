/*
 * Swallows all pointer input reaching the capsule: each event is awaited in the Initial pass,
 * before descendants see it, and every change is consumed.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEventHandler

internal val floatingToolbarCapsuleHandler: PointerInputEventHandler = PointerInputEventHandler {
    awaitPointerEventScope {
        while (true) {
            awaitPointerEvent(PointerEventPass.Initial).changes.forEach(PointerInputChange::consume)
        }
    }
}
