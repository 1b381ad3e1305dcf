package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.jvm.internal.Ref

// Clears the timeout flag once the pointer is released or the gesture is cancelled.
internal suspend fun AwaitPointerEventScope.waitForUpAndClearTimeout(
    timedOut: Ref.BooleanRef,
): PointerInputChange? {
    val event = waitForUpOrCancellation()
    // This runs after release or cancellation, but not when an outer timeout cancels the wait, so
    // a true flag means timeout.
    timedOut.element = false
    return event
}
