/*
 * Turns pointer input into segment selection for a segmented control. Each press records the
 * touched segment, decides whether the gesture drags the selection indicator, and then tracks
 * moves until release or cancellation. All gesture data lives in the shared SegmentButtonState
 * (touch, lastTouch, selected, dragging, pressed), which is updated in a fixed order on every
 * event. When shaders are present, the spotlight glows at the down point, follows moves and is
 * extinguished when the gesture ends. Selection changes go through the State-wrapped callback, so
 * the latest lambda is always the one invoked.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.input.pointer.positionChangedIgnoreConsumed

import io.github.dortalor.coui.kmp.effect.SpotLightState
import io.github.dortalor.coui.kmp.utils.CouiHapticEffect

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import kotlin.math.abs

/**
 * Builds the indicator-aware pointer handler for [SegmentButton].
 */
internal fun segmentButtonPointerHandler(
    enabled: Boolean,
    shaders: SegmentShaders?,
    state: SegmentButtonState,
    coroutineScope: CoroutineScope,
    haptic: (CouiHapticEffect) -> Unit,
    spotlight: SpotLightState,
    currentOnSelectedIndexChange: State<(Int) -> Unit>,
    currentHapticEnabled: State<Boolean>,
): PointerInputEventHandler = PointerInputEventHandler {
    // When disabled, no gesture loop is installed, so presses are ignored.
    if (enabled) {
        val hasEncoder = shaders != null
        awaitEachGesture {
            // Passing requireUnconsumed = false lets the gesture start even if a child already
            // consumed the down.
            val down = awaitFirstDown(requireUnconsumed = false)
            state.beginGesture(coroutineScope)
            if (hasEncoder) coroutineScope.launch { spotlight.glow(down.position) }
            // Mouse pointers use a much smaller slop than touch
            val xOff = if (down.type == PointerType.Mouse) 1f / 144f else 1f
            val touchSlop = viewConfiguration.touchSlop * xOff
            // Keeping the previous index lets later moves find which segment to un-press.
            state.lastTouch = state.touch
            state.touch = state.indexAt(down.position.x)
            state.press(state.touch, true)

            if (!state.dragging) {
                // Dragging starts only when the press lands on the already-selected segment or
                // inside the indicator. A press on another segment only selects it on release.
                state.dragging = state.selected == state.touch || state.isInIndicator(down.position)
                if (state.dragging) {
                    // Stores the down x and the indicator centre as the drag's starting reference.
                    state.lastX = down.position.x
                    state.centerLastX = state.centerX
                    state.pressIndicator(true, coroutineScope)
                }
            }

            var isMove = false
            // previousChange is never reassigned, so slop is measured from the original down
            // position.
            val previousChange = down
            while (true) {
                val event = awaitPointerEvent()
                val change = event.changes.find { it.id == previousChange.id }
                // The tracked pointer has disappeared from the event, so the touch is cancelled.
                if (change == null) {
                    state.cancelTouch(coroutineScope)
                    break
                }
                if (!change.pressed) {
                    state.lastTouch = state.touch
                    state.touch = state.indexAt(change.position.x)
                    state.resetTouchEffect(coroutineScope)
                    state.dragging = false
                    val newSelectedIndex = state.touch
                    // A negative index is never selected, and re-selecting the current segment
                    // fires no callback.
                    if (newSelectedIndex != state.selected && newSelectedIndex >= 0) {
                        state.select(newSelectedIndex, coroutineScope)
                        currentOnSelectedIndexChange.value.invoke(newSelectedIndex)
                    }
                    break
                }

                // Slop is only checked while dragging. Once it is reached, isMove stays true and
                // each later change is consumed.
                val pointerSlopReached = !isMove && state.dragging && abs(change.position.x - previousChange.position.x) >= touchSlop
                isMove = isMove || pointerSlopReached
                if (isMove) {
                    change.consume()
                } else {
                    // Before movement is confirmed, a change that another handler consumed in the
                    // Final pass while moving means the gesture was taken elsewhere, so the touch
                    // is cancelled.
                    val anotherChange = awaitPointerEvent(PointerEventPass.Final).changes.find { it.id == previousChange.id }
                    if (anotherChange != null && anotherChange.isConsumed && anotherChange.positionChangedIgnoreConsumed()) {
                        state.cancelTouch(coroutineScope)
                        break
                    }
                }

                if (change.positionChangedIgnoreConsumed()) {
                    if (hasEncoder) coroutineScope.launch { spotlight.follow(change.position) }

                    state.lastTouch = state.touch
                    state.touch = state.indexAt(change.position.x)
                    if (state.dragging) {
                        val newSelectedIndex = state.touch
                        if (newSelectedIndex != state.selected && newSelectedIndex >= 0) {
                            state.select(newSelectedIndex, coroutineScope)
                            currentOnSelectedIndexChange.value.invoke(newSelectedIndex)
                            if (currentHapticEnabled.value) {
                                haptic(CouiHapticEffect.Switch)
                            }
                            state.press(state.lastSelected, false)
                            state.press(state.selected, true)
                        } else if (!state.posRunning) {
                            state.rubber(change.position.x, coroutineScope)
                        }
                    } else if (state.touch != state.lastTouch) {
                        // Moving onto a different segment without dragging releases the previous
                        // press. If the finger came from outside (index below 0), the last
                        // selected segment is released instead.
                        state.press(if (state.lastTouch < 0) state.lastSelected else state.lastTouch, false)
                    }
                }
            }

            // Press flags are cleared however the loop ended: release, lost pointer or
            // cancellation.
            state.pressed.clear()
            if (hasEncoder) coroutineScope.launch { spotlight.extinguish() }
        }
    }
}
