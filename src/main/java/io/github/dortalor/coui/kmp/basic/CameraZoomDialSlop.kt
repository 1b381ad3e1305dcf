/*
 * Waits for a press to pass touch slop, marks the shared flag resolved, and returns the crossing
 * change or null on cancellation.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.awaitTouchSlopOrCancellation
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.jvm.internal.Ref

private suspend fun AwaitPointerEventScope.awaitTouchSlop(
    down: PointerInputChange,
    resolved: Ref.BooleanRef,
): PointerInputChange? {
    // Consuming here accepts the slop crossing; an unconsumed change would keep the wait going.
    val slop = awaitTouchSlopOrCancellation(down.id) { change, _ ->
        change.consume()
    }
    // Resolved once the slop wait ends, whether crossed or cancelled.
    resolved.element = true
    return slop
}
