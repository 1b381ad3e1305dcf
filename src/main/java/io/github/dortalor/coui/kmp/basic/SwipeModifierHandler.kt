/*
 * Turns touch drags into a horizontal swipe offset for the current snackbar entry. For each
 * gesture it waits for a first down and ignores it if the entry is hidden or already swiped away.
 * It then adds up the movement until it passes the touch slop: a mostly horizontal drag becomes a
 * swipe, and any other drag ends the gesture. While swiping, each move is consumed and
 * swipeOffsetUpdate is launched on swipeScope with the running offset. After a swipe is released,
 * swipeDismiss is launched with the final offset, the component width and the shared state.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChange
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SwipeModifierHandler(
    private val swipeOffset: Animatable<Float, AnimationVector1D>,
    private val swipeScope: CoroutineScope,
    private val currentEntry: State<SnackbarHostState.SnackbarEntry>,
    private val swipedAway: MutableState<Boolean>,
    private val currentWindowWidth: State<Int?>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke(): Unit =
        awaitEachGesture {
            // Passing requireUnconsumed = false lets the handler see a down even if a child
            // already consumed it, so the check below makes the decision.
            val down = awaitFirstDown(requireUnconsumed = false)
            if (!currentEntry.value.visible || swipedAway.value) return@awaitEachGesture
            val touchSlop = viewConfiguration.touchSlop
            var isSwiping = false
            // Starting from the animated value lets a new drag continue from where the snackbar
            // currently sits rather than from zero.
            var currentOffset = swipeOffset.value
            var pan = Offset.Zero

            while (true) {
                val event = awaitPointerEvent()
                // The gesture ends once the original pointer is missing from the event or has been
                // lifted.
                val change = event.changes.firstOrNull { it.id == down.id } ?: break
                if (!change.pressed) break
                if (!isSwiping) {
                    // A change consumed elsewhere before the slop is crossed means another handler
                    // has taken the drag.
                    if (change.isConsumed) break
                    pan += change.positionChange()
                    // A swipe starts only once the drag passes the touch slop mostly horizontally.
                    if (pan.getDistance() >= touchSlop) {
                        // For example, with a slop of 8, a pan of (10, 6) has a length of about
                        // 11.7 and is mostly horizontal, so swiping starts, while a pan of (3, 9)
                        // breaks out. The movement inside the slop is never added to
                        // currentOffset.
                        if (abs(pan.x) > abs(pan.y)) {
                            change.consume()
                            isSwiping = true
                        } else break
                    }
                } else {
                    val horizontalDelta = change.positionChange().x
                    currentOffset += horizontalDelta
                    change.consume()
                    // Each move sends the absolute offset built up so far, not the delta.
                    swipeScope.launch { swipeOffsetUpdate(swipeOffset, currentOffset) }
                }
            }

            if (isSwiping) {
                // The width is read from the gesture scope before launching, so the dismiss uses
                // the size at release.
                val width = size.width.toFloat()
                swipeScope.launch {
                    swipeDismiss(currentOffset, width, swipeOffset, swipedAway, currentWindowWidth, currentEntry)
                }
            }
        }
}
