/*
 * Coasts a vertical slider's value after a release. The current value becomes a fraction,
 * flingSliderTrack animates it from the clamped and flipped velocity, and each frame's fraction is
 * reported as a value. isFlinging stays true for the whole run.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import kotlin.ranges.ClosedFloatingPointRange

private suspend fun verticalSliderFling(
    velocity: Float,
    trackLength: Float,
    isFlinging: MutableState<Boolean>,
    currentValue: State<Float>,
    currentValueRange: State<ClosedFloatingPointRange<Float>>,
    currentReverse: State<Boolean>,
    onValueChangeState: State<(Float) -> Unit>,
    currentFractionToValue: State<(Float) -> Float>,
    onValueChangeFinishedState: State<(() -> Unit)?>,
) {
    isFlinging.value = true
    try {
        val currentFraction = valueToFraction(currentValue.value, currentValueRange.value)
        // the clamped vertical velocity is negated before the fling
        val startVelocity = -velocity.coerceIn(-FlingMaxVelocity, FlingMaxVelocity)
        flingSliderTrack(currentFraction, startVelocity, trackLength, currentReverse.value) { fraction, _ ->
            val value = if (currentReverse.value) 1f - fraction else fraction
            onValueChangeState.value.invoke(currentFractionToValue.value.invoke(value))
        }
        // This line is skipped when the coroutine is cancelled mid-fling, because the suspend call
        // throws; the finally block still clears isFlinging.
        onValueChangeFinishedState.value?.invoke()
    } finally {
        isFlinging.value = false
    }
}
