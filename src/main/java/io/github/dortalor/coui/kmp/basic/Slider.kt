/*
 * Horizontal, vertical and range sliders built on Compose gestures and Canvas drawing, together
 * with the numeric and drawing helpers they share. Each slider clamps the incoming value, converts
 * it to a 0..1 fraction with valueToFraction, and animates the drawn position toward it. On a
 * gesture, a pointer offset becomes a fraction, and resolveValueFromFraction turns that fraction
 * into a value, snapping to steps or to magnetic key points. Callbacks, ranges and flags are read
 * through rememberUpdatedState, so gesture blocks that are never restarted still see the latest
 * arguments. Range dragging keeps a local copy of both ends while a drag runs, and hands the drag
 * from one thumb to the other when they meet.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.exponentialDecay
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.animation.core.animateDecay
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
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
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.changedToUpIgnoreConsumed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.util.lerp
import io.github.dortalor.coui.kmp.anim.COUIEaseEasing
import io.github.dortalor.coui.kmp.anim.COUIMoveEaseEasing
import io.github.dortalor.coui.kmp.effect.SpotLightShader
import io.github.dortalor.coui.kmp.effect.TouchMotionState
import io.github.dortalor.coui.kmp.shader.RuntimeShader
import io.github.dortalor.coui.kmp.shader.isRuntimeShaderSupported
import io.github.dortalor.coui.kmp.squircle.drawSquircleRect
import io.github.dortalor.coui.kmp.squircle.isSquircleEnabled
import io.github.dortalor.coui.kmp.theme.COUIRoundCorner
import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.utils.CouiHapticEffect
import io.github.dortalor.coui.kmp.utils.rememberCouiHaptic
import kotlin.Unit
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlin.ranges.ClosedFloatingPointRange
import kotlin.ranges.coerceIn
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Thumb scale target while the thumb is active. With ThumbRadiusRatio and a 30 px track, the
 * radius animates from 9 px to 12 px.
 */
private const val ThumbPressedScale = 4 / 3f
/**
 * Thumb radius as a share of the track height; RangeSliderTrack multiplies it by the animated
 * thumb scale.
 */
internal const val ThumbRadiusRatio = 0.3f
/**
 * Factor by which the track grows when enlarged. Slider and RangeSlider also use it for their
 * minimum height, so the grown track fits inside the measured box.
 */
internal const val TrackEnlargeScale = 1.4f
/**
 * Inset at each track end, as a multiple of track height (0.7). A 20 px track inset 14 px at each
 * side of a 300 px box leaves 272 px for thumb travel.
 */
val TrackCapInsetRatio = TrackEnlargeScale / 2f
val TrackEnlargeAnimationSpec = spring<Float>(Spring.DampingRatioNoBouncy, 157.91f)
const val TrackMinEnlargeFraction = 0.5f

/**
 * Damping below 1 lets the thumb overshoot slightly as it grows; the shrink spec below has no
 * bounce, so release settles without a wobble.
 */
private val ThumbEnlargeAnimationSpec = spring<Float>(0.7f, 157.91f)
private val ThumbShrinkAnimationSpec = spring<Float>(Spring.DampingRatioNoBouncy, 157.91f)

/**
 * Spec for value changes that come from taps or from outside; Slider and RangeSlider use it
 * whenever no drag (and, in Slider, no fling) is running.
 */
private val ClickAnimationSpec = spring<Float>(Spring.DampingRatioNoBouncy, 438.65f)

/**
 * Much stiffer spring used while dragging or flinging, so the drawn thumb stays close behind the
 * finger instead of lagging like a click jump.
 */
private val FollowHandAnimationSpec = spring<Float>(Spring.DampingRatioNoBouncy, 1754.6f)

const val SectionSnapShare = 0.4f

const val SectionDirectionThreshold = 0.5f

const val SectionTruncateBias = 0.1f

/**
 * Plain delegate to FastOutSlowInEasing, shared by the two section tweens below.
 */
private val AccelerateDecelerateEasing = Easing { fraction ->
    FastOutSlowInEasing.transform(fraction)
}

val SectionDragSnapAnimationSpec: TweenSpec<Float> =
    tween(
        durationMillis = 100,
        delayMillis = 0,
        easing = CubicBezierEasing(0.0f, 0.0f, 0.25f, 1.0f)
    )

val SectionReleaseAnimationSpec: TweenSpec<Float> =
    tween(durationMillis = 150, delayMillis = 0, easing = AccelerateDecelerateEasing)

/**
 * Used by Slider to glide the stepped display to a new fraction when the value changes while no
 * section drag is active.
 */
private val SectionTransitionAnimationSpec: TweenSpec<Float> =
    tween(durationMillis = 200, delayMillis = 0, easing = AccelerateDecelerateEasing)

const val SeekBarFeedbackResolution: Int = 100

private const val MiddleHoldDistance = 20f

private const val MiddleSnapFraction = 0.005f

private const val MiddleHoldTolerance = 0.0001f

/**
 * Milliseconds for a vertical jump across the whole range. A jump of 0.5 takes 242 ms, while a
 * jump of 0.2 computes to 97 ms and is raised to the 150 ms floor below.
 */
private const val VerticalClickDurationPerRange = 483f

private const val VerticalClickMinDuration = 150

private const val VerticalEnlargeDuration = 183

/**
 * Release speed, in px/s as reported by draggable, below which Slider and VerticalSlider finish
 * immediately instead of starting a fling.
 */
private const val FlingMinVelocity = 100f

const val FlingMaxVelocity = 8000f

/**
 * Decay used by flingSliderTrack.
 */
private val FlingDecayAnimationSpec = exponentialDecay<Float>(frictionMultiplier = 3.5714288f)

val GlitterAnimationSpec = spring<Float>(Spring.DampingRatioNoBouncy, 109.66f)

internal val GlitterColors = listOf(Color(0x00FFFFFF), Color(0xA0FFFFFF))

internal val GlitterColorsReversed: List<Color> = GlitterColors.reversed()

val GlassTextureAnimationSpec = spring<Float>(Spring.DampingRatioNoBouncy, 438.65f)

val GlassSolidFadeOutAnimationSpec = spring<Float>(Spring.DampingRatioNoBouncy, 157.91f)

val GlassSolidFadeInAnimationSpec = spring<Float>(Spring.DampingRatioNoBouncy, 438.65f)

private val GlassGradientTop = Color(0x8CFFFFFF)

private val GlassGradientBottom = Color(0xE6FFFFFF)

private val GlassFill = Color(0x77FFFFFF)

private const val GlassRimHalfStroke = 5f

private const val GlassRimSigma = 3.3867502f

// Half stroke plus three sigma of blur
private const val GlassRimReach = GlassRimHalfStroke + GlassRimSigma * 3f

/**
 * Extra radius of the thumb shadow beyond the thumb edge, converted to px at draw time in
 * drawThumbWithShadow.
 */
private val ThumbShadowRadius = 4.dp
/**
 * Downward shift of the shadow centre relative to the thumb.
 */
