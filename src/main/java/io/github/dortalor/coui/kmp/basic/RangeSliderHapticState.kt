package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

/**
 * The key-point ticks of a range slider's two thumbs: each thumb ticks when it crosses a key point,
 * once per key point, and a thumb that takes over the drag from the other keeps its last key point
 * so the hand-off does not tick again.
 */
internal class RangeSliderHapticState {
    private var startValue = Float.NaN
    private var endValue = Float.NaN
    private var startKeyPoint = -1
    private var endKeyPoint = -1

    fun resetStart(value: Float) {
        startValue = value
    }

    fun resetEnd(value: Float) {
        endValue = value
    }

    fun inheritStartKeyPoint() {
        startKeyPoint = endKeyPoint
    }

    fun inheritEndKeyPoint() {
        endKeyPoint = startKeyPoint
    }

    fun handleStartHapticFeedback(
        startValue: Float,
        valueRange: ClosedFloatingPointRange<Float>,
        sliderHapticEffect: SliderDefaults.SliderHapticEffect,
        hapticFeedback: HapticFeedback,
        keyPoints: FloatArray,
        shouldPerformHaptics: Boolean,
    ) {
        startKeyPoint = tick(this.startValue, startValue, startKeyPoint, valueRange, sliderHapticEffect, hapticFeedback, keyPoints, shouldPerformHaptics)
        this.startValue = startValue
    }

    fun handleEndHapticFeedback(
        endValue: Float,
        valueRange: ClosedFloatingPointRange<Float>,
        sliderHapticEffect: SliderDefaults.SliderHapticEffect,
        hapticFeedback: HapticFeedback,
        keyPoints: FloatArray,
        shouldPerformHaptics: Boolean,
    ) {
        endKeyPoint = tick(this.endValue, endValue, endKeyPoint, valueRange, sliderHapticEffect, hapticFeedback, keyPoints, shouldPerformHaptics)
        this.endValue = endValue
    }

    /** Ticks when the move from [from] to [to] crosses a key point other than [last]; returns the key point now held. */
    private fun tick(
        from: Float,
        to: Float,
        last: Int,
        valueRange: ClosedFloatingPointRange<Float>,
        effect: SliderDefaults.SliderHapticEffect,
        hapticFeedback: HapticFeedback,
        keyPoints: FloatArray,
        shouldPerformHaptics: Boolean,
    ): Int {
        if (!shouldPerformHaptics || effect == SliderDefaults.SliderHapticEffect.None || from.isNaN()) return last
        val f0 = valueToFraction(from, valueRange)
        val f1 = valueToFraction(to, valueRange)
        val crossed = keyPoints.indexOfFirst { k -> (f0 < k && f1 >= k) || (f0 > k && f1 <= k) }
        if (crossed < 0 || crossed == last) return last
        hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        return crossed
    }
}

internal fun trackHeightOf(state: State<Int>): Int = state.value

internal fun setStartOffset(state: MutableFloatState, value: Float) {
    state.floatValue = value
}

internal fun setEndOffset(state: MutableFloatState, value: Float) {
    state.floatValue = value
}

internal fun setMinBound(state: MutableFloatState, value: Float) {
    state.floatValue = value
}

internal fun setMaxBound(state: MutableFloatState, value: Float) {
    state.floatValue = value
}

internal fun onRangeSliderOnChangeOf(
    state: State<(ClosedFloatingPointRange<Float>) -> Unit>,
): (ClosedFloatingPointRange<Float>) -> Unit = state.value
