package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.unit.IntSize
import io.github.dortalor.coui.kmp.effect.TouchMotionState
import io.github.dortalor.coui.kmp.utils.CouiHapticEffect
import kotlin.math.abs

/** Reports [newValue] to the caller and plays the step, edge or drag haptic it crosses. */
internal fun reportSliderValue(
    feedback: SeekBarFeedbackState,
    haptic: (CouiHapticEffect) -> Unit,
    onValueChangeState: State<(Float) -> Unit>,
    currentValueRange: State<ClosedFloatingPointRange<Float>>,
    currentSteps: State<Int>,
    currentHapticEffect: State<SliderDefaults.SliderHapticEffect>,
    newValue: Float,
    fromDrag: Boolean,
) {
    onValueChangeState.value(newValue)
    val sections = if (currentSteps.value > 0) currentSteps.value + 1 else 0
    feedback.perform(valueToFraction(newValue, currentValueRange.value), sections, fromDrag, currentHapticEffect.value, haptic)
}

/** The value fraction under the pointer at [x], mirrored for a reversed slider. */
private fun pointerFraction(x: Float, width: MutableIntState, height: State<Int>, reverse: State<Boolean>): Float {
    val visual = horizontalVisualFraction(x, width.intValue, height.value)
    return if (reverse.value) 1f - visual else visual
}

/** Moves a stepped slider's drag to the pointer at [x], reporting each section it enters. */
internal fun dragSection(
    sections: SectionDragState,
    scope: kotlinx.coroutines.CoroutineScope,
    width: MutableIntState,
    height: State<Int>,
    reverse: State<Boolean>,
    steps: State<Int>,
    valueRange: State<ClosedFloatingPointRange<Float>>,
    reportValue: (Float, Boolean) -> Unit,
    x: Float,
) {
    val trackLength = width.intValue - height.value * TrackCapInsetRatio * 2f
    val index = sections.drag(pointerFraction(x, width, height, reverse), steps.value + 1, trackLength, scope) ?: return
    reportValue(sectionValue(index, steps.value, valueRange.value), true)
}

/**
 * The value for a continuous drag at [x]. A slider that starts from the middle holds the middle
 * value while the finger crosses it, until it has moved a thumb's width past the point where it
 * arrived there.
 */
internal fun resolveSliderDragValue(
    width: MutableIntState,
    height: State<Int>,
    reverse: State<Boolean>,
    startFromMiddle: State<Boolean>,
    steps: State<Int>,
    fractionToValue: State<(Float) -> Float>,
    currentValue: State<Float>,
    valueRange: State<ClosedFloatingPointRange<Float>>,
    middleHoldX: MutableFloatState,
    x: Float,
): Float? {
    if (width.intValue <= 0) return null
    val fraction = pointerFraction(x, width, height, reverse)
    if (startFromMiddle.value && steps.value == 0) {
        val middle = (valueRange.value.start + valueRange.value.endInclusive) / 2f
        val holdDistance = height.value * TrackCapInsetRatio * 2f
        val held = middleHoldX.floatValue
        if (!held.isNaN()) {
            if (abs(x - held) < holdDistance) return middle
            middleHoldX.floatValue = Float.NaN
        } else {
            val before = valueToFraction(currentValue.value, valueRange.value) - 0.5f
            val after = fraction - 0.5f
            if (before != 0f && before * after < 0f) {
                middleHoldX.floatValue = x
                return middle
            }
        }
    }
    return fractionToValue.value(fraction)
}

/** Records the slider's measured size for the gestures and the press motion. */
internal fun updateSliderSize(touchMotion: TouchMotionState, width: MutableIntState, height: MutableIntState, size: IntSize) {
    width.intValue = size.width
    height.intValue = size.height
    touchMotion.width = size.width.toFloat()
    touchMotion.height = size.height.toFloat()
}

/**
 * One step of a drag by [delta] pixels: the pointer position moves with it, and a stepped slider
 * follows it by sections, a continuous one by value.
 */
internal fun handleSliderDrag(
    dragSectionBy: (Float) -> Unit,
    resolveDragValue: (Float) -> Float?,
    motion: SliderMotionState,
    scope: kotlinx.coroutines.CoroutineScope,
    dragOffset: MutableFloatState,
    steps: State<Int>,
    reportValue: (Float, Boolean) -> Unit,
    currentValue: State<Float>,
    valueRange: State<ClosedFloatingPointRange<Float>>,
    reverse: State<Boolean>,
    startFromMiddle: State<Boolean>,
    delta: Float,
) {
    dragOffset.floatValue += delta
    if (steps.value > 0) {
        dragSectionBy(dragOffset.floatValue)
    } else {
        resolveDragValue(dragOffset.floatValue)?.let { reportValue(it, true) }
    }
    motion.onTrackTouch(valueToFraction(currentValue.value, valueRange.value), reverse.value, startFromMiddle.value, scope)
}

/** Exposes the slider as an adjustable range that accessibility services can set. */
internal fun SemanticsPropertyReceiver.sliderSemantics(
    value: Float,
    valueRange: ClosedFloatingPointRange<Float>,
    steps: Int,
    onValueChangeState: State<(Float) -> Unit>,
) {
    progressBarRangeInfo = ProgressBarRangeInfo(value, valueRange, steps)
    setProgress { target ->
        val clamped = target.coerceIn(valueRange.start, valueRange.endInclusive)
        if (clamped == value) return@setProgress false
        onValueChangeState.value(clamped)
        true
    }
}