private val ThumbShadowOffsetY = 2.dp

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
    // Negative steps would make stepsToTickFractions build an array with a bad size and break the
    // section math.
    require(steps >= 0) { "steps should be >= 0" }
    // A strict start < end keeps the range width positive, so every fraction division in this
    // document is defined.
    require(valueRange.start < valueRange.endInclusive) {
        "valueRange start should be less than end"
    }

    val haptic = rememberCouiHaptic()
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // RTL 布局下方向取反
    val effectiveReverse = if (isRtl) !reverseDirection else reverseDirection
    // Gesture blocks keyed on Unit outlive recompositions, so they reach callbacks through these
    // states rather than capturing the first lambdas.
    val onValueChangeState = rememberUpdatedState(onValueChange)
    val onValueChangeFinishedState = rememberUpdatedState(onValueChangeFinished)
    // Pointer x recorded at drag start; handleSliderDrag receives it with each delta.
    val dragOffset = remember { mutableFloatStateOf(0f) }
    var isDragging by remember { mutableStateOf(false) }
    // Passed to SliderHoverHandler, and part of thumbActive, so hover or press handled there can
    // enlarge the thumb.
    val isPressed = remember { mutableStateOf(false) }
    // Measured size in px, written by updateSliderSize from onSizeChanged. It is 0 until first
    // layout, so horizontalVisualFraction returns 0 and trackLength is not positive.
    val sliderWidthPx = remember { mutableIntStateOf(0) }
    val sliderHeightPx = remember { mutableIntStateOf(0) }
    val density = LocalDensity.current
    // Track height in px as state, so handlers started earlier read the current height after a
    // height change.
    val currentHeightPx = rememberUpdatedState(with(density) { height.roundToPx() })
    // Haptic step tracker. It is reset at each drag start with the current fraction and tick
    // count, so feedback counts ticks crossed from that point.
    val feedback = remember { SeekBarFeedbackState() }
    val interactionSource = remember { MutableInteractionSource() }
    val scope = rememberCoroutineScope()
    // Shared press, fling and glass state. SliderPointerHandler, the drag callbacks, sliderFling
    // and SliderTrackEffects all read or write this one instance.
    val motion = remember { SliderMotionState() }

    // 容器平移等物理效果，不做形变
    val glassState = remember {
        // Only translation is wanted from the touch motion, so the shape deformation is turned
        // off.
        TouchMotionState().apply {
            deformEnabled = false
        }
    }

    // A translation left over from a gesture would otherwise stay visible once the gesture
    // modifiers are removed for the disabled state.
    LaunchedEffect(enabled) {
        if (!enabled) {
            glassState.translationX.animateTo(0f)
        }
    }

    // Out-of-range input is clamped before use, so the fraction below stays in 0..1.
    val clamped = value.coerceIn(valueRange.start, valueRange.endInclusive)
    val fraction = valueToFraction(clamped, valueRange)

    // Animates in value units, not fractions. The spec is chosen at each recomposition: stiff
    // while a drag or fling runs, softer for clicks and external updates.
    val animatedProgress = animateFloatAsState(
        targetValue = clamped,
        animationSpec = if (!isDragging && !motion.isFlinging) ClickAnimationSpec else FollowHandAnimationSpec
    )

    // 分段滑动：非拖动时过渡到当前分数
    val sectionedSliderValue = remember {
        // Created once with the first fraction; later value changes reach it only through
        // transitionTo or the drag calls.
        SectionDragState(fraction)
    }
    // Keyed on fraction and steps. While a section drag is active, the drag owns the displayed
    // position, so external updates are not animated over it.
    LaunchedEffect(fraction, steps) {
        if (steps > 0 && !sectionedSliderValue.isDragging) {
            sectionedSliderValue.transitionTo(fraction, SectionTransitionAnimationSpec)
        }
    }

    // Any of the three press or drag sources makes the thumb grow.
    val thumbActive = motion.isPressed || isDragging || isPressed.value
    val sliderScale by animateFloatAsState(
        targetValue = if (thumbActive) ThumbPressedScale else 1f,
        animationSpec = if (thumbActive) ThumbEnlargeAnimationSpec else ThumbShrinkAnimationSpec
    )

    // 按下或拖动时轨道放大
    val trackEnlargeFraction by rememberTrackEnlargeFraction(motion.isPressed || isDragging)

    // 按压玻璃效果
    val glassPressed = material && motion.isPressed
    // Restarts when the press or the material flag changes. Turning material off resets the glass
    // instead of animating it, so no half-faded glass remains.
    LaunchedEffect(glassPressed, material) {
        if (material) {
            motion.animateGlass(glassPressed)
        } else {
            motion.resetGlass()
        }
    }

    // The shader is built only when material is on and the platform supports runtime shaders; a
    // null source turns the spotlight off, and currentShaderEnabled mirrors that.
    val spotLightSource = remember(material) {
        if (material && isRuntimeShaderSupported()) RuntimeShader(SpotLightShader.source) else null
    }

    val isDark = COUITheme.colorScheme.isDark

    // 槽点位置比例
    val tickFractions = remember(steps) { stepsToTickFractions(steps) }

    // 刻度线显示位置：keyPoints 参数优先，否则用槽点位置
    val effectiveKeyPointFractions = remember(keyPoints, tickFractions, valueRange, showKeyPoints) {
        // Tick marks to draw: explicit keyPoints converted to fractions if given, otherwise step
        // ticks when shown.
        computeKeyPointFractions(keyPoints, tickFractions, valueRange, showKeyPoints)
    }

    // 磁吸吸附目标点位
    val keyMagneticFractions = remember(keyPoints, tickFractions, valueRange) {
        // Snap targets do not depend on showKeyPoints, so magnetic snapping still works when marks
        // are hidden.
        computeAllKeyPointFractions(keyPoints, tickFractions, valueRange)
    }

    // Rebuilt only when its inputs change; rememberUpdatedState below hands the newest mapper to
    // long-lived gesture code.
    val fractionToValue = remember(valueRange, steps, tickFractions, keyMagneticFractions, magnetThreshold) {
        { f: Float ->
            resolveValueFromFraction(
                f, valueRange, steps, keyMagneticFractions, magnetThreshold
            )
        }
    }

    // Each state below is refreshed on every composition, so callbacks started earlier read
    // current values instead of captured ones.
    val currentValue = rememberUpdatedState(clamped)
    val currentValueRange = rememberUpdatedState(valueRange)
    val currentReverse = rememberUpdatedState(effectiveReverse)
    val currentFractionToValue = rememberUpdatedState(fractionToValue)
    val currentSteps = rememberUpdatedState(steps)
    val currentHapticEffect = rememberUpdatedState(hapticEffect)
    val currentStartFromMiddle = rememberUpdatedState(startFromMiddle)
    val currentShaderEnabled = rememberUpdatedState(spotLightSource != null)

    // Single entry point for reporting a value. It forwards the feedback tracker, haptics and the
    // latest callback and range to reportSliderValue, with fromDrag telling drag updates apart.
    val reportValue = { newValue: Float, fromDrag: Boolean ->
        reportSliderValue(
            feedback, haptic, onValueChangeState, currentValueRange, currentSteps, currentHapticEffect,
            newValue, fromDrag
        )
    }
    // Moves the section position by a pointer x during a stepped drag, using the current size,
    // direction and steps, and reports through reportValue.
    val dragSectionBy = { x: Float ->
        dragSection(
            sectionedSliderValue, scope, sliderWidthPx, currentHeightPx, currentReverse, currentSteps,
            currentValueRange, reportValue, x
        )
    }

    // 从中间起点拖动时的保持位置，NaN 表示未设置
    val middleHoldX = remember { mutableFloatStateOf(Float.NaN) }

    // Maps a pointer x to a value for continuous drags; it can return null, in which case the
    // callers report nothing.
    val resolveDragValue = { x: Float ->
        resolveSliderDragValue(
            sliderWidthPx, currentHeightPx, currentReverse, currentStartFromMiddle, currentSteps,
            currentFractionToValue, currentValue, currentValueRange, middleHoldX, x
        )
    }

    // Read during composition and passed by value to SliderHoverHandler.
    val layoutWidthPx = sliderWidthPx.intValue
    val trackHeightPx = currentHeightPx.value
    // translationX is read inside the layer block, so the glass translation updates the layer
    // without recomposing; applied before the caller's modifier, it moves the whole slider.
    val finalModifier = Modifier
        .graphicsLayer {
            translationX = glassState.translationX.value
        }
        .then(modifier)
        .heightIn(min = height * TrackEnlargeScale)
        .then(
            if (enabled) {
                Modifier
                    .onSizeChanged { updateSliderSize(glassState, sliderWidthPx, sliderHeightPx, it) }
                    .pointerInput(effectiveReverse, valueRange) {
                        // Restarted when direction or range changes; it gets the progress
                        // animation and isPressed so it can set the press flag.
                        with(SliderHoverHandler(trackHeightPx, layoutWidthPx, animatedProgress, valueRange, effectiveReverse, isPressed)) {
                            invoke()
                        }
                    }
                    .pointerInput(Unit) {
                        // Keyed on Unit, so this handler lives for the whole composition and reads
                        // everything through the state holders passed in.
                        SliderPointerHandler(
                            motion, glassState, scope, onValueChangeFinishedState, currentShaderEnabled,
                            reportValue, sliderWidthPx, currentHeightPx, currentReverse, currentFractionToValue,
                            currentSteps, onValueChangeState
                        ).invoke(this)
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
                                // For stepped sliders the start position is mapped through the cap
                                // insets and then mirrored when reversed. startDrag returns the
                                // section index for it from steps + 1 sections.
                                val visualFraction = horizontalVisualFraction(
                                    startPosition.x, sliderWidthPx.intValue, currentHeightPx.value
                                )
                                // With steps = 3 there are 4 sections. A start at a visual
                                // fraction of 0.55 on a forward slider falls in that range, and
                                // the index returned is reported as a value.
                                val index = sectionedSliderValue.startDrag(
                                    if (currentReverse.value) 1f - visualFraction else visualFraction,
                                    currentSteps.value + 1
                                )
                                // For a 0..100 range, steps 3 and index 2, sectionValue gives 50;
                                // the value is reported at once, so touching the track jumps the
                                // value before any movement.
                                reportValue(sectionValue(index, currentSteps.value, currentValueRange.value), true)
                            } else {
                                // Clears the middle hold point from the previous drag, so each
                                // continuous drag starts without a hold.
                                middleHoldX.floatValue = Float.NaN
                                // Continuous drags report the touch-down position directly; a null
                                // result leaves the value unchanged.
                                resolveDragValue(startPosition.x)?.let { onValueChangeState.value(it) }
                            }
                        },
                        onDragStopped = { velocity ->
                            isDragging = false
                            // 轨道两端圆角缩进后的可用长度
                            val capInset = currentHeightPx.value * TrackCapInsetRatio
                            val trackLength = sliderWidthPx.intValue - capInset * 2f
                            if (currentSteps.value > 0) {
                                // release settles the section drag in scope and returns the final
                                // index, which is reported and followed by the finished callback
                                // in the same call.
                                val index = sectionedSliderValue.release(currentSteps.value + 1, scope)
                                onValueChangeState.value(
                                    sectionValue(index, currentSteps.value, currentValueRange.value)
                                )
                                onValueChangeFinishedState.value?.invoke()
                            } else if (trackLength > 0f && abs(velocity) >= FlingMinVelocity) {
                                // A fast continuous release starts a fling, stored in
                                // motion.flingJob. For a 300 px box with a 24 px track, capInset
                                // is 16.8 px and trackLength is 266.4 px. The finished callback is
                                // not invoked here; it is left to sliderFling.
                                motion.flingJob = (
                                    scope.launch {
                                        sliderFling(
                                            motion, velocity, trackLength, currentValue, currentValueRange,
                                            currentReverse, scope, currentFractionToValue, onValueChangeState,
                                            currentStartFromMiddle, onValueChangeFinishedState
                                        )
                                    }
                                )
                            } else {
                                // Slow releases, or a track not yet measured, finish right away
                                // with no fling.
                                onValueChangeFinishedState.value?.invoke()
                            }
                        },
                    )
                    .indication(interactionSource, null)
            } else Modifier
        )
        .semantics {
            // Exposes the clamped value, range and steps for accessibility, and routes
            // set-progress requests to the latest callback.
            sliderSemantics(clamped, valueRange, steps, onValueChangeState)
        }

    // The track is a fixed-height child centred vertically inside the taller touch box.
    Box(modifier = finalModifier, contentAlignment = Alignment.CenterStart) {
        SliderTrack(
            colors.backgroundColor(enabled),
            colors.foregroundColor(enabled),
            colors.thumbColor(enabled),
            colors.thumbShadowColor(),
            colors.keyPointColor(enabled),
            colors.keyPointForegroundColor(enabled),
            {
                // Providers are lambdas, so SliderTrack reads them while drawing. In stepped mode
                // the section state's display fraction is lerped back into value units; otherwise
                // the spring-animated value is used.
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
    // Same preconditions as Slider: non-negative steps and a range with positive width.
    require(steps >= 0) { "steps should be >= 0" }
    require(valueRange.start < valueRange.endInclusive) {
        "valueRange start should be less than end"
    }

    val haptic = rememberCouiHaptic()
    val density = LocalDensity.current
    val onValueChangeState by rememberUpdatedState(onValueChange)
    val onValueChangeFinishedState by rememberUpdatedState(onValueChangeFinished)
    // Absolute pointer y in px. It is set at drag start and grown by each delta, so every update
    // maps the finger position rather than a sum of small value changes.
    var dragOffset by remember { mutableFloatStateOf(0f) }
    var isDragging by remember { mutableStateOf(false) }
    // True while the decay fling runs, so the value effect below snaps instead of starting its own
    // tween.
    var isFlinging by remember { mutableStateOf(false) }
    val feedbackState = remember { SeekBarFeedbackState() }
    val interactionSource = remember { MutableInteractionSource() }
    val scope = rememberCoroutineScope()

    // Measured height in px; it is 0 before layout, and pointerFraction guards the divisor with
    // coerceAtLeast(1f).
    var height by remember { mutableIntStateOf(0) }
    // Handle to the running fling, cancelled when a new press begins.
    var flingJob by remember { mutableStateOf<Job?>(null) }
    
    val rawValue = value
    val coercedValue = rawValue.coerceIn(valueRange.start, valueRange.endInclusive)

    // Animates in fraction space, starting at the first value's fraction, so there is no initial
    // animation.
    val animatedProgress = remember { Animatable(valueToFraction(coercedValue, valueRange)) }

    // Keyed on value and range. During a drag or fling the value is already under the finger, so
    // it snaps. Otherwise a moving jump of 0.3 lasts max(150, round(0.3 × 483)) = 150 ms, and a
    // jump of 0.8 lasts 386 ms.
    LaunchedEffect(coercedValue, valueRange) {
        val targetFraction = valueToFraction(coercedValue, valueRange)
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
    
    // 0..1 enlargement driven only by dragging; VerticalSliderTrack uses it to widen the track and
    // padding.
    val enlarge by animateFloatAsState(
        targetValue = if (isDragging) 1f else 0f, animationSpec = tween(
            VerticalEnlargeDuration,
            easing = COUIEaseEasing
        )
    )
    
    val tickFractions = remember(steps) {
        stepsToTickFractions(steps)
    }

    // Marks to draw, converted from keyPoints or taken from step ticks when shown.
    val keyPointFractions = remember(keyPoints, tickFractions, valueRange, showKeyPoints) {
        computeKeyPointFractions(keyPoints, tickFractions, valueRange, showKeyPoints)
    }
    // Snap targets, independent of showKeyPoints.
    val allKeyPointFractions = remember(keyPoints, tickFractions, valueRange) {
        computeAllKeyPointFractions(keyPoints, tickFractions, valueRange)
    }
    // With steps it snaps to the nearest section; otherwise it snaps magnetically to key points
    // within magnetThreshold.
    val fractionToValueFun: (Float) -> Float =
        remember(valueRange, steps, tickFractions, allKeyPointFractions, magnetThreshold) {
            { targetFraction: Float ->
                resolveValueFromFraction(
                    targetFraction, valueRange, steps, allKeyPointFractions, magnetThreshold
                )
            }
        }
    
    // Delegated states, read at call time inside the gesture lambdas so they always see current
    // arguments.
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
            // Tick count handed to the feedback tracker is steps + 1, or 0 for a continuous
            // slider.
            val tickCount = if (currentSteps > 0) currentSteps + 1 else 0
            // Feedback uses the reported value's fraction in the current range; a None effect
            // skips it entirely.
            feedbackState.perform(valueToFraction(newValue, currentValueRange), tickCount, true, currentHapticEffect, haptic)
        }
    }

    // Maps a vertical pointer position to a fraction of the usable track height
    val pointerFraction: (Float) -> Float = { offsetPx: Float ->
        val padding = with(density) { VerticalSliderDefaults.paddingVertical.toPx() }
        val fraction = ((offsetPx - padding) / (height - 2f * padding).coerceAtLeast(1f)).coerceIn(0f, 1f)
        if (currentReverse) {
            // Reversed: the top is fraction 0. Otherwise the result is flipped so the top is 1.
            // With a 20 px padding and a 300 px height, y = 80 gives 60 / 260 ≈ 0.23, returned as
            // 0.77 when not reversed.
            fraction
        } else {
            1f - fraction
        }
    }
    
    // The label is measured only when the text is non-empty, and re-measured only when text, style
    // or measurer change.
    val measurer = rememberTextMeasurer()
    val textStyle = COUITheme.textStyles.bodyXS.copy(
        color = textColor, fontWeight = FontWeight.Bold
    )
    val textResult = remember(text, textStyle, measurer) {
        text?.takeIf { it.isNotEmpty() }?.let { measurer.measure(it, textStyle) }
    }
    
    // Ensures a minimum width for the touch area.
    val rowModifier = modifier
        .widthIn(min = VerticalSliderDefaults.minWidth)
        .then(
            if (enabled) {
                Modifier
                    .onSizeChanged {
                        // Stores the measured height used by pointerFraction and by the fling's
                        // usable length.
                        height = it.height
                    }
                    .pointerInput(Unit) {
                        // A press cancels any running fling, so touching stops the motion. A tap
                        // sets the value under the finger and finishes at once.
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
                            // The accumulated absolute y is mapped, then passed through the
                            // snapping mapper before reporting.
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
                                // Fling runs in px. Each frame's offset change is divided by the
                                // usable length and added to the fraction. With 260 px usable, a
                                // frame moving 13 px shifts the fraction by 0.05.
                                flingJob = scope.launch {
                                    isFlinging = true
                                    try {
                                        // Starts from the current value, not from the last pointer
                                        // position, so the fling continues from what is shown.
                                        var fraction = valueToFraction(currentValue, currentValueRange)
                                        // Not reversed, a downward (positive) velocity must lower
                                        // the value because the top is the maximum, so the sign is
                                        // negative.
                                        val direction = if (currentReverse) 1f else -1f
                                        var lastOffset = 0f
                                        AnimationState(initialValue = 0f, initialVelocity = velocity)
                                            .animateDecay(exponentialDecay()) {
                                                val offset = this.value
                                                fraction = (fraction + (offset - lastOffset) / usable * direction)
                                                    .coerceIn(0f, 1f)
                                                lastOffset = offset
                                                onValueChangeState(currentFractionToValue(fraction))
                                                // Stops the decay once an end is reached, instead of
                                                // decaying on with the fraction pinned.
                                                if (fraction == 0f || fraction == 1f) {
                                                    cancelAnimation()
                                                }
                                            }
                                    } finally {
                                        // In finally, so a fling cancelled by a new press still
                                        // clears the flag and reports the finish.
                                        isFlinging = false
                                        onValueChangeFinishedState?.invoke()
                                    }
                                }
                            } else {
                                // Slow release or no usable length: finish with no fling.
                                onValueChangeFinishedState?.invoke()
                            }
                        })
                    .indication(interactionSource, null)
            } else {
                Modifier
            }
        )
        .semantics {
            // Reports the clamped value, range and steps to accessibility.
            progressBarRangeInfo = ProgressBarRangeInfo(coercedValue, valueRange, steps)
            setProgress { targetValue ->
                val newValue = targetValue.coerceIn(valueRange.start, valueRange.endInclusive)
                // Returns false when the request leaves the value unchanged, signalling that no
                // action was taken.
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
        // The track fills the box and reads progress and enlargement through providers, so the
        // Canvas redraws without recomposing.
        VerticalSliderTrack(
            backgroundColor = colors.backgroundColor(enabled),
            progressColor = colors.foregroundColor(enabled),
            keyPointColor = colors.keyPointColor(enabled),
            keyPointForegroundColor = colors.keyPointForegroundColor(enabled),
            fractionProvider = { animatedProgress.value },
            enlargeProvider = { enlarge },
            keyPointFractions = keyPointFractions,
            reverseDirection = reverseDirection,
            textLayout = textResult,
            modifier = Modifier.matchParentSize()
        )
    }
}

