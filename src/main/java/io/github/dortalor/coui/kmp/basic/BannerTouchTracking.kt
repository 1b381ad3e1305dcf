/*
 * Handles a single gesture per call, so a caller must invoke it again to track the next gesture.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

// Marks touching from the first down until no pointer is pressed anymore.
internal suspend fun AwaitPointerEventScope.trackTouching(
    touching: MutableState<Boolean>,
) {
    // The Initial pass with requireUnconsumed = false sees the down before children do, even if a
    // child consumes it.
    awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    touching.value = true
    do {
        val event = awaitPointerEvent(pass = PointerEventPass.Initial)
    } while (event.changes.any { it.pressed })
    touching.value = false
}
