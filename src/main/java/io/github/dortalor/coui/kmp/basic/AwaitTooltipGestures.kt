/*
 * Detects a long press by touch or stylus and, once it fires, starts showing the tooltip and
 * consumes the next pointer event. Each gesture waits for a first down in the Initial pass and
 * races the release against the long-press timeout; only the timeout leads to showing.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventTimeoutCancellationException
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.PointerType
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/** Touch or stylus long-press shows the tooltip; the following pointer event is then consumed. */
internal suspend fun PointerInputScope.awaitTooltipGestures(state: TooltipState) {
    coroutineScope {
        awaitEachGesture {
            val initialEvent = awaitFirstDown(pass = PointerEventPass.Initial)
            // Mouse and other pointer types end this gesture at once, without waiting for a
            // release.
            if (initialEvent.type != PointerType.Touch && initialEvent.type != PointerType.Stylus) {
                return@awaitEachGesture
            }
            try {
                withTimeout(viewConfiguration.longPressTimeoutMillis) {
                    waitForUpOrCancellation(PointerEventPass.Initial)
                }
                // released before the long-press timeout
                return@awaitEachGesture
            } catch (e: PointerEventTimeoutCancellationException) {
                // Launched in the outer coroutineScope so showing runs alongside the gesture,
                // which goes on to consume the next event.
                launch { showFromUserInput(state) }
            }

            // consume up events when tooltip shows
            val upEvent = awaitPointerEvent(PointerEventPass.Initial)
            upEvent.changes.forEach {
                it.consume()
            }
        }
    }
}