// region Sliders - Internal

/** 通知数值变化，并按步数与触感效果执行拖动反馈 */
private fun onVerticalSliderValueChange(
    feedbackState: SeekBarFeedbackState,
    onFeedback: (CouiHapticEffect) -> Unit,
    onValueChangeState: State<(Float) -> Unit>,
    valueRangeState: State<ClosedFloatingPointRange<Float>>,
    stepsState: State<Int>,
    hapticEffectState: State<SliderDefaults.SliderHapticEffect>,
    value: Float,
    isDragStart: Boolean,
) {
    // The callback runs first, then feedback is computed from the same value's fraction with steps
    // + 1 ticks, or 0 when continuous.
    onValueChangeState.value(value)
    feedbackState.perform(
        valueToFraction(value, valueRangeState.value),
        if (stepsState.value > 0) stepsState.value + 1 else 0,
        isDragStart,
        hapticEffectState.value,
        onFeedback
    )
}

/** 累加拖动偏移量，并把换算后的数值交给回调 */
private fun onVerticalSliderDrag(
    onValueChange: (Float, Boolean) -> Unit,
    scaleToUserValue: (Float) -> Float,
    rawOffsetState: MutableFloatState,
    valueTransformState: State<(Float) -> Float>,
    delta: Float,
) {
    // The offset is absolute, so each call maps the whole distance from the origin, not only this
    // delta.
    rawOffsetState.floatValue += delta
    // Offset goes through scaleToUserValue first and the current transform second, and is always
    // reported as a user change.
    onValueChange(valueTransformState.value(scaleToUserValue(rawOffsetState.floatValue)), true)
}

