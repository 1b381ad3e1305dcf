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
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.util.lerp
import io.github.dortalor.coui.kmp.effect.SpotLightShader
import io.github.dortalor.coui.kmp.effect.TouchMotionState
import io.github.dortalor.coui.kmp.shader.RuntimeShader
import io.github.dortalor.coui.kmp.shader.isRuntimeShaderSupported
import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.utils.rememberCouiHaptic
import kotlin.math.abs
import kotlinx.coroutines.launch

/**
 * COUI 风格增强滑动条
 *
 * @param value 当前值
 * @param onValueChange 值变化回调
 * @param modifier 修饰符
 * @param enabled 是否启用
 * @param valueRange 值域范围
 * @param steps 槽点数量（0 = 连续滑动）
 * @param onValueChangeFinished 手势结束回调
 * @param reverseDirection 是否反转方向
 * @param startFromMiddle 进度条是仅从中间为起点 (true), 还是整体从左到右 (false)
 * @param height 轨道高度
 * @param colors 滑块颜色
 * @param hapticEffect 震动反馈模式（默认跟随槽点）
 * @param showKeyPoints 是否显示关键点（刻度线），默认 true
 * @param keyPoints 关键点列表，用于磁吸和刻度线显示，null 时取 steps 槽点
 * @param magnetThreshold 磁吸触发阈值：分数距离关键点小于此值时吸附
 * @param material 是否启用按压玻璃与辉光效果
 */
