package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import kotlin.ranges.ClosedFloatingPointRange

@Composable
fun RangeSlider(
    value: ClosedFloatingPointRange<Float>,
    onValueChange: (ClosedFloatingPointRange<Float>) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
    steps: Int = 0,
    onValueChangeFinished: (() -> Unit)? = null,
    height: Dp = SliderDefaults.MinHeight,
    colors: SliderColors = SliderDefaults.sliderColors(),
    hapticEffect: SliderDefaults.SliderHapticEffect = SliderDefaults.defaultHapticEffect,
    showKeyPoints: Boolean = false,
    keyPoints: List<Float>? = null,
    magnetThreshold: Float = 0.02f,
) {
    require(steps >= 0) { "steps should be >= 0" }
    // The bound must be strictly less because the span end - start is a divisor when thumb
    // positions are computed at drag start. Equal ends would divide by zero.
    require(valueRange.start < valueRange.endInclusive) { "valueRange start should be less than end" }

    val haptic = LocalHapticFeedback.current
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // The draggable state and drag callbacks are remembered, so they reach the caller's lambdas
    // through these holders and always call the latest ones.
    val onValueChangeState = rememberUpdatedState(onValueChange)
    val onValueChangeFinishedState = rememberUpdatedState(onValueChangeFinished)

    val startDragOffsetState = remember { mutableFloatStateOf(0f) }
    val endDragOffsetState = remember { mutableFloatStateOf(0f) }
    val isHoveringStartThumb = remember { mutableStateOf(false) }
    val isHoveringEndThumb = remember { mutableStateOf(false) }
    val isDraggingStartState = remember { mutableStateOf(false) }
    val isDraggingEndState = remember { mutableStateOf(false) }
    // derivedStateOf makes readers recompose only when the combined flag flips, not on every
    // change to either thumb's flag.
    val isDraggingState = remember {
        derivedStateOf { isDraggingStartState.value || isDraggingEndState.value }
    }
    val hapticState = remember { RangeSliderHapticState() }
    val interactionSource = remember { MutableInteractionSource() }
    val lastDraggedIsStartState = remember { mutableStateOf(true) }
    val isPressedState = remember { mutableStateOf(false) }
    val trackWidthPxState = remember { mutableIntStateOf(0) }
    val density = LocalDensity.current
    // rememberUpdatedState lets the remembered drag callbacks read the current pixel height after
    // a height or density change.
    val heightPxState = androidx.compose.runtime.rememberUpdatedState(
        with(density) { height.roundToPx() }
    )
    val currentStartState = remember { mutableFloatStateOf(value.start) }
    val currentEndState = remember { mutableFloatStateOf(value.endInclusive) }

    // While not dragging, follow the externally supplied value.
    if (!isDraggingState.value) {
        currentStartState.floatValue = value.start
        currentEndState.floatValue = value.endInclusive
    }

    // Clamping keeps a caller value outside valueRange from placing a thumb beyond the track ends.
    // The raw state itself is left unclamped.
    val clampedStartVal =
        currentStartState.floatValue.coerceIn(valueRange.start, valueRange.endInclusive)
    val clampedEndVal =
        currentEndState.floatValue.coerceIn(valueRange.start, valueRange.endInclusive)
    // The spec switches with drag state: the follow-hand spec tracks the finger, and the click
    // spec animates jumps from taps or external updates.
    val animationSpec = if (isDraggingState.value) FollowHandAnimationSpec else ClickAnimationSpec
    val animatedStartFrac = animateFloatAsState(
        targetValue = clampedStartVal,
        animationSpec = animationSpec,
    )
    val animatedEndFrac = animateFloatAsState(
        targetValue = clampedEndVal,
        animationSpec = animationSpec,
    )
    // isPressedState is one flag for the whole slider, so a press enlarges both thumbs, not just
    // the one under the finger.
    val isStartThumbEnlarged =
        isDraggingStartState.value ||
            isPressedState.value ||
            isHoveringStartThumb.value
    val startThumbScale = animateFloatAsState(
        targetValue = if (isStartThumbEnlarged) ThumbPressedScale else 1f,
        animationSpec = if (isStartThumbEnlarged) ThumbEnlargeAnimationSpec else ThumbShrinkAnimationSpec,
    )
    val isEndThumbEnlarged =
        isDraggingEndState.value ||
            isPressedState.value ||
            isHoveringEndThumb.value
    val endThumbScale = animateFloatAsState(
        targetValue = if (isEndThumbEnlarged) ThumbPressedScale else 1f,
        animationSpec = if (isEndThumbEnlarged) ThumbEnlargeAnimationSpec else ThumbShrinkAnimationSpec,
    )
    val trackEnlargeFraction = rememberTrackEnlargeFraction(
        isPressedState.value || isDraggingState.value
    )

    val stepFractions = remember(steps) { stepsToTickFractions(steps) }
    val keyPointFractions = remember(keyPoints, stepFractions, valueRange, showKeyPoints) {
        computeKeyPointFractions(keyPoints, stepFractions, valueRange, showKeyPoints)
    }
    // This list is not keyed on showKeyPoints, so magnetic snapping and haptics use key points
    // even when they are hidden. keyPointFractions only controls what is drawn.
    val allKeyPointFractions = remember(keyPoints, stepFractions, valueRange) {
        computeAllKeyPointFractions(keyPoints, stepFractions, valueRange)
    }
    val positionValue: (Float) -> Float =
        remember(valueRange, steps, stepFractions, allKeyPointFractions, magnetThreshold) {
            { p: Float ->
                resolveValueFromFraction(p, valueRange, steps, allKeyPointFractions, magnetThreshold)
            }
        }

    val trackHeightPx = heightPxState.value
    val trackWidthPx = trackWidthPxState.intValue
    // The touch target is at least as tall as the enlarged track, so the grown track stays inside
    // the pointer area.
    val minTouchSize = height * TrackEnlargeScale

    // When disabled, no size tracking or input modifiers are attached, so trackWidthPxState keeps
    // its last measured width.
    val interactionModifier = if (enabled) {
        Modifier
            .onSizeChanged { size ->
                trackWidthPxState.intValue = size.width
            }
            .pointerInput(isRtl, valueRange) {
                awaitPointerEventScope {
                    rangeSliderDragHandler(
                        heightPx = trackHeightPx,
                        widthPx = trackWidthPx,
                        startFraction = animatedStartFrac,
                        valueRange = valueRange,
                        endFraction = animatedEndFrac,
                        isRtl = isRtl,
                        hoveringStartThumb = isHoveringStartThumb,
                        hoveringEndThumb = isHoveringEndThumb
                    )
                }
            }
            .pointerInput(Unit) {
                detectSliderPress(
                    Orientation.Horizontal,
                    { _, _ -> isPressedState.value = true },
                    { _, _ -> },
                    { _ -> isPressedState.value = false },
                )
            }
            .hoverable(interactionSource = interactionSource, enabled = enabled)
            .draggable(
                state = rememberDraggableState { delta ->
                    dragLinearSlider(
                        delta = delta,
                        isRtl = isRtl,
                        valueToFraction = positionValue,
                        hapticState = hapticState,
                        valueRange = valueRange,
                        hapticEffect = hapticEffect,
                        haptic = haptic,
                        keyPointFractions = allKeyPointFractions,
                        keyPoints = keyPoints,
                        isDraggingStartState = isDraggingStartState,
                        lastDraggedIsStart = lastDraggedIsStartState,
                        startDragOffsetState = startDragOffsetState,
                        trackWidthPxState = trackWidthPxState,
                        heightPxState = heightPxState,
                        currentEndState = currentEndState,
                        currentStartState = currentStartState,
                        isDraggingEndState = isDraggingEndState,
                        endDragOffsetState = endDragOffsetState,
                        onValueChangeState = onValueChangeState
                    )
                },
                orientation = Orientation.Horizontal,
                onDragStarted = { startPoint ->
                    // Pick the thumb under the touch; if both or neither are hit, decide by
                    // the last dragged thumb or by the nearer one.
                    val touchX = startPoint.x
                    val trackHeightPxValue = heightPxState.value
                    val capInsetPx = trackHeightPxValue * TrackCapInsetRatio
                    val availTrack = (trackWidthPxState.intValue - capInsetPx * 2).coerceAtLeast(0f)
                    val valRange = valueRange.endInclusive - valueRange.start
                    val cs = currentStartState.floatValue
                    val ce = currentEndState.floatValue
                    val sFrac = (cs - valueRange.start) / valRange
                    val eFrac = (ce - valueRange.start) / valRange
                    val sTipX =
                        if (isRtl) capInsetPx + availTrack * (1 - sFrac) else capInsetPx + availTrack * sFrac
                    val eTipX =
                        if (isRtl) capInsetPx + availTrack * (1 - eFrac) else capInsetPx + availTrack * eFrac
                    val startHit = kotlin.math.abs(touchX - sTipX) <= capInsetPx
                    val endHit = kotlin.math.abs(touchX - eTipX) <= capInsetPx
                    when {
                        // A thumb counts as hit when the touch is within capInsetPx of its tip.
                        // Tip x is capInset + availTrack * fraction, mirrored in RTL. For example,
                        // with width 300, cap inset 20 and range 0..10, a start of 2.5 gives
                        // fraction 0.25 and tip x = 20 + 260 * 0.25 = 85.
                        startHit && !endHit -> {
                            isDraggingStartState.value = true
                            // The touch x is stored as the drag origin. The haptic baseline is
                            // reset to the thumb's clamped value, so the first tick is measured
                            // from where the thumb was.
                            startDragOffsetState.floatValue = touchX
                            hapticState.resetStart(clampedStartVal)
                        }
                        !startHit && endHit -> {
                            isDraggingEndState.value = true
                            endDragOffsetState.floatValue = touchX
                            hapticState.resetEnd(clampedEndVal)
                        }
                        // Both tips are hit when the thumbs overlap. The thumb named by
                        // lastDraggedIsStartState wins, so repeated drags on a stacked pair keep
                        // moving the same thumb.
                        startHit && endHit -> {
                            if (lastDraggedIsStartState.value) {
                                isDraggingStartState.value = true
                                startDragOffsetState.floatValue = touchX
                                hapticState.resetStart(clampedStartVal)
                            } else {
                                isDraggingEndState.value = true
                                endDragOffsetState.floatValue = touchX
                                hapticState.resetEnd(clampedEndVal)
                            }
                        }
                        else -> {
                            // Neither thumb is hit, so the nearer tip wins. On an exact tie the
                            // start thumb is chosen.
                            val sd = kotlin.math.abs(touchX - sTipX)
                            val ed = kotlin.math.abs(touchX - eTipX)
                            if (sd <= ed) {
                                isDraggingStartState.value = true
                                startDragOffsetState.floatValue = touchX
                                hapticState.resetStart(clampedStartVal)
                            } else {
                                isDraggingEndState.value = true
                                endDragOffsetState.floatValue = touchX
                                hapticState.resetEnd(clampedEndVal)
                            }
                        }
                    }
                },
                onDragStopped = {
                    isDraggingStartState.value = false
                    isDraggingEndState.value = false
                    onValueChangeFinishedState.value?.invoke()
                }
            )
            .indication(interactionSource, null)
    } else {
        Modifier
    }

    // The state description reads the clamped pair, for example "0.2-0.8".
    val touchTargetModifier = modifier
        .heightIn(min = minTouchSize)
        .then(interactionModifier)
        .semantics { stateDescription = "$clampedStartVal-$clampedEndVal" }

    // CenterStart centres the track vertically when minTouchSize makes the box taller than the
    // track.
    Box(
        modifier = touchTargetModifier,
        contentAlignment = Alignment.CenterStart,
    ) {
        RangeSliderTrack(
            backgroundColor = colors.backgroundColor(enabled),
            foregroundColor = colors.foregroundColor(enabled),
            thumbColor = colors.thumbColor(enabled),
            thumbShadowColor = colors.thumbShadowColor(),
            keyPointColor = colors.keyPointColor(enabled),
            keyPointForegroundColor = colors.keyPointForegroundColor(enabled),
            startFraction = animatedStartFrac::value,
            endFraction = animatedEndFrac::value,
            startThumbScale = startThumbScale::value,
            endThumbScale = endThumbScale::value,
            valueRange = valueRange,
            trackEnlargeFraction = trackEnlargeFraction::value,
            enabled = enabled,
            showKeyPoints = showKeyPoints,
            keyPointFractions = keyPointFractions,
            isRtl = isRtl,
            modifier = Modifier.fillMaxWidth().height(height),
        )
    }
}
