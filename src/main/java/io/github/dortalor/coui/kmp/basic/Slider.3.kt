package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.animateDecay
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.exponentialDecay
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import io.github.dortalor.coui.kmp.anim.COUIEaseEasing
import io.github.dortalor.coui.kmp.anim.COUIMoveEaseEasing
import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.utils.rememberCouiHaptic
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 垂直滑动条组件
 *
 * @param value 当前值
 * @param onValueChange 当值变化时的回调, 提供新值
 * @param modifier 修饰符
 * @param enabled 是否启用交互
 * @param valueRange 值的范围
 * @param steps 步骤数，0 表示连续
 * @param onValueChangeFinished 当手势结束时的回调
 * @param reverseDirection 是否反转方向（从上到下）
 * @param text 文字
 * @param textColor 文字颜色
 * @param colors 颜色样式
 * @param hapticEffect 触觉反馈效果
 */
@Composable
fun VerticalSlider(
    value: Float,
    onValueChange: ((Float) -> Unit),
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
    steps: Int = 0,
    onValueChangeFinished: (() -> Unit)? = null,
    reverseDirection: Boolean = false,
    text: String? = null,
    textColor: Color = COUITheme.colorScheme.labelSecondary,
    colors: SliderColors = SliderDefaults.sliderColors(),
    hapticEffect: SliderDefaults.SliderHapticEffect = SliderDefaults.SliderHapticEffect.Step,
    showKeyPoints: Boolean = false,
    keyPoints: List<Float>? = null,
    magnetThreshold: Float = 0.02f
) {
    // Throws IllegalArgumentException for negative steps or for a range whose start is not below
    // its end, so the track height always maps to a positive value span.
    require(steps >= 0) { "steps should be >= 0" }
    require(valueRange.start < valueRange.endInclusive) {
        "valueRange start should be less than end"
    }

    val haptic = rememberCouiHaptic()
    val density = LocalDensity.current
    val onValueChangeState by rememberUpdatedState(onValueChange)
    val onValueChangeFinishedState by rememberUpdatedState(onValueChangeFinished)
    var dragOffset by remember { mutableFloatStateOf(0f) }
    var isDragging by remember { mutableStateOf(false) }
    var isFlinging by remember { mutableStateOf(false) }
    val feedbackState = remember { SeekBarFeedbackState() }
    val interactionSource = remember { MutableInteractionSource() }
    val scope = rememberCoroutineScope()

    var height by remember { mutableIntStateOf(0) }
    var flingJob by remember { mutableStateOf<Job?>(null) }
    
    val rawValue = value
    // An out-of-range value is clamped for display only; the caller is not told about the clamped
    // value.
    val coercedValue = rawValue.coerceIn(valueRange.start, valueRange.endInclusive)

    // Created once with the first value; later changes reach it only through the effect below.
    val animatedProgress = remember { Animatable(valueToFraction(coercedValue, valueRange)) }

    LaunchedEffect(coercedValue, valueRange) {
        val targetFraction = valueToFraction(coercedValue, valueRange)
        // While a finger or fling drives the value, the track snaps so it follows without lag.
        // Otherwise it animates, with a duration proportional to the distance but never below
        // VerticalClickMinDuration. For example, a jump of 0.5 takes 0.5 ×
        // VerticalClickDurationPerRange ms, rounded.
        if (!isDragging && !isFlinging) {
            val duration = kotlin.math.max(
                VerticalClickMinDuration,
                (kotlin.math.abs(targetFraction - animatedProgress.value) * VerticalClickDurationPerRange).roundToInt()
            )
            animatedProgress.animateTo(
                targetFraction, animationSpec = tween(
                    duration,
                    easing = COUIMoveEaseEasing
                )
            )
        } else {
            animatedProgress.snapTo(targetFraction)
        }
    }
    
    val enlarge by animateFloatAsState(
        targetValue = if (isDragging) 1f else 0f, animationSpec = tween(
            VerticalEnlargeDuration,
            easing = COUIEaseEasing
        )
    )
    
    val tickFractions = remember(steps) {
        stepsToTickFractions(steps)
    }

    val keyPointFractions = remember(keyPoints, tickFractions, valueRange, showKeyPoints) {
        computeKeyPointFractions(keyPoints, tickFractions, valueRange, showKeyPoints)
    }
    // This list ignores showKeyPoints, so magnet snapping to key points still works when they are
    // not drawn.
    val allKeyPointFractions = remember(keyPoints, tickFractions, valueRange) {
        computeAllKeyPointFractions(keyPoints, tickFractions, valueRange)
    }
    val fractionToValueFun: (Float) -> Float =
        remember(valueRange, steps, tickFractions, allKeyPointFractions, magnetThreshold) {
            { targetFraction: Float ->
                resolveValueFromFraction(
                    targetFraction, valueRange, steps, allKeyPointFractions, magnetThreshold
                )
            }
        }
    
    // These let the gesture lambdas, which are built once, read the latest parameters without
    // restarting gesture detection.
    val currentReverse by rememberUpdatedState(reverseDirection)
    val currentFractionToValue by rememberUpdatedState(fractionToValueFun)
    val currentValue by rememberUpdatedState(coercedValue)
    val currentValueRange by rememberUpdatedState(valueRange)
    val currentSteps by rememberUpdatedState(steps)
    val currentHapticEffect by rememberUpdatedState(hapticEffect)

    // Forwards a new value to the caller and drives the step haptic feedback
    val reportValue: (Float, Boolean) -> Unit = { newValue, fromUser ->
        onValueChangeState(newValue)
        if (fromUser && currentHapticEffect != SliderDefaults.SliderHapticEffect.None) {
            // When steps is 0 the value is continuous and the tick count passed to the feedback is
            // 0. For steps 4 the count is 5.
            val tickCount = if (currentSteps > 0) currentSteps + 1 else 0
            feedbackState.update(valueToFraction(newValue, currentValueRange), tickCount)?.let { haptic(it) }
        }
    }

    // Maps a vertical pointer position to a fraction of the usable track height
    val pointerFraction: (Float) -> Float = { offsetPx: Float ->
        val padding = with(density) { VerticalSliderDefaults.paddingVertical.toPx() }
        val fraction = ((offsetPx - padding) / (height - 2f * padding).coerceAtLeast(1f)).coerceIn(0f, 1f)
        if (currentReverse) {
            fraction
        } else {
            1f - fraction
        }
    }
    
    val measurer = rememberTextMeasurer()
    val textStyle = COUITheme.textStyles.bodyXS.copy(
        color = textColor, fontWeight = FontWeight.Bold
    )
    val textResult = remember(text, textStyle, measurer) {
        text?.takeIf { it.isNotEmpty() }?.let { measurer.measure(it, textStyle) }
    }
    
    val rowModifier = modifier
        .widthIn(min = VerticalSliderDefaults.minWidth)
        .then(
            if (enabled) {
                Modifier
                    .onSizeChanged {
                        height = it.height
                    }
                    .pointerInput(Unit) {
                        detectTapGestures(
                            onPress = { flingJob?.cancel() },
                            onTap = { offset ->
                                reportValue(currentFractionToValue(pointerFraction(offset.y)), true)
                                onValueChangeFinishedState?.invoke()
                            }
                        )
                    }
                    .draggable(
                        orientation = Orientation.Vertical,
                        state = rememberDraggableState { delta ->
                            dragOffset += delta
                            // dragOffset accumulates deltas from the start y, giving the absolute
                            // pointer position.
                            reportValue(currentFractionToValue(pointerFraction(dragOffset)), true)
                        },
                        onDragStarted = { offset ->
                            isDragging = true
                            dragOffset = offset.y
                            feedbackState.reset(
                                valueToFraction(currentValue, currentValueRange),
                                if (currentSteps > 0) currentSteps + 1 else 0
                            )
                            reportValue(currentFractionToValue(pointerFraction(offset.y)), true)
                        },
                        onDragStopped = { velocity ->
                            isDragging = false
                            val padPx = with(density) { VerticalSliderDefaults.paddingVertical.toPx() }
                            val usable = height - padPx * 2f
                            if (
                                usable > 0f &&
                                kotlin.math.abs(velocity) >= FlingMinVelocity
                            ) {
                                flingJob = scope.launch {
                                    isFlinging = true
                                    try {
                                        var fraction = valueToFraction(currentValue, currentValueRange)
                                        // A downward pixel velocity lowers the value unless
                                        // reversed.
                                        val direction = if (currentReverse) 1f else -1f
                                        var lastOffset = 0f
                                        AnimationState(initialValue = 0f, initialVelocity = velocity)
                                            .animateDecay(exponentialDecay()) {
                                                val offset = this.value
                                                // Pixels become a fraction through the usable
                                                // height. For example, 18 px on 180 px moves 0.1.
                                                fraction = (fraction + (offset - lastOffset) / usable * direction)
                                                    .coerceIn(0f, 1f)
                                                lastOffset = offset
                                                // Values during a fling bypass reportValue, so no
                                                // step haptics fire.
                                                onValueChangeState(currentFractionToValue(fraction))
                                                // The decay stops as soon as either end is reached.
                                                if (fraction == 0f || fraction == 1f) {
                                                    cancelAnimation()
                                                }
                                            }
                                    } finally {
                                        // This also runs when a press cancels the job, so every
                                        // fling ends with exactly one finished callback.
                                        isFlinging = false
                                        onValueChangeFinishedState?.invoke()
                                    }
                                }
                            } else {
                                onValueChangeFinishedState?.invoke()
                            }
                        })
                    .indication(interactionSource, null)
            } else {
                Modifier
            }
        )
        .semantics {
            progressBarRangeInfo = ProgressBarRangeInfo(coercedValue, valueRange, steps)
            // Accessibility input is clamped but not snapped to steps or key points. It returns
            // false when nothing changes.
            setProgress { targetValue ->
                val newValue = targetValue.coerceIn(valueRange.start, valueRange.endInclusive)
                if (newValue == coercedValue) {
                    false
                } else {
                    onValueChangeState(newValue)
                    true
                }
            }
        }
    
    Box(
        modifier = rowModifier, contentAlignment = Alignment.Center
    ) {
        VerticalSliderTrack(
            backgroundColor = colors.backgroundColor(enabled),
            foregroundColor = colors.foregroundColor(enabled),
            keyPointColor = colors.keyPointColor(enabled),
            keyPointForegroundColor = colors.keyPointForegroundColor(enabled),
            progress = { animatedProgress.value },
            enlarge = { enlarge },
            keyPointFractions = keyPointFractions,
            reverseDirection = reverseDirection,
            textLayoutResult = textResult,
            modifier = Modifier.matchParentSize()
        )
    }
}