@Composable
fun Slider(
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
    steps: Int = 0,
    onValueChangeFinished: (() -> Unit)? = null,
    reverseDirection: Boolean = false,
    startFromMiddle: Boolean = false,
    height: Dp = SliderDefaults.MinHeight,
    colors: SliderColors = SliderDefaults.sliderColors(),
    hapticEffect: SliderDefaults.SliderHapticEffect = SliderDefaults.SliderHapticEffect.Step,
    showKeyPoints: Boolean = true,
    keyPoints: List<Float>? = null,
    magnetThreshold: Float = 0.02f,
    material: Boolean = true,
) {
    // Preconditions are checked on every composition. A negative step count or a range whose start
    // is not below its end throws IllegalArgumentException, so an empty or single-point range is
    // never accepted.
    require(steps >= 0) { "steps should be >= 0" }
    require(valueRange.start < valueRange.endInclusive) {
        "valueRange start should be less than end"
    }

    val haptic = rememberCouiHaptic()
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // RTL 布局下方向取反
    val effectiveReverse = if (isRtl) !reverseDirection else reverseDirection
    // Callbacks are held in updated state because the pointerInput(Unit) and draggable handlers
    // live across recompositions and must call the latest lambdas without restarting the gesture.
    val onValueChangeState = rememberUpdatedState(onValueChange)
    val onValueChangeFinishedState = rememberUpdatedState(onValueChangeFinished)
    val dragOffset = remember { mutableFloatStateOf(0f) }
    var isDragging by remember { mutableStateOf(false) }
    val isPressed = remember { mutableStateOf(false) }
    val sliderWidthPx = remember { mutableIntStateOf(0) }
    val sliderHeightPx = remember { mutableIntStateOf(0) }
    val density = LocalDensity.current
    val currentHeightPx = rememberUpdatedState(with(density) { height.roundToPx() })
    val feedback = remember { SeekBarFeedbackState() }
    val interactionSource = remember { MutableInteractionSource() }
    val scope = rememberCoroutineScope()
    val motion = remember { SliderMotionState() }

    // 容器平移等物理效果，不做形变
    val glassState = remember {
        TouchMotionState().apply {
            setDeformEnabled(false)
        }
    }

    // When the slider becomes disabled, the gesture modifiers are removed. Without this, any
    // leftover container translation would stay frozen instead of springing back to zero.
    LaunchedEffect(enabled) {
        if (!enabled) {
            glassState.translationX.animateTo(0f)
        }
    }

    // Out-of-range input is drawn and reported to semantics at the nearest end of the range. The
    // caller's value is not changed.
    val clamped = value.coerceIn(valueRange.start, valueRange.endInclusive)
    val fraction = valueToFraction(clamped, valueRange)

    // While idle, taps use the click animation. During drag or fling it switches to the
    // follow-hand spec so the thumb keeps up with the finger.
    val animatedProgress = animateFloatAsState(
        targetValue = clamped,
        animationSpec = if (!isDragging && !motion.isFlinging()) ClickAnimationSpec else FollowHandAnimationSpec
    )

    // 分段滑动：非拖动时过渡到当前分数
    val sectionedSliderValue = remember {
        SectionDragState(fraction)
    }
    // Only stepped sliders animate between sections here. The transition is skipped while a drag
    // is active so it does not fight the finger's position.
    LaunchedEffect(fraction, steps) {
        if (steps > 0 && !sectionedSliderValue.isDragging()) {
            sectionedSliderValue.transitionTo(fraction, SectionTransitionAnimationSpec)
        }
    }

    val thumbActive = motion.isPressed() || isDragging || isPressed.value
    val sliderScale by animateFloatAsState(
        targetValue = if (thumbActive) ThumbPressedScale else 1f,
        animationSpec = if (thumbActive) ThumbEnlargeAnimationSpec else ThumbShrinkAnimationSpec
    )

    // 按下或拖动时轨道放大
    val trackEnlargeFraction by rememberTrackEnlargeFraction(motion.isPressed() || isDragging)

    // 按压玻璃效果
    val glassPressed = material && motion.isPressed()
    // Keyed on material as well, so turning material off resets the glass even mid-press.
    LaunchedEffect(glassPressed, material) {
        if (material) {
            motion.animateGlass(glassPressed)
        } else {
            motion.resetGlass()
        }
    }

    // The shader is rebuilt only when material changes. It is null when material is off or runtime
    // shaders are unsupported, and currentShaderEnabled follows that.
    val spotLightSource = remember(material) {
        if (material && isRuntimeShaderSupported) RuntimeShader(SpotLightShader.source) else null
    }

    val isDark = COUITheme.colorScheme.isDark()

    // 槽点位置比例
    val tickFractions = remember(steps) { stepsToTickFractions(steps) }

    // 刻度线显示位置：keyPoints 参数优先，否则用槽点位置
    val effectiveKeyPointFractions = remember(keyPoints, tickFractions, valueRange, showKeyPoints) {
        computeKeyPointFractions(keyPoints, tickFractions, valueRange, showKeyPoints)
    }

    // 磁吸吸附目标点位
    val keyMagneticFractions = remember(keyPoints, tickFractions, valueRange) {
        computeAllKeyPointFractions(keyPoints, tickFractions, valueRange)
    }

    val fractionToValue = remember(valueRange, steps, tickFractions, keyMagneticFractions, magnetThreshold) {
        { f: Float ->
            resolveValueFromFraction(
                f, valueRange, steps, keyMagneticFractions, magnetThreshold
            )
        }
    }

    // Gesture code keyed on Unit reads these holders at event time, so changes to range,
    // direction, steps or mapping take effect without restarting pointer input.
    val currentValue = rememberUpdatedState(clamped)
    val currentValueRange = rememberUpdatedState(valueRange)
    val currentReverse = rememberUpdatedState(effectiveReverse)
    val currentFractionToValue = rememberUpdatedState(fractionToValue)
    val currentSteps = rememberUpdatedState(steps)
    val currentHapticEffect = rememberUpdatedState(hapticEffect)
    val currentStartFromMiddle = rememberUpdatedState(startFromMiddle)
    val currentShaderEnabled = rememberUpdatedState(spotLightSource != null)

    val reportValue = { newValue: Float, fromDrag: Boolean ->
        reportSliderValue(
            feedback, haptic, onValueChangeState, currentValueRange, currentSteps, currentHapticEffect,
            newValue, fromDrag
        )
    }
    val dragSectionBy = { delta: Float ->
        dragSection(
            sectionedSliderValue, scope, sliderWidthPx, currentHeightPx, currentReverse, currentSteps,
            currentValueRange, reportValue, delta
        )
    }

    // 从中间起点拖动时的保持位置，NaN 表示未设置
    val middleHoldX = remember { mutableFloatStateOf(Float.NaN) }

    val resolveDragValue = { x: Float ->
        resolveSliderDragValue(
            sliderWidthPx, currentHeightPx, currentReverse, currentStartFromMiddle, currentSteps,
            currentFractionToValue, currentValue, currentValueRange, middleHoldX, x
        )
    }

    val layoutWidthPx = sliderWidthPx.intValue
    val trackHeightPx = currentHeightPx.value
    val finalModifier = Modifier
        .graphicsLayer {
            translationX = glassState.translationX.value
        }
        .then(modifier)
        .heightIn(min = height * TrackEnlargeScale)
        .then(
            if (enabled) {
                // Size tracking, tap, touch, hover and drag exist only while enabled. Semantics
                // below are attached either way.
                Modifier
                    .onSizeChanged { updateSliderSize(glassState, sliderWidthPx, sliderHeightPx, it) }
                    .pointerInput(effectiveReverse, valueRange) {
                        detectSliderTap(
                            trackHeightPx, layoutWidthPx, animatedProgress, valueRange, effectiveReverse, isPressed
                        )
                    }
                    .pointerInput(Unit) {
                        detectSliderTouch(
                            motion, glassState, scope, onValueChangeFinishedState, currentShaderEnabled,
                            reportValue, sliderWidthPx, currentHeightPx, currentReverse, currentFractionToValue,
                            currentSteps, onValueChangeState
                        )
                    }
                    .hoverable(interactionSource, enabled)
                    .draggable(
                        state = rememberDraggableState { delta ->
                            handleSliderDrag(
                                dragSectionBy, resolveDragValue, motion, scope, dragOffset, currentSteps,
                                reportValue, currentValue, currentValueRange, currentReverse,
                                currentStartFromMiddle, delta
                            )
                        },
                        orientation = Orientation.Horizontal,
                        onDragStarted = { startPosition ->
                            isDragging = true
                            dragOffset.floatValue = startPosition.x
                            feedback.reset(
                                valueToFraction(currentValue.value, currentValueRange.value),
                                if (currentSteps.value > 0) currentSteps.value + 1 else 0
                            )
                            if (currentSteps.value > 0) {
                                val visualFraction = horizontalVisualFraction(
                                    startPosition.x, sliderWidthPx.intValue, currentHeightPx.value
                                )
                                // The touch point is flipped when reversed, so the section index
                                // counts in value order rather than screen order.
                                val index = sectionedSliderValue.startDrag(
                                    if (currentReverse.value) 1f - visualFraction else visualFraction,
                                    currentSteps.value + 1
                                )
                                // A stepped drag reports the grabbed section at once, before any
                                // movement.
                                reportValue(sectionValue(index, currentSteps.value, currentValueRange.value), true)
                            } else {
                                // The middle hold position is cleared so each continuous drag
                                // starts without a stale anchor.
                                middleHoldX.floatValue = Float.NaN
                                resolveDragValue(startPosition.x)?.let { onValueChangeState.value(it) }
                            }
                        },
                        onDragStopped = { velocity ->
                            isDragging = false
                            // 轨道两端圆角缩进后的可用长度
                            val capInset = currentHeightPx.value * TrackCapInsetRatio
                            val trackLength = sliderWidthPx.intValue - capInset * 2f
                            if (currentSteps.value > 0) {
                                // A stepped release always settles on a section and finishes
                                // immediately. It never flings.
                                val index = sectionedSliderValue.release(currentSteps.value + 1, scope)
                                onValueChangeState.value(
                                    sectionValue(index, currentSteps.value, currentValueRange.value)
                                )
                                onValueChangeFinishedState.value?.invoke()
                            } else if (trackLength > 0f && abs(velocity) >= FlingMinVelocity) {
                                // Completion for a fling is passed to flingSlider, so
                                // onValueChangeFinished is not called here in that path.
                                motion.setFlingJob(
                                    scope.launch {
                                        flingSlider(
                                            motion, velocity, trackLength, currentValue, currentValueRange,
                                            currentReverse, scope, currentFractionToValue, onValueChangeState,
                                            currentStartFromMiddle, onValueChangeFinishedState
                                        )
                                    }
                                )
                            } else {
                                onValueChangeFinishedState.value?.invoke()
                            }
                        },
                    )
                    .indication(interactionSource, null)
            } else Modifier
        )
        .semantics {
            // Semantics expose the clamped value, not the raw argument.
            sliderSemantics(clamped, valueRange, steps, onValueChangeState)
        }

    Box(modifier = finalModifier, contentAlignment = Alignment.CenterStart) {
        SliderTrack(
            colors.backgroundColor(enabled),
            colors.foregroundColor(enabled),
            colors.thumbColor(enabled),
            colors.thumbShadowColor(),
            colors.keyPointColor(enabled),
            colors.keyPointForegroundColor(enabled),
            {
                // Stepped sliders draw from the section state's display fraction mapped into the
                // range. Continuous ones draw the animated value.
                if (steps > 0) {
                    lerp(valueRange.start, valueRange.endInclusive, sectionedSliderValue.displayFraction())
                } else {
                    animatedProgress.value
                }
            },
            valueRange,
            { trackEnlargeFraction },
            enabled,
            showKeyPoints,
            effectiveKeyPointFractions,
            { sliderScale },
            effectiveReverse,
            startFromMiddle && steps == 0,
            Modifier
                .fillMaxWidth()
                .height(height),
            SliderTrackEffects(motion, material, spotLightSource, isDark, sliderHeightPx.intValue),
        )
    }
}