/**
 * Draws the vertical track on a Canvas. It shows a background bar, a clipped progress bar filled
 * from the bottom (or from the top when reversed), coloured key points, a thumb circle at the
 * progress edge, and an optional text label at the top.
 */
@Composable
private fun VerticalSliderTrack(
    backgroundColor: Color,
    progressColor: Color,
    keyPointColor: Color,
    keyPointForegroundColor: Color,
    fractionProvider: () -> Float,
    enlargeProvider: () -> Float,
    keyPointFractions: FloatArray,
    reverseDirection: Boolean,
    textLayout: TextLayoutResult?,
    modifier: Modifier = Modifier
) {
    Canvas(modifier) {
        // 0 at rest, 1 fully enlarged; the widths and padding below interpolate between their
        // resting and pressed values.
        val enlarge = enlargeProvider()
        val trackWidth = VerticalSliderDefaults.trackWidth.toPx()
        val trackEnlargedWidth = lerp(
            trackWidth,
            trackWidth * VerticalSliderDefaults.trackEnlargeScale,
            enlarge,
        )
        val progressEnlargedWidth = lerp(
            trackWidth,
            trackWidth * VerticalSliderDefaults.progressEnlargeScale,
            enlarge,
        )
        // The progress width at full enlargement, used whatever the enlarge value. It sets the
        // thumb radius and how far the progress rect reaches past the thumb centre.
        val trackProgressWidth = trackWidth * VerticalSliderDefaults.progressEnlargeScale
        // At enlarge = 1 the padding is the pressed padding plus half the enlarged width, so the
        // grown background's rounded top sits exactly at pressedPaddingVertical.
        val paddingVerticalPx = lerp(
            VerticalSliderDefaults.paddingVertical.toPx(),
            VerticalSliderDefaults.pressedPaddingVertical.toPx() + trackWidth / 2f * VerticalSliderDefaults.trackEnlargeScale,
            enlarge,
        )
        // Keeps the track height from going negative when the box is shorter than both paddings.
        val sliderHeight = size.height.coerceAtLeast(paddingVerticalPx * 2f)
        val trackHeight = sliderHeight - paddingVerticalPx * 2f
        val trackTop = paddingVerticalPx
        val trackBottom = trackTop + trackHeight
        val trackCenterX = size.width / 2f

        val fraction = fractionProvider().coerceIn(0f, 1f)
        // Not reversed, fraction 1 is at the top. A fraction of 0.25 with trackTop 20 and
        // trackHeight 200 gives 0.75 and a y of 170.
        val progressValue = if (!reverseDirection) 1f - fraction else fraction
        val progressY = trackTop + trackHeight * progressValue
        // Full rounding, so the ends are semicircles that extend half a width beyond trackTop and
        // trackBottom.
        val cornerRadius = CornerRadius(trackEnlargedWidth / 2f, trackEnlargedWidth / 2f)

        // 底轨
        drawRoundRect(
            color = backgroundColor,
            topLeft = Offset(trackCenterX - trackEnlargedWidth / 2f, trackTop - trackEnlargedWidth / 2f),
            size = Size(trackEnlargedWidth, trackHeight + trackEnlargedWidth),
            cornerRadius = cornerRadius
        )

        // The progress pill spans the whole track length; the rect drawn inside it decides how
        // much is filled.
        val progressCorner = CornerRadius(progressEnlargedWidth / 2f, progressEnlargedWidth / 2f)
        val progressTop = trackTop - progressEnlargedWidth / 2f
        val progressBottom = trackBottom + progressEnlargedWidth / 2f
        // Not reversed, the fill runs from just above the thumb down to the bottom cap; reversed,
        // it runs from the top cap to just below the thumb.
        val progressRectTop = if (!reverseDirection) progressY - trackProgressWidth / 2f else progressTop
        val progressRectBottom = if (!reverseDirection) progressBottom else progressY + trackProgressWidth / 2f

        // Clipping to the full progress pill keeps the fill's ends rounded like the track.
        val clipPath = Path().apply {
            addRoundRect(
                RoundRect(
                    left = trackCenterX - progressEnlargedWidth / 2f,
                    top = progressTop,
                    right = trackCenterX + progressEnlargedWidth / 2f,
                    bottom = progressBottom,
                    cornerRadius = progressCorner
                )
            )
        }

        clipPath(clipPath, ClipOp.Intersect) {
            // 进度轨
            drawRoundRect(
                color = progressColor,
                topLeft = Offset(
                    trackCenterX - progressEnlargedWidth / 2f,
                    progressRectTop
                ),
                size = Size(
                    progressEnlargedWidth,
                    (progressRectBottom - progressRectTop).coerceAtLeast(0f)
                ),
                cornerRadius = progressCorner
            )
        }

        // Key Point
        if (keyPointFractions.isNotEmpty()) {
            val keyRadius = SliderDefaults.KeyPointRadius.toPx()
            // Key points use the same flip as progress, so they line up with the thumb position
            // for equal fractions.
            keyPointFractions.forEach { pointFraction ->
                val keyPos = if (!reverseDirection) 1f - pointFraction else pointFraction
                val y = trackTop + trackHeight * keyPos
                val currentProgressY = progressY

                // A point is drawn in the foreground colour when it lies on the filled side of the
                // thumb: below it when not reversed, above it when reversed.
                val keyColor = if (
                    if (reverseDirection) y <= currentProgressY else y >= currentProgressY
                ) keyPointForegroundColor else keyPointColor

                drawCircle(
                    color = keyColor,
                    radius = keyRadius,
                    center = Offset(trackCenterX, y)
                )
            }
        }

        // 滑块拇指
        drawCircle(
            color = progressColor,
            radius = trackProgressWidth / 2f,
            center = Offset(trackCenterX, progressY)
        )

        // 绘制文字
        textLayout?.let {
            // Centred horizontally and placed at a fixed top margin, independent of the track
            // padding.
            val textX = (size.width - it.size.width) / 2f
            val textY = VerticalSliderDefaults.textMarginTop.toPx()
            drawText(
                textLayoutResult = it,
                topLeft = Offset(textX, textY)
            )
        }
    }
}

// endregion

// region Semantics

private fun Modifier.verticalSliderSemantics(
    value: Float,
    valueRange: ClosedFloatingPointRange<Float>,
    steps: Int,
    onValueChangeState: State<(Float) -> Unit>,
): Modifier = semantics {
    // Steps at or below zero are reported as 0.
    progressBarRangeInfo = ProgressBarRangeInfo(
        value,
        valueRange.start..valueRange.endInclusive,
        if (steps <= 0) 0 else steps
    )
    // Any request is clamped and forwarded, and true is returned even when the value is unchanged.
    setProgress { targetValue ->
        val coerced = targetValue.coerceIn(valueRange.start, valueRange.endInclusive)
        onValueChangeState.value(coerced)
        true
    }
}

