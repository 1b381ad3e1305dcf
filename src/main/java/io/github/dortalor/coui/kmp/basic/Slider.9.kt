package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextLayoutResult
import kotlinx.coroutines.Job

// =============================================================================
// Shared types & defaults
// =============================================================================

/** Cap inset = this × trackHeight from each end. */
internal val TrackCapInsetRatio = 0.76f

/** How far the glass rim fade reaches inward from the edge. */
private val GlassRimReach = 0.07f

/** Radial white gradient that fades the glass rim in from the edge. */
private fun glassRimBrush(center: Offset, radius: Float): Brush {
    // The rim reach is subtracted from the radius directly, so both are in the same units. For
    // radius 1, the fade starts at 0.93. When the radius is no larger than the reach, start is
    // clamped to 0 and the fade covers the whole disc.
    val start = (radius - GlassRimReach).coerceAtLeast(0f)
    // The capacity of 10 covers the optional inner stop plus the nine loop stops.
    val stops = ArrayList<Pair<Float, Color>>(10)
    // This pins the centre to the same alpha as the inner edge of the fade. Without it, the
    // gradient would stretch the first loop colour inward anyway, so it is added only when there
    // is a gap before the fade.
    if (start > 0f) stops.add(0f to Color.White.copy(alpha = sliderGlassRimAlpha(radius)))
    // Nine evenly spaced stops run from start to the edge. For radius 1 they sit at 0.93, 0.93875,
    // … 1.0, so the stop positions always increase and end at 1.
    for (i in 0..8) {
        val r = start + (radius - start) * i / 8f
        // Alpha depends on the distance left to the edge, which is 0 at the last stop.
        val alpha = sliderGlassRimAlpha(radius - r)
        stops.add(r / radius to Color.White.copy(alpha = alpha))
    }
    return Brush.radialGradient(*stops.toTypedArray(), center = center, radius = radius)
}

internal fun horizontalVisualFraction(offsetX: Float, sizeWidth: Int, sizeHeight: Int): Float {
    // Each cap is inset by 0.76 × height. For width 200 and height 20, the inset is 15.2 and the
    // usable length is 169.6, so x = 15.2 maps to 0 and x = 184.8 maps to 1.
    val inset = sizeHeight * TrackCapInsetRatio
    val effective = (sizeWidth - 2f * inset).coerceAtLeast(0f)
    // When the caps overlap on a track that is too short, return 0 instead of dividing by zero.
    if (effective == 0f) return 0f
    // Touches inside a cap or beyond the track clamp to the nearest end.
    return ((offsetX - inset) / effective).coerceIn(0f, 1f)
}

/**
 * This mirrors the horizontal mapping with the axes swapped. The width sets the inset and y is
 * measured from the top, so the top inset maps to 0.
 */
private fun verticalVisualFraction(offsetY: Float, sizeHeight: Int, sizeWidth: Int): Float {
    val inset = sizeWidth * TrackCapInsetRatio
    val effective = (sizeHeight - 2f * inset).coerceAtLeast(0f)
    if (effective == 0f) return 0f
    return ((offsetY - inset) / effective).coerceIn(0f, 1f)
}

/** Value → fraction, clamped to [0, 1]. */
internal fun valueToFraction(value: Float, valueRange: ClosedFloatingPointRange<Float>): Float {
    // For range 10..30, value 15 gives 0.25, and values outside the range clamp to 0 or 1. This
    // expects endInclusive to be greater than start.
    return ((value - valueRange.start) / (valueRange.endInclusive - valueRange.start)).coerceIn(0f, 1f)
}

/**
 * Each point is mapped independently, in the given order. Points are not sorted or de-duplicated,
 * and out-of-range points land on 0 or 1.
 */
private fun pointsToFractions(points: List<Float>, valueRange: ClosedFloatingPointRange<Float>): FloatArray {
    return FloatArray(points.size) { pointIndex ->
        ((points[pointIndex] - valueRange.start) / (valueRange.endInclusive - valueRange.start)).coerceIn(0f, 1f)
    }
}

