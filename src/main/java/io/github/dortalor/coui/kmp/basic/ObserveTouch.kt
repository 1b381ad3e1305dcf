/*
 * Loops for as long as the pointer input coroutine runs, keeping isTouched in step with whether
 * any pointer is down, as seen in the Initial pass before child handlers.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

internal suspend fun AwaitPointerEventScope.observeTouch(isTouched: MutableState<Boolean>) {
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        val hasPointerEventDown = event.changes.any { change -> change.pressed }
        isTouched.value = hasPointerEventDown
    }
}
