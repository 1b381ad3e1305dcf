/*
 * Runs a fling of a slider from its current value, mapping each step's fraction to a value,
 * reporting it and passing it to the motion state. All State parameters are read on use, so
 * mid-fling changes to range, direction or callbacks take effect on the next step.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.State
import kotlin.ranges.ClosedFloatingPointRange
import kotlinx.coroutines.CoroutineScope

internal suspend fun sliderFling(
    motion: SliderMotionState,
    velocity: Float,
    trackLength: Float,
    currentValueState: State<Float>,
    currentValueRangeState: State<ClosedFloatingPointRange<Float>>,
    currentReverseState: State<Boolean>,
    scope: CoroutineScope,
    currentFractionToValueState: State<(Float) -> Float>,
    onValueChangeState: State<(Float) -> Unit>,
    currentStartFromMiddleState: State<Boolean>,
    onValueChangeFinishedState: State<(() -> Unit)?>,
) {
    motion.isFlinging = true
    try {
        val initialFraction = valueToFraction(currentValueState.value, currentValueRangeState.value)
        val clampedVelocity = velocity.coerceIn(-FlingMaxVelocity, FlingMaxVelocity)

        flingSliderTrack(
            initialFraction,
            clampedVelocity,
            trackLength,
            currentReverseState.value
        ) { newFraction, flingVelocity ->
            val physicalFraction = if (currentReverseState.value) 1f - newFraction else newFraction
            val newValue = currentFractionToValueState.value(physicalFraction)
            onValueChangeState.value(newValue)

            // The motion state gets the fraction of the value actually emitted, not the raw fling
            // fraction.
            motion.onFlingStep(
                valueToFraction(newValue, currentValueRangeState.value),
                flingVelocity,
                currentStartFromMiddleState.value,
                scope
            )
        }

        // Runs only if the fling finishes without throwing or being cancelled; the finally block
        // clears isFlinging either way.
        onValueChangeFinishedState.value?.invoke()

    } finally {
        motion.isFlinging = false
    }
}