private fun computeKeyPointFractions(
    keyPoints: List<Float>?,
    stepFractions: FloatArray,
    valueRange: ClosedFloatingPointRange<Float>,
    showKeyPoints: Boolean,
): FloatArray {
    // Explicit keyPoints win even when showKeyPoints is false. Step fractions are used only when
    // showKeyPoints is true, and otherwise no points are shown.
    return when {
        keyPoints != null -> pointsToFractions(keyPoints, valueRange)
        showKeyPoints -> stepFractions
        else -> FloatArray(0)
    }
}

private fun computeAllKeyPointFractions(
    keyPoints: List<Float>?,
    stepFractions: FloatArray,
    valueRange: ClosedFloatingPointRange<Float>,
): FloatArray {
    // Unlike the visible set, this ignores showKeyPoints, so step positions are returned whenever
    // steps exist.
    return when {
        keyPoints != null -> pointsToFractions(keyPoints, valueRange)
        stepFractions.isNotEmpty() -> stepFractions
        else -> FloatArray(0)
    }
}

/** Latest [onValueChange] callback. */
internal fun currentOnValueChange(state: State<(Float) -> Unit>): (Float) -> Unit = state.value

/** Latest finish callback. */
internal fun currentOnValueChangeFinished(state: State<() -> Unit>): () -> Unit = state.value

// =============================================================================
// Horizontal float Slider
// =============================================================================

private fun setFloatState(state: MutableFloatState, value: Float) {
    // Writing to snapshot state invalidates every scope that read it. The other setters below work
    // the same way.
    state.floatValue = value
}

