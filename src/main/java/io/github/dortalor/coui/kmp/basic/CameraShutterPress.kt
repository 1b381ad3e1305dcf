/*
 * Handles one shutter gesture: accepts a press only inside the inset margins and marks it pressed.
 * It then reports a click on release or, when a long-click callback exists, a long click once the
 * long-press timeout passes.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlin.jvm.internal.Ref

internal suspend fun AwaitPointerEventScope.handleShutterPress(
    inset: Float,
    pressed: MutableState<Boolean>,
    currentOnLongClick: State<(() -> Unit)?>,
    currentOnClick: State<() -> Unit>,
) {
    val down = awaitFirstDown()
    val x = down.position.x
    val y = down.position.y
    // Presses that start within the inset margin are ignored.
    val isInside = !(
        x < inset ||
            y < inset ||
            x > size.width - inset ||
            y > size.height - inset
        )

    // A rejected press is neither consumed nor marked as pressed.
    if (!isInside) return

    down.consume()
    pressed.value = true
    try {
        val longClick = currentOnLongClick.value
        if (longClick == null) {
            waitForUpOrCancellation()?.let { upEvent ->
                upEvent.consume()
                currentOnClick.value()
            }
        } else {
            // Starts true, and the helper clears it when the pointer lifts or the gesture cancels,
            // so it stays true only on timeout.
            val timedOut = Ref.BooleanRef().apply { element = true }
            val upEvent = withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) {
                waitForUpAndClearTimeout(timedOut)
            }
            if (timedOut.element) {
                longClick()
                waitForUpOrCancellation()?.consume()
            } else if (upEvent != null) {
                upEvent.consume()
                currentOnClick.value()
            }
        }
    } finally {
        // Runs even if the coroutine is cancelled mid-gesture.
        pressed.value = false
    }
}