// endregion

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
    // Same preconditions as Slider: non-negative steps and a range with positive width.
    require(steps >= 0) { "steps should be >= 0" }
    require(valueRange.start < valueRange.endInclusive) { "valueRange start should be less than end" }

    // Uses the platform haptic feedback; RangeSliderHapticState performs feedback through it.
    val haptic = LocalHapticFeedback.current
    // RTL alone sets the direction; this slider has no reverse parameter.
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val onValueChangeState = rememberUpdatedState(onValueChange)
    val onValueChangeFinishedState = rememberUpdatedState(onValueChangeFinished)

    // Pointer x of each thumb's drag; onRangeSliderDrag adds deltas to them and may copy one into
    // the other when a drag hands over between thumbs.
    val startDragOffsetState = remember { mutableFloatStateOf(0f) }
    val endDragOffsetState = remember { mutableFloatStateOf(0f) }
    val isHoveringStartThumb = remember { mutableStateOf(false) }
    val isHoveringEndThumb = remember { mutableStateOf(false) }
    val isDraggingStartState = remember { mutableStateOf(false) }
    val isDraggingEndState = remember { mutableStateOf(false) }
    // Derived, so readers only recompose when the combined flag flips, not when the drag changes
    // from one thumb to the other.
    val isDraggingState = remember {
        derivedStateOf { isDraggingStartState.value || isDraggingEndState.value }
    }
    val hapticState = remember { RangeSliderHapticState() }
    val interactionSource = remember { MutableInteractionSource() }
    // Tie-breaker for a touch that hits both thumbs: true picks the start thumb. onRangeSliderDrag
    // updates it on every delta.
    val lastDraggedIsStartState = remember { mutableStateOf(true) }
    val isPressedState = remember { mutableStateOf(false) }
    val trackWidthPxState = remember { mutableIntStateOf(0) }
    val density = LocalDensity.current
    // Track height in px as state, read by the drag handler when converting offsets.
    val heightPxState = androidx.compose.runtime.rememberUpdatedState(
        with(density) { height.roundToPx() }
    )
    // Local working copy of the range. It leads during a drag, so the thumbs keep moving even if
    // the caller does not feed values back at once.
    val currentStartState = remember { mutableFloatStateOf(value.start) }
    val currentEndState = remember { mutableFloatStateOf(value.endInclusive) }

    // While not dragging, follow the externally supplied value.
    if (!isDraggingState.value) {
        // Written during composition while no drag runs, so outside values always win between
        // gestures.
        currentStartState.floatValue = value.start
        currentEndState.floatValue = value.endInclusive
    }

    val clampedStartVal =
        currentStartState.floatValue.coerceIn(valueRange.start, valueRange.endInclusive)
    val clampedEndVal =
        currentEndState.floatValue.coerceIn(valueRange.start, valueRange.endInclusive)
    // One spec for both ends, so both move with the same feel.
    val animationSpec = if (isDraggingState.value) FollowHandAnimationSpec else ClickAnimationSpec
    val animatedStartFrac = animateFloatAsState(
        targetValue = clampedStartVal,
        animationSpec = animationSpec,
    )
    val animatedEndFrac = animateFloatAsState(
        targetValue = clampedEndVal,
        animationSpec = animationSpec,
    )
    // The shared press flag enlarges both thumbs together; dragging or hovering enlarges only the
    // thumb concerned.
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
    // The track grows on any press or drag.
    val trackEnlargeFraction = rememberTrackEnlargeFraction(
        isPressedState.value || isDraggingState.value
    )

    val stepFractions = remember(steps) { stepsToTickFractions(steps) }
    val keyPointFractions = remember(keyPoints, stepFractions, valueRange, showKeyPoints) {
        computeKeyPointFractions(keyPoints, stepFractions, valueRange, showKeyPoints)
    }
    val allKeyPointFractions = remember(keyPoints, stepFractions, valueRange) {
        computeAllKeyPointFractions(keyPoints, stepFractions, valueRange)
    }
    val positionValue: (Float) -> Float =
        remember(valueRange, steps, stepFractions, allKeyPointFractions, magnetThreshold) {
            { p: Float ->
                resolveValueFromFraction(p, valueRange, steps, allKeyPointFractions, magnetThreshold)
            }
        }

    // Read at composition and passed by value into the hover block below.
    val trackHeightPx = heightPxState.value
    val trackWidthPx = trackWidthPxState.intValue
    val minTouchSize = height * TrackEnlargeScale

    val interactionModifier = if (enabled) {
        Modifier
            .onSizeChanged { size ->
                trackWidthPxState.intValue = size.width
            }
            .pointerInput(isRtl, valueRange) {
                // Hover tracking gets the two hover flags that feed the per-thumb enlargement
                // above.
                awaitPointerEventScope {
                    rangeSliderHoverTracking(
                        trackHeightPx, trackWidthPx, animatedStartFrac, valueRange, animatedEndFrac, isRtl,
                        isHoveringStartThumb, isHoveringEndThumb
                    )
                }
            }
            .pointerInput(Unit) {
                // Only the press flag is used: set on touch-down, cleared on release or on a
                // cross-axis drag.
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
                    onRangeSliderDrag(
                        reverse = isRtl,
                        mapFunction = positionValue,
                        hapticState = hapticState,
                        value = valueRange,
                        effect = hapticEffect,
                        hapticFeedback = haptic,
                        keyPoints = allKeyPointFractions,
                        keyPointSet = keyPoints,
                        startDragging = isDraggingStartState,
                        isRangeChanging = lastDraggedIsStartState,
                        startOffset = startDragOffsetState,
                        trackWidth = trackWidthPxState,
                        trackHeight = heightPxState,
                        maxBound = currentEndState,
                        minBound = currentStartState,
                        endDragging = isDraggingEndState,
                        endOffset = endDragOffsetState,
                        onValueChange = onValueChangeState,
                        deltaX = delta,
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
                        // Hit means within capInsetPx of a thumb centre. For a 20 px track in a
                        // 300 px box, the inset is 14 px and the track 272 px. Ends at 0.2 and 0.6
                        // sit at x 68.4 and 177.2, so a touch at 75 hits only the start.
                        startHit && !endHit -> {
                            isDraggingStartState.value = true
                            startDragOffsetState.floatValue = touchX
                            // The haptic tracker starts from the thumb's clamped value, so
                            // feedback counts key points crossed from here.
                            hapticState.resetStart(clampedStartVal)
                        }
                        !startHit && endHit -> {
                            isDraggingEndState.value = true
                            endDragOffsetState.floatValue = touchX
                            hapticState.resetEnd(clampedEndVal)
                        }
                        // Both thumbs are hit when they are within twice the inset of each other,
                        // for example when coincident; the thumb dragged last is picked, so a
                        // stacked pair can be pulled apart again the same way.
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
                            // A touch off both thumbs drags the nearer one; an exact tie picks the
                            // start.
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
        // Disabled sliders get no size tracking, pointer, hover or drag handling.
        Modifier
    }

    // The description is the clamped start and end joined by a hyphen.
    val touchTargetModifier = modifier
        .heightIn(min = minTouchSize)
        .then(interactionModifier)
        .semantics { stateDescription = "$clampedStartVal-$clampedEndVal" }

    Box(
        modifier = touchTargetModifier,
        contentAlignment = Alignment.CenterStart,
    ) {
        // Values and scales are passed as property references, so the Canvas reads them at draw
        // time.
        RangeSliderTrack(
            backgroundColor = colors.backgroundColor(enabled),
            foregroundColor = colors.foregroundColor(enabled),
            thumbColor = colors.thumbColor(enabled),
            thumbShadowColor = colors.thumbShadowColor(),
            keyPointColor = colors.keyPointColor(enabled),
            keyPointForegroundColor = colors.keyPointForegroundColor(enabled),
            valueStartProvider = animatedStartFrac::value,
            valueEndProvider = animatedEndFrac::value,
            startThumbScaleProvider = startThumbScale::value,
            endThumbScaleProvider = endThumbScale::value,
            valueRange = valueRange,
            trackGrowProvider = trackEnlargeFraction::value,
            enabled = enabled,
            showKeyPoints = showKeyPoints,
            stepFractions = keyPointFractions,
            isRtl = isRtl,
            modifier = Modifier.fillMaxWidth().height(height),
        )
    }
}

/**
 * 读取起点手柄的偏移量。
 */
private fun startOffsetOf(state: MutableFloatState): Float {
    // Plain reads and writes of the range drag states, kept as named accessors for
    // onRangeSliderDrag.
    return state.floatValue
}

/**
 * 读取终点手柄的偏移量。
 */
private fun endOffsetOf(state: MutableFloatState): Float {
    return state.floatValue
}

/**
 * 是否正在拖动起点手柄。
 */
private fun isStartDragging(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * 标记是否正在拖动起点手柄。
 */
private fun setStartDragging(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * 是否正在拖动终点手柄。
 */
private fun isEndDragging(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * 标记是否正在拖动终点手柄。
 */
private fun setEndDragging(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * 是否按下了起点手柄。
 */
internal fun isStartPressed(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * 标记是否按下了起点手柄。
 */
internal fun setStartPressed(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * 是否按下了终点手柄。
 */
internal fun isEndPressed(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * 标记是否按下了终点手柄。
 */
internal fun setEndPressed(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * 最近一次拖动的是否为起点手柄。
 */
private fun isRangeChanging(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * 记录最近一次拖动的是否为起点手柄。
 */
private fun setRangeChanging(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * 读取轨道宽度。
 */
private fun trackWidthOf(state: MutableIntState): Int {
    return state.intValue
}

private fun isStartChanged(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setStartChanged(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * 读取当前范围的起始值。
 */
private fun minBoundOf(state: MutableFloatState): Float {
    return state.floatValue
}

/**
 * 读取当前范围的结束值。
 */
private fun maxBoundOf(state: MutableFloatState): Float {
    return state.floatValue
}

/**
 * Applies one horizontal drag delta to whichever thumb is active. It moves that thumb's offset,
 * maps it through the cap insets, the RTL flip and mapFunction, clamps it against the other end,
 * and reports the new range. When both ends are equal and the finger keeps pushing outward, the
 * drag is handed to the other thumb so the range can open in that direction.
 */
private fun onRangeSliderDrag(
    reverse: Boolean,
    mapFunction: (Float) -> Number,
    hapticState: RangeSliderHapticState,
    value: ClosedFloatingPointRange<Float>,
    effect: SliderDefaults.SliderHapticEffect,
    hapticFeedback: HapticFeedback,
    keyPoints: FloatArray,
    keyPointSet: List<Float>?,
    startDragging: MutableState<Boolean>,
    isRangeChanging: MutableState<Boolean>,
    startOffset: MutableFloatState,
    trackWidth: MutableIntState,
    trackHeight: State<Int>,
    maxBound: MutableFloatState,
    minBound: MutableFloatState,
    endDragging: MutableState<Boolean>,
    endOffset: MutableFloatState,
    onValueChange: State<(ClosedFloatingPointRange<Float>) -> Unit>,
    deltaX: Float
) {
    // Only one of the two drag flags is expected true at a time; if neither is set the delta is
    // ignored.
    if (isStartDragging(startDragging)) {
        // Records the start thumb as last dragged, for the tie-break in onDragStarted.
        setRangeChanging(isRangeChanging, true)

        // 计算新的起始偏移量
        val newStartOffset = startOffsetOf(startOffset) + deltaX
        // The candidate start may not pass the current end, so pushing right past a stationary end
        // pins it there.
        val targetStartValue = mapFunction(
            horizontalVisualFraction(
                newStartOffset, trackWidthOf(trackWidth), trackHeightOf(trackHeight)
            ).let { if (reverse) 1 - it else it }
        ).toFloat().coerceAtMost(maxBoundOf(maxBound))
        // "Away" means toward larger values: rightward in LTR, leftward when reversed for RTL.
        val isMovingAwayFromStart = if (reverse) deltaX < 0 else deltaX > 0

        // 判断起始点是否到达右边界，并且偏移量是背离偏移量行为，
        // 并且起点与终点未分离，保证仅边界分离行为触发背离分离
        if ((targetStartValue >= maxBoundOf(maxBound)) && (isMovingAwayFromStart) && (minBoundOf(
                minBound
            ) == maxBoundOf(maxBound))
        ) {
            // === 分离起点手柄 ===
            setStartDragging(startDragging, false)
            // Handover: the same gesture continues as an end drag from the start thumb's position.
            // With both ends at 0.5 and the finger pushing right, the end moves on while the start
            // stays at 0.5.
            setEndDragging(endDragging, true)
            setEndOffset(endOffset, newStartOffset)

            // 继承起点触力点状态
            hapticState.resetEnd(maxBoundOf(maxBound))
            // The end tracker takes over the start tracker's key-point state, so a point already
            // signalled is not signalled again after the handover.
            hapticState.inheritEndKeyPoint()

            // 触发值变化
            val endVal =
                (mapFunction(
                    horizontalVisualFraction(
                        endOffsetOf(endOffset), trackWidthOf(trackWidth), trackHeightOf(trackHeight)
                    ).let { if (reverse) 1 - it else it }).toFloat()).coerceAtLeast(minBoundOf(minBound))
            // The end value comes from the carried-over offset, mapped and kept at or above the
            // start.
            setMaxBound(maxBound, endVal)

            // The current callback is fetched and called with the reopened range.
            onRangeSliderOnChangeOf(onValueChange)(minBoundOf(minBound)..endVal)

            // 继承后进行一次触力反馈检查
            hapticState.handleEndHapticFeedback(
                endValue = endVal,
                valueRange = value,
                sliderHapticEffect = effect,
                hapticFeedback = hapticFeedback,
                keyPoints = keyPoints,
                shouldPerformHaptics = keyPointSet != null,
            )
        } else {
            // === 拖动起点手柄 (Normal Drag) ===
            setStartOffset(startOffset, newStartOffset)
            // Normal move: both the offset and the local start follow the finger.
            setMinBound(minBound, targetStartValue)

            onRangeSliderOnChangeOf(onValueChange)(targetStartValue..maxBoundOf(maxBound))

            // The haptics flag is true only when the caller passed keyPoints.
            hapticState.handleStartHapticFeedback(
                startValue = targetStartValue,
                valueRange = value,
                sliderHapticEffect = effect,
                hapticFeedback = hapticFeedback,
                keyPoints = keyPoints,
                shouldPerformHaptics = keyPointSet != null,
            )
        }
    } else if (isEndDragging(endDragging)) {
        // 处理终点偏移量
        setRangeChanging(isRangeChanging, false)

        // Mirror of the start branch: the end thumb may not go below the start, and it hands over
        // to the start thumb when both meet and the finger keeps pushing toward smaller values.
        val newEndOffset = endOffsetOf(endOffset) + deltaX
        val targetEndValue = mapFunction(
            horizontalVisualFraction(
                newEndOffset, trackWidthOf(trackWidth), trackHeightOf(trackHeight)
            ).let { if (reverse) 1 - it else it }
        ).toFloat().coerceAtLeast(minBoundOf(minBound))
        // 判断偏移量是否是背离边界行为
        val isMovingAwayFromEnd = if (reverse) deltaX > 0 else deltaX < 0

        // 判断终点是否到达左边界，并且偏移量是背离边界行为，
        // 并且起点与终点未分离，保证仅边界分离行为触发背离分离
        if ((targetEndValue <= minBoundOf(minBound)) && (isMovingAwayFromEnd) && (minBoundOf(
                minBound
            ) == maxBoundOf(maxBound))
        ) {
            // === 分离终点手柄 ===
            setEndDragging(endDragging, false)
            // Handover to the start thumb, continuing from the end thumb's current pointer
            // position.
            setStartDragging(startDragging, true)
            setStartOffset(startOffset, newEndOffset)

            // 继承终点触力点状态
            hapticState.resetStart(minBoundOf(minBound))
            // The start tracker inherits key-point state from the end tracker.
            hapticState.inheritStartKeyPoint()

            // 触发值变化
            val startVal =
                mapFunction(
                    horizontalVisualFraction(
                        startOffsetOf(startOffset), trackWidthOf(trackWidth), trackHeightOf(trackHeight)
                    ).let { if (reverse) 1 - it else it }).toFloat().coerceAtMost(maxBoundOf(maxBound))
            // The start value is derived from the carried-over offset and kept at or below the
            // end.
            setMinBound(minBound, startVal)
            onRangeSliderOnChangeOf(onValueChange)(startVal..maxBoundOf(maxBound))

            // 继承后进行一次触力反馈检查
            hapticState.handleStartHapticFeedback(
                startValue = startVal,
                valueRange = value,
                sliderHapticEffect = effect,
                hapticFeedback = hapticFeedback,
                keyPoints = keyPoints,
                shouldPerformHaptics = keyPointSet != null,
            )
        } else {
            // === 拖动终点手柄 (Normal Drag) ===
            setEndOffset(endOffset, newEndOffset)
            // Normal end move: offset and local end follow the finger.
            setMaxBound(maxBound, targetEndValue)

            onRangeSliderOnChangeOf(onValueChange)(minBoundOf(minBound)..targetEndValue)

            // Same haptics rule as the start branch: only with explicit keyPoints.
            hapticState.handleEndHapticFeedback(
                endValue = targetEndValue,
                valueRange = value,
                sliderHapticEffect = effect,
                hapticFeedback = hapticFeedback,
                keyPoints = keyPoints,
                shouldPerformHaptics = keyPointSet != null,
            )
        }
    }
}

/**
 * Renders the range-mode track — a lengthened background plus a filled segment between the start
 * and end thumbs — together with optional key points at each step and both thumbs (each with its
 * own scale).
 */
@Composable
private fun RangeSliderTrack(
    backgroundColor: Color,
    foregroundColor: Color,
    thumbColor: Color,
    thumbShadowColor: Color,
    keyPointColor: Color,
    keyPointForegroundColor: Color,
    valueStartProvider: () -> Float,
    valueEndProvider: () -> Float,
    startThumbScaleProvider: () -> Float,
    endThumbScaleProvider: () -> Float,
    valueRange: ClosedFloatingPointRange<Float>,
    trackGrowProvider: () -> Float,
    enabled: Boolean,
    showKeyPoints: Boolean,
    stepFractions: FloatArray,
    isRtl: Boolean,
    modifier: Modifier = Modifier,
) {
    // Read during composition, then applied to every rounded rect drawn below.
    val isSquircle = isSquircleEnabled()

    Canvas(modifier) {
        val widthPx = size.width
        val heightPx = size.height

        val startValue = valueStartProvider()
        val endValue = valueEndProvider()
        val startScale = startThumbScaleProvider()
        val endScale = endThumbScaleProvider()
        // Fractions are computed from the animated values and are not clamped here.
        val startFraction = (startValue - valueRange.start) /
            (valueRange.endInclusive - valueRange.start)
        val endFraction = (endValue - valueRange.start) /
            (valueRange.endInclusive - valueRange.start)
        val trackGrow = trackGrowProvider()
        // Only the background grows; the filled segment and the thumbs keep the resting height.
        val lengthenedHeight = lerp(heightPx, heightPx * TrackEnlargeScale, trackGrow)

        // Thumb positions, inset inside the (lengthened) track ends.
        val inset = heightPx * TrackCapInsetRatio
        // Thumb travel is the width minus a cap inset at each end, never negative. At 300 px wide
        // and 20 px high, it is 272 px starting at x = 14.
        val drawable = (widthPx - inset * 2).coerceAtLeast(0f)
        val startFrac = if (isRtl) 1f - startFraction else startFraction
        val endFrac = if (isRtl) 1f - endFraction else endFraction
        // With RTL, fractions are mirrored so the range start sits on the right.
        val startX = inset + startFrac * drawable
        val endX = inset + endFrac * drawable

        val trackPx = heightPx
        val lengthenedPx = lengthenedHeight
        val trackCenterY = heightPx / 2f

        // Background (lengthened) track.
        drawSquircleRect(
            color = backgroundColor,
            cornerRadius = lengthenedPx / 2f,
            topLeft = Offset(
                inset - lengthenedPx / 2f,
                trackCenterY - lengthenedPx / 2f,
            ),
            size = Size(drawable + lengthenedPx, lengthenedPx),
            COUIRoundCorner.UnspecifiedWeight,
            squircleEnabled = isSquircle,
        )

        // Filled segment between the two thumbs.
        val segmentStart = min(startX, endX)
        // Ordered with min and max, so a segment still draws if the animated ends cross.
        val segmentEnd = max(startX, endX)
        // The fill reaches half a track height past each thumb, giving rounded caps centred on the
        // thumbs.
        drawSquircleRect(
            color = foregroundColor,
            cornerRadius = trackPx / 2f,
            topLeft = Offset(segmentStart - trackPx / 2f, trackCenterY - trackPx / 2f),
            size = Size(segmentEnd - segmentStart + trackPx, trackPx),
            COUIRoundCorner.UnspecifiedWeight,
            squircleEnabled = isSquircle,
        )

        // Key points at each step; those inside the filled segment use the foreground color.
        if (showKeyPoints && stepFractions.isNotEmpty()) {
            val keyRadiusPx = SliderDefaults.KeyPointRadius.toPx()
            stepFractions.forEach { fraction ->
                val frac = if (isRtl) 1f - fraction else fraction
                val x = inset + frac * drawable
                // Points inside the filled span, ends included, use the foreground colour.
                val color = if (x in segmentStart..segmentEnd) {
                    keyPointForegroundColor
                } else {
                    keyPointColor
                }
                drawCircle(
                    color = color,
                    radius = keyRadiusPx,
                    center = Offset(x, trackCenterY),
                )
            }
        }

        // Start thumb (at startValue).
        drawThumbWithShadow(
            Offset(startX, trackCenterY),
            trackPx * ThumbRadiusRatio * startScale,
            thumbColor,
            thumbShadowColor,
            enabled,
        )
        // End thumb (at endValue).
        drawThumbWithShadow(
            Offset(endX, trackCenterY),
            trackPx * ThumbRadiusRatio * endScale,
            thumbColor,
            thumbShadowColor,
            enabled,
        )
    }
}

/**
 * Discriminates a stationary press from a drag.
 *
 * [onPress] fires immediately on touch-down with the down position and time. [onMove] streams
 * every intermediate position. A drag past touch slop across the slider's [orientation] ends the
 * gesture at once with [onRelease] called with null. Otherwise [onRelease] fires when the pointer
 * goes up, with the up position if the pointer never moved past touch slop, or with null if it
 * did or the pointer was lost.
 */
suspend fun PointerInputScope.detectSliderPress(
    orientation: Orientation,
    onPress: (Offset, Long) -> Unit,
    onMove: (Offset, Long) -> Unit,
    onRelease: (Offset?) -> Unit,
) {
    awaitEachGesture {
        // Down events already consumed by other handlers still count, so a press is seen even when
        // a drag handler takes the same pointer.
        val down = awaitFirstDown(requireUnconsumed = false)
        onPress(down.position, down.uptimeMillis)
        var releasePosition: Offset? = null
        var isPress = true
        while (true) {
            val event = awaitPointerEvent()
            // If the tracked pointer drops out of the event, the loop ends and onRelease receives
            // null.
            val change = event.changes.firstOrNull { it.id == down.id } ?: break
            if (change.changedToUpIgnoreConsumed()) {
                // The up position is kept only if the gesture never passed touch slop.
                if (isPress) releasePosition = change.position
                break
            }
            onMove(change.position, change.uptimeMillis)
            if (isPress) {
                val delta = change.position - down.position
                // Slop is measured from the down position, not between events, so slow creep is
                // caught too.
                if (delta.getDistance() > viewConfiguration.touchSlop) {
                    val crossAxisDrag = if (orientation == Orientation.Horizontal) {
                        abs(delta.y) > abs(delta.x)
                    } else {
                        abs(delta.x) > abs(delta.y)
                    }
                    // Movement mostly across the slider axis ends the gesture at once, with null.
                    if (crossAxisDrag) {
                        onRelease(null)
                        return@awaitEachGesture
                    }
                    // Movement along the axis past slop turns the press into a drag, but moves are
                    // still streamed until up.
                    isPress = false
                }
            }
        }
        onRelease(releasePosition)
    }
}

/**
 * Flings along a track of [trackLength] px with a decay animation, starting from [startFraction]
 * (mirrored when [reverseDirection]) and reporting each frame's fraction and velocity to [onStep].
 */
suspend fun flingSliderTrack(
    startFraction: Float,
    velocity: Float,
    trackLength: Float,
    reverseDirection: Boolean,
    onStep: (Float, Float) -> Unit,
) {
    // The fling runs in the mirrored space when reversed, and the fractions sent to onStep stay in
    // that space.
    val start = if (reverseDirection) 1f - startFraction else startFraction
    // The animation works in px along the track, so the velocity passed in is treated as px/s.
    val animatable = Animatable(start * trackLength)
    // Bounds stop the decay at either end instead of letting it overshoot the track.
    animatable.updateBounds(0f, trackLength)
    animatable.animateDecay(velocity, FlingDecayAnimationSpec) {
        // Each frame's px position is divided back into a 0..1 fraction and sent with the current
        // velocity.
        onStep(value / trackLength, this.velocity)
    }
}

// region -----------------------------------------------------------------------------------------
// Track enlarge visual state
// endregion

@Composable
private fun rememberTrackEnlargeFraction(enlarged: Boolean): androidx.compose.runtime.State<Float> {
    // The state holder is tied to this scope. Each change of the flag calls update, and callers
    // read the fraction as Compose state.
    val scope = rememberCoroutineScope()
    val state =
        remember(scope) { TrackEnlargeState(scope) }
    LaunchedEffect(enlarged) { state.update(enlarged) }
    return state.fraction.asState()
}

// region -----------------------------------------------------------------------------------------
// Internal helpers
// endregion

/** Returns the value of section [index] (0-based) at normalized layout position [index]/(steps+1). */
internal fun sectionValue(index: Int, steps: Int, valueRange: ClosedFloatingPointRange<Float>): Float {
    // steps + 1 sections, with the index clamped to 0..sections and the maths in Double. For
    // 0..100, steps 3 and index 2, the value is 0 + 100 × 2 / 4 = 50.
    val sections = steps + 1
    val start = valueRange.start.toDouble()
    return (start + (valueRange.endInclusive - start) *
            index.coerceIn(0, sections) / sections).toFloat()
}

/**
 * Returns evenly-spaced normalized tick fractions for a slider with [steps] intermediate positions.
 * Empty when [steps] is zero (continuous slider).
 */
private fun stepsToTickFractions(steps: Int): FloatArray = when {
    // steps + 2 entries, including both ends. Steps of 3 give 0, 0.25, 0.5, 0.75 and 1.
    steps == 0 -> FloatArray(0)
    else -> FloatArray(steps + 2) { it / (steps + 1).toFloat() }
}

/**
 * Resolves a value from a normalized touch [fraction]:
 * - [steps] > 0: snaps to the nearest discrete position.
 * - Otherwise, with [allKeyPointFractions] non-empty: magnetic snap within
 *   [magnetThreshold] of the nearest keypoint fraction.
 * - Otherwise: plain linear interpolation over [valueRange].
 */
private fun resolveValueFromFraction(
    fraction: Float,
    valueRange: ClosedFloatingPointRange<Float>,
    steps: Int,
    allKeyPointFractions: FloatArray,
    magnetThreshold: Float,
): Float {
    // Clamped first, so an out-of-track touch resolves to the nearest end.
    val f = fraction.coerceIn(0f, 1f)
    return when {
        steps > 0 -> {
            val sections = steps + 1
            // With steps 3, a fraction of 0.6 gives 2.4, which rounds to 2 and so to half the
            // range; 0.63 gives 2.52, which rounds to 3.
            val newIndex = (f * sections).roundToInt().coerceIn(0, sections)
            val start = valueRange.start.toDouble()
            (start + (valueRange.endInclusive - start) *
                    newIndex / sections).toFloat()
        }

        // Step fractions exist only when steps > 0, which the branch above takes, so this branch
        // is reached only with explicit keyPoints.
        allKeyPointFractions.isNotEmpty() -> {
            var nearestFraction = allKeyPointFractions[0]
            var minDist = abs(nearestFraction - f)
            // Strict less-than keeps the first point on a tie.
            for (i in 1 until allKeyPointFractions.size) {
                val dist = abs(allKeyPointFractions[i] - f)
                if (dist < minDist) {
                    minDist = dist
                    nearestFraction = allKeyPointFractions[i]
                }
            }
            // Within the threshold, the value is the key point's exact value. With a point at 0.5
            // and a threshold of 0.02, a fraction of 0.515 snaps to 0.5 while 0.53 stays at 0.53.
            if (minDist < magnetThreshold) lerp(valueRange.start, valueRange.endInclusive, nearestFraction)
            else lerp(valueRange.start, valueRange.endInclusive, f)
        }

        else -> lerp(valueRange.start, valueRange.endInclusive, f)
    }
}

// region -----------------------------------------------------------------------------------------
// Glitter animation
// endregion

/**
 * Glitter alpha at time [x]:
 * - Returns 0 for x ≤ 0
 * - Otherwise rises exponentially toward 1, reaching 84/85 at x = 360
 */
fun sliderGlitterAlpha(x: Float): Float {
    // Clamping covers rounding error at the top end.
    if (x <= 0f) return 0f
    // With a rate of ln(85)/360, x = 180 gives 1 − 1/√85 ≈ 0.89.
    return (1f - exp(-ln(85.0).toFloat() / 360f * x))
        .coerceIn(0f, 1f)
}

/** Cumulative gaussian via the Abramowitz–Stegun erf approximation. */
private fun gaussianCdf(x: Float): Float {
    // The approximation works on non-negative input, so the sign is restored after.
    val z = abs(x) / sqrt(2.0).toFloat()
    val t = 1f / (1f + 0.3275911f * z)
    val poly = ((((1.0614054f * t + -1.4531521f) * t + 1.4214138f) * t + -0.28449672f) * t + 0.2548296f) * t
    val erf = 1f - poly * exp(-z * z)
    // Φ(x) = (1 + erf(x/√2)) / 2, with erf(−z) = −erf(z) used for negative x.
    return if (x >= 0f) (erf + 1f) * 0.5f else (1f - erf) * 0.5f
}

/** Alpha of the rim line at [inset]: a band of half-width [GlassRimHalfStroke] blurred by [GlassRimSigma]. */
fun sliderGlassRimAlpha(inset: Float): Float =
    (gaussianCdf((GlassRimHalfStroke - inset) / GlassRimSigma) -
            gaussianCdf((-GlassRimHalfStroke - inset) / GlassRimSigma)).coerceIn(0f, 1f)

/**
 * Draws the thumb as a circle of [thumbColor]; when [shadowEnabled], a radial [shadowColor] shadow
 * fading out past the thumb's edge is drawn beneath it, shifted down by [ThumbShadowOffsetY].
 */
fun DrawScope.drawThumbWithShadow(
    center: Offset,
    radius: Float,
    thumbColor: Color,
    shadowColor: Color,
    shadowEnabled: Boolean,
) {
    // No shadow is drawn for a zero-size thumb or when it is switched off.
    if (shadowEnabled && radius > 0f) {
        // The shadow is solid up to the thumb radius and then fades to transparent. With a 9 px
        // thumb and an 8 px extra radius, it stays solid to 9/17 ≈ 0.53 of its radius.
        val shadowRadius = radius + ThumbShadowRadius.toPx()
        val shadowCenter = Offset(center.x, center.y + ThumbShadowOffsetY.toPx())
        drawCircle(
            brush = Brush.radialGradient(
                0f to shadowColor,
                (radius / shadowRadius) to shadowColor,
                1f to shadowColor.copy(alpha = 0f),
                center = shadowCenter,
                radius = shadowRadius,
            ),
            radius = shadowRadius,
            center = shadowCenter,
        )
    }
    // Drawn after the shadow so the thumb covers it.
    drawCircle(color = thumbColor, radius = radius, center = center)
}

/**
 * Draws the glass thumb: gradient, fill and rim in a layer faded by [textureAlpha], then a white
 * overlay at [solidAlpha].
 */
internal fun DrawScope.drawGlassThumb(center: Offset, radius: Float, textureAlpha: Float, solidAlpha: Float) {
    // A zero or negative radius would give an empty layer bounds and a degenerate gradient.
    if (radius <= 0f) return
    // The gradient, fill and rim are drawn into one offscreen layer whose paint alpha is
    // textureAlpha, so they fade together instead of each blending separately.
    drawIntoCanvas { canvas ->
        canvas.saveLayer(
            Rect(center = center, radius = radius),
            Paint().apply { alpha = textureAlpha.coerceIn(0f, 1f) },
        )
        drawCircle(
            brush = Brush.verticalGradient(
                0f to GlassGradientTop,
                0.8f to GlassGradientBottom,
                1f to GlassGradientBottom,
                startY = center.y - radius,
                endY = center.y + radius,
            ),
            radius = radius,
            center = center,
        )
        drawCircle(color = GlassFill, radius = radius, center = center)
        drawCircle(brush = glassRimBrush(center, radius), radius = radius, center = center)
        // Closes the layer opened by saveLayer; the white overlay below falls outside it and is
        // not faded by textureAlpha.
        drawContext.canvas.restore()
    }
    // The solid overlay is skipped entirely when its alpha is zero.
    if (solidAlpha > 0f) {
        drawCircle(
            color = Color.White,
            radius = radius,
            center = center,
            alpha = solidAlpha.coerceIn(0f, 1f),
        )
    }
}

/** Radial white gradient that fades the glass rim in from the edge. */
private fun glassRimBrush(center: Offset, radius: Float): Brush {
    // Stops begin where the blurred rim first reaches. For a 30 px radius, the reach is 5 + 3 ×
    // 3.387 ≈ 15.16 px, so stops run from about 14.84 px out to 30 px.
    val start = (radius - GlassRimReach).coerceAtLeast(0f)
    val stops = ArrayList<Pair<Float, Color>>(10)
    // A stop at the centre holds the alpha found deepest inside, so the interior does not take the
    // colour of the first ring stop.
    if (start > 0f) stops.add(0f to Color.White.copy(alpha = sliderGlassRimAlpha(radius)))
    for (i in 0..8) {
        // Nine evenly spaced radii from start to the edge; each one's alpha depends on its
        // distance in from the edge.
        val r = start + (radius - start) * i / 8f
        val alpha = sliderGlassRimAlpha(radius - r)
        stops.add(r / radius to Color.White.copy(alpha = alpha))
    }
    return Brush.radialGradient(*stops.toTypedArray(), center = center, radius = radius)
}

/**
 * Inverse of the thumb layout. For a 300 px box with a 20 px track, the inset is 14 px and the
 * effective width 272 px, so x = 150 gives 0.5. An unmeasured box gives 0 instead of dividing by
 * zero.
 */
internal fun horizontalVisualFraction(offsetX: Float, sizeWidth: Int, sizeHeight: Int): Float {
    val inset = sizeHeight * TrackCapInsetRatio
    val effective = (sizeWidth - 2f * inset).coerceAtLeast(0f)
    if (effective == 0f) return 0f
    return ((offsetX - inset) / effective).coerceIn(0f, 1f)
}

/**
 * Same mapping along y, with the inset taken from the width.
 */
private fun verticalVisualFraction(offsetY: Float, sizeHeight: Int, sizeWidth: Int): Float {
    val inset = sizeWidth * TrackCapInsetRatio
    val effective = (sizeHeight - 2f * inset).coerceAtLeast(0f)
    if (effective == 0f) return 0f
    return ((offsetY - inset) / effective).coerceIn(0f, 1f)
}

/** Value → fraction, clamped to [0, 1]. */
internal fun valueToFraction(value: Float, valueRange: ClosedFloatingPointRange<Float>): Float {
    // Relies on the range having positive width, which the sliders' preconditions enforce.
    return ((value - valueRange.start) / (valueRange.endInclusive - valueRange.start)).coerceIn(0f, 1f)
}

/**
 * Converts each key point to a fraction of the range, clamping points outside it to 0 or 1.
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
    // Explicit keyPoints win even when showKeyPoints is false; step ticks are returned only when
    // shown.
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
    // Ignores showKeyPoints, so the snap targets stay the same whether marks are drawn or not.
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
    // Plain state writes and reads; reading .value inside composition or drawing registers the
    // reader for updates.
    state.floatValue = value
}

private fun setIntState(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setSecondIntState(state: MutableIntState, value: Int) {
    state.intValue = value
}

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
    // Returns whatever callback the state holds at call time.
    return state.value
}

/** Latest finish callback. */
internal fun verticalCurrentOnValueChangeFinished(state: State<() -> Unit>): () -> Unit {
    return state.value
}

/**
 * Plain setters and getters for vertical slider states, matching the horizontal ones above.
 */
private fun setVerticalFloatState(state: MutableFloatState, value: Float) {
    state.floatValue = value
}

private fun setVerticalIntState(state: MutableIntState, value: Int) {
    state.intValue = value
}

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

private fun rangeCurrentOnValueChangeFinished(state: State<() -> Unit>): () -> Unit = state.value

/**
 * Plain range slider state accessors.
 */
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