private fun setIntState(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setSecondIntState(state: MutableIntState, value: Int) {
    state.intValue = value
}

/**
 * The read happens in the caller's scope, so that scope, and not the one that created the State,
 * is the one subscribed to changes.
 */
internal fun readIntState(state: State<Int>): Int = state.value

internal fun readFloatState(state: State<Float>): Float = state.value

internal fun readValueRange(
    state: State<ClosedFloatingPointRange<Float>>,
): ClosedFloatingPointRange<Float> {
    return state.value
}

internal fun readBooleanState(state: State<Boolean>): Boolean = state.value

internal fun readFractionMapper(state: State<(Float) -> Float>): (Float) -> Float = state.value

internal fun readSecondIntState(state: State<Int>): Int = state.value

private fun readHapticEffect(
    state: State<SliderDefaults.SliderHapticEffect>,
): SliderDefaults.SliderHapticEffect {
    return state.value
}

internal fun readSecondBooleanState(state: State<Boolean>): Boolean = state.value

internal fun readThirdBooleanState(state: State<Boolean>): Boolean = state.value

private fun setSecondFloatState(state: MutableFloatState, value: Float) {
    state.floatValue = value
}

// =============================================================================
// Vertical float Slider
// =============================================================================

/** Latest [onValueChange] callback. */
internal fun verticalCurrentOnValueChange(state: State<(Float) -> Unit>): (Float) -> Unit {
    // The value is read at call time, so a long-lived lambda holding the State always invokes the
    // newest callback rather than the one it captured.
    return state.value
}

/** Latest finish callback. */
internal fun verticalCurrentOnValueChangeFinished(state: State<() -> Unit>): () -> Unit {
    return state.value
}

private fun setVerticalFloatState(state: MutableFloatState, value: Float) {
    state.floatValue = value
}

private fun setVerticalIntState(state: MutableIntState, value: Int) {
    state.intValue = value
}

/**
 * Null clears the stored Job. Writing here does not cancel the previous Job.
 */
private fun setVerticalJobState(state: MutableState<Job?>, value: Job?) {
    state.value = value
}

private fun readVerticalFloatState(state: State<Float>): Float = state.value

internal fun readVerticalBooleanState(state: State<Boolean>): Boolean = state.value

internal fun readVerticalFractionMapper(state: State<(Float) -> Float>): (Float) -> Float {
    return state.value
}

internal fun readVerticalSecondFloatState(state: State<Float>): Float = state.value

internal fun readVerticalValueRange(
    state: State<ClosedFloatingPointRange<Float>>,
): ClosedFloatingPointRange<Float> {
    return state.value
}

internal fun readVerticalIntState(state: State<Int>): Int = state.value

private fun readVerticalHapticEffect(
    state: State<SliderDefaults.SliderHapticEffect>,
): SliderDefaults.SliderHapticEffect {
    return state.value
}

// =============================================================================
// Range Slider
// =============================================================================

private fun rangeCurrentOnValueChange(
    state: State<(ClosedFloatingPointRange<Float>) -> Unit>,
): (ClosedFloatingPointRange<Float>) -> Unit = state.value

/**
 * The value is read at call time, like the other callback readers.
 */
private fun rangeCurrentOnValueChangeFinished(state: State<() -> Unit>): () -> Unit = state.value

private fun setRangeFloatState(state: MutableFloatState, value: Float) {
    state.floatValue = value
}

private fun setRangeSecondFloatState(state: MutableFloatState, value: Float) {
    state.floatValue = value
}

private fun readRangeBooleanState(state: State<Boolean>): Boolean = state.value

private fun setRangeIntState(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun readRangeIntState(state: State<Int>): Int = state.value

private fun setRangeThirdFloatState(state: MutableFloatState, value: Float) {
    state.floatValue = value
}

private fun setRangeFourthFloatState(state: MutableFloatState, value: Float) {
    state.floatValue = value
}

// =============================================================================
// Recompose scopes
// =============================================================================

@Composable
private fun rangeSliderTrackRecompose(
    activeTrackColor: Color,
    inactiveTrackColor: Color,
    activeTickColor: Color,
    inactiveTickColor: Color,
    disabledActiveTrackColor: Color,
    disabledInactiveTrackColor: Color,
    onStart: () -> Unit,
    onEnd: () -> Unit,
    onStartThumb: () -> Unit,
    onEndThumb: () -> Unit,
    valueRange: ClosedFloatingPointRange<Float>,
    onValueChangeFinished: () -> Unit,
    enabled: Boolean,
    isRtl: Boolean,
    fractions: FloatArray,
    showTickMarks: Boolean,
    modifier: Modifier,
) {
        // Every argument is forwarded unchanged. Being a separate composable function, this call
        // has its own recompose scope.
        RangeSliderTrack(
        activeTrackColor = activeTrackColor,
        inactiveTrackColor = inactiveTrackColor,
        activeTickColor = activeTickColor,
        inactiveTickColor = inactiveTickColor,
        disabledActiveTrackColor = disabledActiveTrackColor,
        disabledInactiveTrackColor = disabledInactiveTrackColor,
        onStart = onStart,
        onEnd = onEnd,
        onStartThumb = onStartThumb,
        onEndThumb = onEndThumb,
        valueRange = valueRange,
        onValueChangeFinished = onValueChangeFinished,
        enabled = enabled,
        isRtl = isRtl,
        fractions = fractions,
        showTickMarks = showTickMarks,
        modifier = modifier,
    )
}

@Composable
private fun rangeSliderRecompose(
    value: ClosedFloatingPointRange<Float>,
    onValueChange: (ClosedFloatingPointRange<Float>) -> Unit,
    modifier: Modifier,
    enabled: Boolean,
    valueRange: ClosedFloatingPointRange<Float>,
    steps: Int,
    onValueChangeFinished: () -> Unit,
    trackHeight: Float,
    colors: SliderColors,
    hapticEffect: SliderDefaults.SliderHapticEffect,
    showKeyPoints: Boolean,
    keyPoints: List<Float>,
    cornerRadius: Float,
) {
        // Every argument is forwarded unchanged, so this call behaves exactly like calling
        // RangeSlider directly.
        RangeSlider(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        valueRange = valueRange,
        steps = steps,
        onValueChangeFinished = onValueChangeFinished,
        trackHeight = trackHeight,
        colors = colors,
        hapticEffect = hapticEffect,
        showKeyPoints = showKeyPoints,
        keyPoints = keyPoints,
        cornerRadius = cornerRadius,
    )
}

@Composable
private fun sliderTrackRecompose(
    activeTrackColor: Color,
    inactiveTrackColor: Color,
    activeTickColor: Color,
    inactiveTickColor: Color,
    disabledActiveTrackColor: Color,
    disabledInactiveTrackColor: Color,
    onStart: () -> Unit,
    valueRange: ClosedFloatingPointRange<Float>,
    onEnd: () -> Unit,
    enabled: Boolean,
    isRtl: Boolean,
    fractions: FloatArray,
    onValueChangeFinished: () -> Unit,
    showTickMarks: Boolean,
    showActiveTrack: Boolean,
    modifier: Modifier,
    trackEffects: SliderTrackEffects,
) {
        // Every argument is forwarded unchanged. Being a separate composable function, this call
        // has its own recompose scope.
        SliderTrack(
        activeTrackColor = activeTrackColor,
        inactiveTrackColor = inactiveTrackColor,
        activeTickColor = activeTickColor,
        inactiveTickColor = inactiveTickColor,
        disabledActiveTrackColor = disabledActiveTrackColor,
        disabledInactiveTrackColor = disabledInactiveTrackColor,
        onStart = onStart,
        valueRange = valueRange,
        onEnd = onEnd,
        enabled = enabled,
        isRtl = isRtl,
        fractions = fractions,
        onValueChangeFinished = onValueChangeFinished,
        showTickMarks = showTickMarks,
        showActiveTrack = showActiveTrack,
        modifier = modifier,
        trackEffects = trackEffects,
    )
}

@Composable
private fun sliderRecompose(
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier,
    enabled: Boolean,
    valueRange: ClosedFloatingPointRange<Float>,
    steps: Int,
    onValueChangeFinished: () -> Unit,
    isRtl: Boolean,
    showKeyPoints: Boolean,
    trackHeight: Float,
    colors: SliderColors,
    hapticEffect: SliderDefaults.SliderHapticEffect,
    reverse: Boolean,
    keyPoints: List<Float>,
    cornerRadius: Float,
    interactive: Boolean,
) {
        // Every argument is forwarded unchanged, so this call behaves exactly like calling Slider
        // directly.
        Slider(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        valueRange = valueRange,
        steps = steps,
        onValueChangeFinished = onValueChangeFinished,
        isRtl = isRtl,
        showKeyPoints = showKeyPoints,
        trackHeight = trackHeight,
        colors = colors,
        hapticEffect = hapticEffect,
        reverse = reverse,
        keyPoints = keyPoints,
        cornerRadius = cornerRadius,
        interactive = interactive,
    )
}

@Composable
private fun verticalSliderTrackRecompose(
    activeTrackColor: Color,
    inactiveTrackColor: Color,
    activeTickColor: Color,
    inactiveTickColor: Color,
    onStart: () -> Unit,
    onEnd: () -> Unit,
    fractions: FloatArray,
    enabled: Boolean,
    textLayoutResult: TextLayoutResult,
    modifier: Modifier,
) {
        // Every argument is forwarded unchanged. Being a separate composable function, this call
        // has its own recompose scope.
        VerticalSliderTrack(
        activeTrackColor = activeTrackColor,
        inactiveTrackColor = inactiveTrackColor,
        activeTickColor = activeTickColor,
        inactiveTickColor = inactiveTickColor,
        onStart = onStart,
        onEnd = onEnd,
        fractions = fractions,
        enabled = enabled,
        textLayoutResult = textLayoutResult,
        modifier = modifier,
    )
}

@Composable
private fun verticalSliderRecompose(
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier,
    enabled: Boolean,
    valueRange: ClosedFloatingPointRange<Float>,
    steps: Int,
    onValueChangeFinished: () -> Unit,
    isRtl: Boolean,
    label: String,
    labelColor: Color,
    colors: SliderColors,
    hapticEffect: SliderDefaults.SliderHapticEffect,
    showKeyPoints: Boolean,
    keyPoints: List<Float>,
    trackHeight: Float,
) {
        // Every argument is forwarded unchanged, so this call behaves exactly like calling
        // VerticalSlider directly.
        VerticalSlider(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        valueRange = valueRange,
        steps = steps,
        onValueChangeFinished = onValueChangeFinished,
        isRtl = isRtl,
        label = label,
        labelColor = labelColor,
        colors = colors,
        hapticEffect = hapticEffect,
        showKeyPoints = showKeyPoints,
        keyPoints = keyPoints,
        trackHeight = trackHeight,
    )
}
