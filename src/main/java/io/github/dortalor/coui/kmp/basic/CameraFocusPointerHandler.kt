/*
 * Turns pointer events on the focus overlay into focus taps, lock toggles and exposure drags
 * applied to the shared CameraFocusIndicatorState. Each gesture tracks only its first pointer
 * until release. A release within touch slop, with no drag and no second pointer, counts as a tap.
 * Vertical movement adjusts exposure in steps.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.toSize
import kotlin.math.abs

/**
 * Handles taps (focus or lock toggle) and vertical drags (exposure) on the
 * focus overlay. Gestures that involve more than one pointer are ignored.
 */
internal class CameraFocusPointerHandler(
    private val enabled: Boolean,
    private val state: CameraFocusIndicatorState,
    private val showLockButton: Boolean,
    private val tapToFocus: Boolean,
    private val currentOnFocus: State<(Offset) -> Unit>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        if (!enabled) return
        val dragStart = FocusDragStartThreshold.toPx()
        val moveStep = FocusDragStepThreshold.toPx()
        awaitEachGesture {
            val down = awaitFirstDown(requireUnconsumed = false)
            val pointerLayout = state.layout(size.toSize(), this)
            // The lock hit-test uses the down position and is false when layout returns null.
            val lockTouched =
                showLockButton &&
                    state.isVisible &&
                    state.isExposureActive &&
                    pointerLayout?.lockButton?.contains(down.position) == true
            var previousPosition = down.position
            var multiTouch = false
            var dragDetected = false

            do {
                val event = awaitPointerEvent()
                // This flag stays set for the rest of the gesture, which blocks both taps and
                // exposure changes.
                if (event.changes.count { it.pressed } > 1) multiTouch = true
                val change = event.changes.firstOrNull { it.id == down.id } ?: break
                if (!change.pressed) {
                    val isTap = (change.position - down.position).getDistance() <=
                        viewConfiguration.touchSlop
                    if (!dragDetected && !multiTouch && isTap) {
                        if (lockTouched) {
                            state.lock(!state.isLocked)
                        } else if (tapToFocus) {
                            state.focusAt(change.position)
                            currentOnFocus.value.invoke(change.position)
                        }
                    }
                    break
                }
                // Skipped events leave previousPosition unchanged. A zero height is also skipped,
                // which avoids dividing by it below.
                if (multiTouch || !state.isVisible || size.height <= 0) continue
                val deltaY = previousPosition.y - change.position.y
                val deltaX = previousPosition.x - change.position.x
                // Once set, dragDetected stays set, so the release can no longer count as a tap.
                if (!dragDetected && abs(deltaY) > dragStart) {
                    dragDetected = true
                }
                // Movement must be mostly vertical. A deltaY of 10 with a deltaX of 15 passes
                // because 10 > 8.7.
                if (
                    dragDetected &&
                    abs(deltaY) > abs(deltaX) * 0.58f &&
                    abs(deltaY) > moveStep
                ) {
                    // Dragging 100 px up on a 1000 px view gives 0.1 × 0.7 = 0.07.
                    state.adjustExposure(
                        (deltaY / size.height) * CameraFocusIndicatorDefaults.dragSensitivity,
                    )
                    // Advancing only here lets steps below moveStep build up until one is applied.
                    previousPosition = change.position
                    change.consume()
                }
            } while (true)
        }
    }
}
