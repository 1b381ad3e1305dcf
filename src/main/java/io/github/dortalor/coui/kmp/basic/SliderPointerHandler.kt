/*
 * Turns horizontal slider gestures into visual motion and value commits. A press halts any fling
 * and starts the touch motion and the optional spotlight, and each move feeds the velocity
 * tracker. Release passes the tracked velocity on and commits the position under the pointer.
 * Every setting is read through a State at event time, so the latest callbacks, reverse flag and
 * steps apply without building a new handler.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope

import io.github.dortalor.coui.kmp.effect.TouchMotionState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SliderPointerHandler(
    private val motion: SliderMotionState,
    private val touchMotion: TouchMotionState,
    private val scope: CoroutineScope,
    private val onValueChangeFinishedState: State<(() -> Unit)?>,
    private val spotLightEnabled: State<Boolean>,
    private val reportValue: (Float, Boolean) -> Unit,
    private val layoutWidth: MutableIntState,
    private val trackHeight: State<Int>,
    private val currentReverse: State<Boolean>,
    private val currentFractionToValue: State<(Float) -> Float>,
    private val currentSteps: State<Int>,
    private val onValueChangeState: State<(Float) -> Unit>,
) {
    suspend fun invoke(inputScope: PointerInputScope) {
        inputScope.detectSliderPress(
            Orientation.Horizontal,
            onPress = { offset, timestamp ->
                // push starts a fresh gesture; if a fling is still coasting the grab stops it
                // in place and counts as the previous value committed.
                if (motion.stopFling()) onValueChangeFinishedState.value?.invoke()
                motion.press(offset, timestamp)
                touchMotion.down(inputScope, offset)
                if (spotLightEnabled.value) scope.launch { motion.spotLight.glow(offset) }
            },
            onMove = { offset, timestamp ->
                motion.velocityTracker.addPosition(timestamp, offset)
                touchMotion.move(inputScope, offset, scope)
                if (spotLightEnabled.value) scope.launch { motion.spotLight.follow(offset) }
            },
        ) { up ->
            motion.isPressed = false
            // hand the release velocity to the touch motion
            val tap = motion.velocityTracker.calculateVelocity()
            touchMotion.release(inputScope, tap.x, tap.y, scope)
            // The spotlight fade is launched rather than awaited, so the release path commits the
            // value without waiting for that animation.
            scope.launch { motion.spotLight.extinguish() }
            // on up, commit the tapped position
            if (up != null) {
                val raw = horizontalVisualFraction(up.x, layoutWidth.intValue, trackHeight.value)
                // Reverse mirrors the fraction: a raw 0.25 near the left edge becomes 0.75.
                val fraction = if (currentReverse.value) 1f - raw else raw
                val value = currentFractionToValue.value.invoke(fraction)
                // With steps above zero the value goes through reportValue with false as its flag;
                // with zero steps it calls onValueChange directly.
                if (currentSteps.value > 0) reportValue(value, false) else onValueChangeState.value.invoke(value)
                // This callback fires only when an up position exists; a null up commits nothing
                // here.
                onValueChangeFinishedState.value?.invoke()
            }
        }
    }
}
