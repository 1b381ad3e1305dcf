/*
 * Renders a horizontal Compose progress slider and turns touch into value changes. The track grows
 * taller while it is touched, and the slider can also show a thumb, loading sweeps and a conic
 * light overlay. IntentSlider clamps the incoming value and keeps per-instance state in
 * IntentSliderState. Drags, flings and accessibility actions become onValueChange calls, and
 * report stores an animation spec that the value collector uses when the new value returns through
 * composition. resolveIntentVisualState picks a drawing mode. IntentSliderTrack then layers,
 * inside a rounded clip, the background, the buffer or loading runner, the fill, the conic
 * gradient and the thumb, followed by a runtime-shader light. The helpers at the end convert
 * between values, 0..1 fractions and pixel positions, taking RTL and horizontal padding into
 * account.
 */
package io.github.dortalor.coui.kmp.basic

import android.graphics.Shader
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.LinearGradientShader
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import androidx.compose.ui.util.lerp
import io.github.dortalor.coui.kmp.effect.ConicLightMode
import io.github.dortalor.coui.kmp.effect.ConicLightShader
import io.github.dortalor.coui.kmp.effect.LocalMaterialBackdrop
import io.github.dortalor.coui.kmp.effect.TouchMotionState
import io.github.dortalor.coui.kmp.utils.CouiHapticEffect
import io.github.dortalor.coui.kmp.shader.RuntimeShader
import io.github.dortalor.coui.kmp.shader.asBrush
import io.github.dortalor.coui.kmp.shader.isRuntimeShaderSupported
import io.github.dortalor.coui.kmp.utils.rememberCouiHaptic
import kotlin.math.abs
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.drop

/**
 * A drag that is released with an absolute velocity below this value ends at once with
 * onValueChangeFinished instead of starting a fling; the velocity comes from draggable in pixels
 * per second.
 */
private const val IntentFlingMinVelocity = 100f
internal const val IntentFlingMaxVelocity = 8_000f

internal const val TailSkipProgress = 0.99f
/**
 * While playing, once the fill passes this fraction, the conic gradient shrinks to range0 /
 * ConicGradientPlayDivisor. For example, with a 300px track at fraction 0.5 it is 60px; at
 * fraction 0.1 it covers the whole 30px fill.
 */
private const val ConicGradientPlayThreshold = 0.2f
private const val ConicGradientPlayDivisor = 5f
/**
 * The drag-time counterpart: above fraction 0.1 the gradient is range0 / 10, so a 300px track
 * gives 30px; below that it spans the whole fill.
 */
private const val ConicGradientDragThreshold = 0.1f
private const val ConicGradientDragDivisor = 10f
internal const val EnlargeEpsilon = 0.001f
/**
 * The width of the loading strip as a share of the track length. Both the initial tail and the
 * buffering runner use it, so a 200px track has a 120px strip.
 */
private const val LoadingGradientLengthRatio = 0.6f
/**
 * The peak alpha of the loading sweep at its centre stop. Both ends fade to fully clear.
 */
private const val LoadingGradientMidAlpha = 0.6f

/**
 * The smallest visible growth of the track. IntentSlider turns it into a fraction of the gap
 * between the normal and maximum track heights.
 */
private val IntentMinEnlargeHeight = 2.dp

/**
 * A damping ratio of 1 gives critically damped springs that settle without overshoot. The
 * thumb-appear spring below uses 0.7, so it overshoots slightly.
 */
internal val IntentEnlargeAnimationSpec: SpringSpec<Float> = spring(dampingRatio = 1f, stiffness = 157.91f)
internal val IntentThumbAppearAnimationSpec: SpringSpec<Float> = spring(dampingRatio = 0.7f, stiffness = 157.91f)
internal val IntentThumbShrinkAnimationSpec: SpringSpec<Float> = spring(dampingRatio = 1f, stiffness = 157.91f)
internal val IntentThumbDisappearAnimationSpec: SpringSpec<Float> = spring(dampingRatio = 1f, stiffness = 246.74f)
internal val IntentClickAnimationSpec: SpringSpec<Float> = spring(dampingRatio = 1f, stiffness = 438.65f)
internal val IntentFollowHandAnimationSpec: SpringSpec<Float> = spring(dampingRatio = 1f, stiffness = 1754.6f)
internal val IntentLoadingReturnAnimationSpec: SpringSpec<Float> = spring(dampingRatio = 1f, stiffness = 438.65f)
/**
 * Its small visibilityThreshold keeps the slow loading spring running until it is within 0.0001 of
 * its target, so the sweep does not stop visibly short.
 */
internal val IntentLoadingAnimationSpec: SpringSpec<Float> =
    spring(dampingRatio = 1f, stiffness = 80.57f, visibilityThreshold = 0.0001f)
/**
 * The fade of the conic gradient alpha, which stops within 0.001 of 0 or 1.
 */
private val IntentGradientAlphaAnimationSpec: SpringSpec<Float> =
    spring(dampingRatio = 1f, stiffness = 157.91f, visibilityThreshold = 0.001f)

/**
 * Order decides the result. Dragging while Playing or LoadingBuffering wins over everything. After
 * that, a loading drag-return forces Static, and hold-to-speed-up while Playing borrows the
 * dragging light. Only then is the playback state mapped directly. For example, dragging during
 * LoadingInitial with no return running falls through to LoadingFull.
 */
private fun resolveIntentVisualState(
    dragging: Boolean,
    loadingReturnInProgress: Boolean,
    holdToSpeedUp: Boolean,
    playbackState: IntentSliderPlaybackState,
): IntentVisualState {
    if (
        dragging &&
        (
            playbackState == IntentSliderPlaybackState.Playing ||
                playbackState == IntentSliderPlaybackState.LoadingBuffering
        )
    ) {
        return IntentVisualState.DraggingConeLight
    }
    // This is checked after the dragging case, so a drag in progress still shows the dragging
    // light even while a loading return flag is set.
    if (loadingReturnInProgress) {
        return IntentVisualState.Static
    }
    if (
        holdToSpeedUp &&
        playbackState == IntentSliderPlaybackState.Playing
    ) {
        return IntentVisualState.DraggingConeLight
    }

    // The when is exhaustive over the playback states. Idle and Paused draw only the plain fill
    // and thumb.
    return when (playbackState) {
        IntentSliderPlaybackState.Idle,
        IntentSliderPlaybackState.Paused -> IntentVisualState.Static

        IntentSliderPlaybackState.LoadingInitial -> IntentVisualState.LoadingFull
        IntentSliderPlaybackState.Playing -> IntentVisualState.PlayingConeLight
        IntentSliderPlaybackState.LoadingBuffering -> IntentVisualState.LoadingPartial
    }
}

/**
 * Builds the state, effects and input handling, then draws a backdrop Box, when one is available,
 * and the track canvas. Long-lived handlers read every changing input through rememberUpdatedState
 * holders, so they are never rebuilt when parameters change.
 */
@Composable
public fun IntentSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    showThumb: Boolean = false,
    followThumb: Boolean = false,
    followSystemTheme: Boolean = true,
    materialBackdrop: Boolean = true,
    conicLight: Boolean = false,
    loadingDragReturn: Boolean = false,
    holdToSpeedUp: Boolean = false,
    playbackState: IntentSliderPlaybackState = IntentSliderPlaybackState.Idle,
    valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
    secondaryValue: Float? = null,
    onValueChangeFinished: (() -> Unit)? = null,
    onLoadingDragReturnComplete: (() -> Unit)? = null,
    onDragHorizontalOffsetChange: ((Float) -> Unit)? = null,
    size: IntentSliderSize = IntentSliderSize.Default,
    horizontalPadding: Dp = IntentSliderDefaults.horizontalPadding,
    colors: IntentSliderColors =
        if (followSystemTheme) IntentSliderDefaults.intentSliderColors()
        else IntentSliderDefaults.fixedColors(),
    hapticEffect: SliderDefaults.SliderHapticEffect = SliderDefaults.SliderHapticEffect.Step,
) {
    // An empty, equal or reversed range throws IllegalArgumentException here. Every later fraction
    // calculation divides by end minus start, so it depends on this check.
    require(valueRange.start < valueRange.endInclusive) { "valueRange start should be less than end" }

    val density = LocalDensity.current
    val haptic = rememberCouiHaptic()
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val scope = rememberCoroutineScope()

    // rememberUpdatedState returns the same State object on each recomposition, so remembered
    // lambdas and running effects always call the newest callbacks without restarting.
    val currentOnValueChangeState = rememberUpdatedState(onValueChange)
    val currentOnValueChange by currentOnValueChangeState
    val currentOnValueChangeFinishedState = rememberUpdatedState(onValueChangeFinished)
    val currentOnValueChangeFinished by currentOnValueChangeFinishedState
    val currentOnLoadingDragReturnCompleteState = rememberUpdatedState(onLoadingDragReturnComplete)
    val currentOnLoadingDragReturnComplete by currentOnLoadingDragReturnCompleteState
    // The caller's value is clamped, so 1.3 in 0..1 is drawn and reported as 1.0.
    val currentValue = value.coerceIn(valueRange.start, valueRange.endInclusive)
    // The state is rebuilt only if the coroutine scope changes. The value passed here seeds it
    // once, and later values reach it through the collector below.
    val state = remember(scope) { IntentSliderState(scope, currentValue) }
    val feedbackState = remember { SeekBarFeedbackState() }
    // This state is shared with the press handler. Here its translationX moves the whole slider,
    // and its width and height come from onSizeChanged.
    val motionState = remember { TouchMotionState().apply { deformEnabled = false } }

    // When the slider is disabled, any leftover horizontal offset from a press animates back to
    // zero.
    LaunchedEffect(enabled) {
        if (!enabled) {
            motionState.translationX.animateTo(0f)
        }
    }

    val currentOnDragHorizontalOffsetChange by rememberUpdatedState(onDragHorizontalOffsetChange)
    val reportsOffset = onDragHorizontalOffsetChange != null
    // The collector runs only while a listener exists, and the effect restarts when one is added
    // or removed. drop(1) skips the value snapshotFlow emits on start, so the listener hears only
    // real changes.
    LaunchedEffect(motionState, reportsOffset) {
        if (!reportsOffset) return@LaunchedEffect
        snapshotFlow { motionState.translationX.value }
            .drop(1)
            .collect { currentOnDragHorizontalOffsetChange?.invoke(it) }
    }

    // These holders are handed to the remembered press handler, the draggable callbacks and the
    // fling action, which run outside composition and must see current values.
    val currentValueState = rememberUpdatedState(currentValue)
    val currentValueRangeState = rememberUpdatedState(valueRange)
    val currentIsRtlState = rememberUpdatedState(isRtl)
    val currentFollowThumbState = rememberUpdatedState(followThumb)
    val trackHeightPx = with(density) { size.trackHeight.toPx() }
    val maxTrackHeightPx = with(density) { size.maxTrackHeight.toPx() }
    val thumbBaseRadiusPx = with(density) { size.thumbRadius.toPx() }
    val thumbMaxRadiusPx = with(density) { size.thumbMaxRadius.toPx() }
    val horizontalPaddingPx = with(density) { horizontalPadding.toPx() }
    val currentHorizontalPaddingPx = rememberUpdatedState(horizontalPaddingPx)
    val currentHapticEffect = rememberUpdatedState(hapticEffect)
    val currentLoadingDragReturn = rememberUpdatedState(loadingDragReturn)
    val currentPlaybackState = rememberUpdatedState(playbackState)

    // These local shortcuts bind the top-level helpers to this slider's current range, padding,
    // RTL flag and width.
    fun fractionToValue(fraction: Float): Float = fractionToValue(currentValueRangeState, fraction)

    fun positionToFraction(position: Float): Float =
        positionToFraction(state, currentHorizontalPaddingPx, currentIsRtlState, position)

    // Every user-driven value change goes through report, which stores the animation spec before
    // it calls onValueChange.
    fun emitValue(newValue: Float, animationSpec: AnimationSpec<Float>) = state.report(
        newValue, feedbackState, haptic, currentValueState, currentOnValueChangeState,
        currentValueRangeState, currentHapticEffect, animationSpec,
    )

    // For each distinct clamped value coming back from the caller, the pending spec decides how
    // the drawn value moves: null snaps, for example for external playback updates, and a stored
    // spec animates, for example during a drag. Each move runs in its own child coroutine, so
    // collection is never blocked by an animation.
    LaunchedEffect(state) {
        snapshotFlow { currentValueState.value }
            .collect { newValue ->
                val pendingSpec = state.pendingSpec
                // The spec is cleared before the move starts, so it applies to exactly one value,
                // and a later value with no report snaps.
                state.pendingSpec = null
                launch {
                    if (pendingSpec == null) {
                        state.visualValue.snapTo(newValue)
                    } else {
                        state.visualValue.animateTo(newValue, pendingSpec)
                    }
                }
            }
    }

    // This is the growth fraction that equals IntentMinEnlargeHeight. With a 4dp track and a 12dp
    // maximum, 2 / (12 − 4) gives 0.25, and the result is clamped to 0..1.
    val minEnlargeFraction = if (maxTrackHeightPx > trackHeightPx) {
        (with(density) { IntentMinEnlargeHeight.toPx() } / (maxTrackHeightPx - trackHeightPx)).coerceIn(0f, 1f)
    } else {
        // When the track cannot grow, no minimum applies.
        0f
    }
    // Pressing or dragging counts as touching. The effect restarts whenever this flips, so the
    // growth animation follows each change.
    val touched = state.isPressed || state.isDragging
    LaunchedEffect(touched) {
        state.updateEnlarge(touched, minEnlargeFraction)
    }

    val paused = playbackState == IntentSliderPlaybackState.Paused
    // The thumb animation restarts whenever the touch, pause, visibility or size inputs change.
    LaunchedEffect(touched, paused, showThumb, thumbBaseRadiusPx, thumbMaxRadiusPx) {
        state.animateThumb(touched, paused, showThumb, thumbBaseRadiusPx, thumbMaxRadiusPx)
    }

    // Hold-to-speed-up counts only when the conic style is active, meaning conicLight is on and
    // the theme colours are not followed. A drag started during loading, or the return that
    // follows it, both count as a loading return.
    val visualState = resolveIntentVisualState(
        dragging = state.isDragging,
        loadingReturnInProgress =
            state.draggingDuringLoading || state.loadingReturning,
        holdToSpeedUp = holdToSpeedUp && conicLight && !followSystemTheme,
        playbackState = playbackState,
    )
    // The loading animations are told about every change of visual state.
    LaunchedEffect(visualState) {
        state.loading.onVisualStateChanged(visualState)
    }

    // The conic light is used only with fixed colours. Static and both loading states map to Off.
    val conicPostTransformActive = conicLight && !followSystemTheme
    val targetMode = if (conicPostTransformActive) {
        when (visualState) {
            IntentVisualState.PlayingConeLight -> ConicLightMode.Playing
            IntentVisualState.DraggingConeLight -> ConicLightMode.Dragging
            else -> ConicLightMode.Off
        }
    } else {
        ConicLightMode.Off
    }
    // The size-dependent parameters come from the extension properties at the end. When conic
    // light is switched off, the light is reset instead of animated.
    LaunchedEffect(conicPostTransformActive, targetMode) {
        if (conicPostTransformActive) {
            state.conic.transitionTo(
                targetMode,
                size.conicPlayW0,
                size.conicDragW0,
                size.conicDragHeight,
            )
        } else {
            state.conic.resetToOff()
        }
    }

    // The shader is compiled once for each change of the active flag. It stays null when runtime
    // shaders are unsupported, and then the track skips the light overlay.
    val compiledConicShader = remember(conicPostTransformActive) {
        if (conicPostTransformActive && isRuntimeShaderSupported()) {
            RuntimeShader(ConicLightShader.source)
        } else {
            null
        }
    }

    // The leading-edge gradient is shown while playing or dragging in conic style.
    val playing = playbackState == IntentSliderPlaybackState.Playing
    val gradientVisible = conicPostTransformActive && (
        playing || state.isDragging
        )
    // The gradient alpha fades between 0 and 1. The track keeps drawing the last gradient length
    // while the alpha fades out.
    LaunchedEffect(gradientVisible) {
        state.gradientAlpha.animateTo(
            targetValue = if (gradientVisible) 1f else 0f,
            animationSpec = IntentGradientAlphaAnimationSpec,
        )
    }

    // A material backdrop is used only with fixed colours and when it is enabled, and only if a
    // provider is present. When one is used, the track leaves out its own background.
    val materialBackdropProvider =
        if (!followSystemTheme && materialBackdrop) LocalMaterialBackdrop.current else null
    val materialBackdropModifier = materialBackdropProvider
        ?.let { provider ->
            remember(provider) {
                provider.materialBackdrop(IntentSliderDefaults.backdropSpec, CircleShape)
            }
        }

    // Takes the largest of three heights: the maximum track height, the thumb diameter when the
    // thumb is shown, and the default minimum. For example, a 12dp track with a 10dp thumb radius
    // needs 20dp unless the minimum is larger.
    val containerHeight = max(
        max(size.maxTrackHeight, if (showThumb) size.thumbMaxRadius * 2f else 0.dp),
        IntentSliderDefaults.minHeight,
    )

    // When the slider is disabled, it gets no press handling and no dragging. The semantics block
    // below also leaves out setProgress.
    val interactionModifier = if (enabled) {
        // All keys are stable objects, because the State holders keep their identity. The handler
        // is therefore created once and reads fresh values through them.
        val pointerHandler = remember(
            state,
            currentLoadingDragReturn,
            currentPlaybackState,
            currentOnValueChangeFinishedState,
            scope,
            currentValueState,
            currentOnValueChangeState,
            currentValueRangeState,
            currentHapticEffect,
            haptic,
            currentHorizontalPaddingPx,
            currentIsRtlState,
        ) {
            IntentSliderPressHandler(
                state = state,
                touchMotion = motionState,
                currentLoadingDragReturn = currentLoadingDragReturn,
                currentPlaybackState = currentPlaybackState,
                onValueChangeFinishedState = currentOnValueChangeFinishedState,
                scope = scope,
                currentPadding = currentHorizontalPaddingPx,
                currentRtl = currentIsRtlState,
                currentValueRange = currentValueRangeState,
                feedback = feedbackState,
                couiHaptic = haptic,
                currentValue = currentValueState,
                onValueChangeState = currentOnValueChangeState,
                currentHapticEffect = currentHapticEffect,
            )
        }
        // The Unit key means pointer input never restarts. The handler reads all changing inputs
        // through the holders it was given.
        val pointerModifier = Modifier.pointerInput(Unit, pointerHandler)

        // Each drag delta is added to dragDelta. With followThumb, the start x plus the delta is
        // mapped as an absolute position. Otherwise the delta moves the starting fraction relative
        // to the track width and is reversed in RTL. For example, with a 200px track, start
        // fraction 0.5 and delta +40, the result is 0.7, or 0.3 in RTL.
        val draggableState = rememberDraggableState { delta ->
            state.dragDelta += delta
            if (currentFollowThumbState.value) {
                emitValue(
                    fractionToValue(
                        positionToFraction(state.dragStartX + state.dragDelta),
                    ),
                    IntentFollowHandAnimationSpec,
                )
            } else {
                // Clamping the width to at least 1px avoids dividing by zero or by a negative
                // width before layout.
                val width = (state.width - currentHorizontalPaddingPx.value * 2f).coerceAtLeast(1f)
                emitValue(
                    fractionToValue(
                        state.dragStartFraction + (if (currentIsRtlState.value) -state.dragDelta else state.dragDelta) / width,
                    ),
                    IntentFollowHandAnimationSpec,
                )
            }
        }

        // Press handling is placed before draggable, so it sees pointer events first.
        pointerModifier
            .draggable(
                state = draggableState,
                orientation = Orientation.Horizontal,
                onDragStarted = { startPoint ->
                    state.isDragging = true
                    state.dragStartX = startPoint.x
                    state.dragDelta = 0f
                    state.dragStartFraction =
                        valueToIntentFraction(currentValueState.value, currentValueRangeState.value)
                    feedbackState.reset(
                        valueToIntentFraction(currentValueState.value, currentValueRangeState.value),
                        0,
                    )
                    if (currentFollowThumbState.value) {
                        emitValue(fractionToValue(positionToFraction(startPoint.x)), IntentFollowHandAnimationSpec)
                    }
                },
                onDragStopped = { velocity ->
                    state.isDragging = false
                    val width = (state.width - currentHorizontalPaddingPx.value * 2f)
                    if (state.draggingDuringLoading) {
                        // A drag made during loading does not commit a position. It ends the
                        // gesture, and startLoadingReturn is given the range start, whether the
                        // value is already there, a reader for the current value, a reset to the
                        // start and the completion callback.
                        state.draggingDuringLoading = false
                        currentOnValueChangeFinished?.invoke()
                        val startValue = currentValueRangeState.value.start
                        state.startLoadingReturn(
                            startValue,
                            currentValueState.value <= startValue,
                            { currentValueState.value },
                            {
                                // Clearing the spec makes the collector snap the value to the
                                // start instead of animating it.
                                state.pendingSpec = null
                                currentOnValueChange(startValue)
                            },
                            {
                                val callback = currentOnLoadingDragReturnComplete
                                callback?.invoke()
                            },
                        )
                    } else if (width > 0f && abs(velocity) >= IntentFlingMinVelocity) {
                        // A fast release hands off to the fling action. It is stored as flingJob
                        // on the state, and the fling receives the finish callback state rather
                        // than having it called here.
                        state.flingJob = scope.launch {
                            IntentSliderFlingAction(
                                velocity = velocity,
                                length = width,
                                currentValue = currentValueState,
                                currentValueRange = currentValueRangeState,
                                currentRtl = currentIsRtlState,
                                state = state,
                                feedback = feedbackState,
                                couiHaptic = haptic,
                                onValueChangeState = currentOnValueChangeState,
                                currentHapticEffect = currentHapticEffect,
                                onValueChangeFinishedState = currentOnValueChangeFinishedState,
                            )(this)
                        }
                    } else {
                        // A slow release ends the gesture at once.
                        currentOnValueChangeFinished?.invoke()
                    }
                },
            )
    } else {
        Modifier
    }

    Box(
        modifier = Modifier
            .graphicsLayer {
                // The offset is applied before the caller's modifier, so the whole slider,
                // including any caller decoration, moves together.
                translationX = motionState.translationX.value
            }
            .then(modifier)
            .heightIn(min = containerHeight)
            .onSizeChanged { fullSize ->
                state.width = fullSize.width.toFloat()
                // The full measured width, padding included, feeds positionToFraction and the drag
                // width math. The press handler's motion state gets the same size.
                motionState.width = fullSize.width.toFloat()
                motionState.height = fullSize.height.toFloat()
            }
            .then(interactionModifier)
            .semantics {
                // Steps set to 0 describe a continuous range.
                progressBarRangeInfo = ProgressBarRangeInfo(
                    current = currentValue,
                    range = valueRange,
                    steps = 0,
                )
                if (enabled) {
                    // Accessibility changes are clamped and sent straight to onValueChange. They
                    // bypass report, so they store no animation spec and trigger no haptics.
                    setProgress { targetValue ->
                        currentOnValueChange(targetValue.coerceIn(valueRange.start, valueRange.endInclusive))
                        true
                    }
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        // Sizes the backdrop to the padded track. Its height is found by linear interpolation from
        // the normal to the maximum track height by the growth value, so it grows in step with the
        // drawn track.
        if (materialBackdropModifier != null) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = horizontalPadding)
                    .layout { measurable, constraints ->
                        val currentHeight = lerp(
                            start = trackHeightPx,
                            stop = maxTrackHeightPx,
                            fraction = state.enlarge.value,
                        ).toInt()
                        // Fixed constraints force the backdrop to exactly the track width and the
                        // current height, whatever it would measure on its own.
                        measurable.measure(
                            Constraints.fixed(
                                width = constraints.maxWidth,
                                height = currentHeight,
                            ),
                        ).let { placeable ->
                            layout(constraints.maxWidth, currentHeight) {
                                placeable.place(0, 0)
                            }
                        }
                    }
                    .then(materialBackdropModifier),
            )
        }

        // The track draws its own background only when no backdrop is shown behind it.
        IntentSliderTrack(
            state = state,
            range = valueRange,
            secondaryValue = secondaryValue,
            colors = colors,
            visualState = visualState,
            drawBackground = materialBackdropModifier == null,
            enabled = enabled,
            isRtl = isRtl,
            playing = playing,
            conicStyle = conicPostTransformActive,
            conicShader = compiledConicShader,
            trackHeightPx = trackHeightPx,
            maxTrackHeightPx = maxTrackHeightPx,
            paddingPx = horizontalPaddingPx,
            modifier = Modifier
                .fillMaxWidth()
                .height(containerHeight),
        )
    }

}

/**
 * Paints the whole track in one Canvas. It reads visualValue, growth, loading, thumb, conic and
 * gradient state from IntentSliderState inside the draw lambda, so animations redraw without
 * recomposing.
 */
@Composable
private fun IntentSliderTrack(
    state: IntentSliderState,
    range: ClosedFloatingPointRange<Float>,
    secondaryValue: Float?,
    colors: IntentSliderColors,
    visualState: IntentVisualState,
    drawBackground: Boolean,
    enabled: Boolean,
    isRtl: Boolean,
    playing: Boolean,
    conicStyle: Boolean,
    conicShader: RuntimeShader?,
    trackHeightPx: Float,
    maxTrackHeightPx: Float,
    paddingPx: Float,
    modifier: Modifier = Modifier,
) {
    // The path is reused every frame and reset before each use.
    val borderPath = remember { Path() }
    // The loading brush never changes. The conic brush is rebuilt per direction because its bright
    // end flips in RTL.
    val loadingBrush = remember { FixedShaderBrush(loadingSweepShader()) }
    val conicBrush = remember(isRtl) {
        FixedShaderBrush(conicGradientShader(isRtl))
    }

    Canvas(modifier = modifier) {
        // drawableWidth is the track's right edge and range0 is its length. For example, a width
        // of 360 with padding 16 gives left 16, right edge 344 and length 328.
        val drawableWidth = size.width - paddingPx
        val left = paddingPx
        val range0 = drawableWidth - paddingPx
        // If the padding leaves no track, nothing is drawn.
        if (range0 <= 0f) return@Canvas

        // With a 4px track, a 12px maximum and growth 0.5, the height is 8px and the radius 4px,
        // so the ends stay fully rounded.
        val activeHeight = lerp(trackHeightPx, maxTrackHeightPx, state.enlarge.value)
        val radius = activeHeight / 2f
        val centerY = size.height / 2f
        val top = centerY - radius
        val cornerRadius = CornerRadius(radius)

        if (drawBackground) {
            drawRoundRect(
                color = colors.backgroundColor,
                topLeft = Offset(left, top),
                size = Size(range0, activeHeight),
                cornerRadius = cornerRadius,
            )
        }

        // The fill follows the animated visualValue rather than the raw value, so drag and snap
        // motion shows directly.
        val gradientLength = range0 * LoadingGradientLengthRatio
        val fraction =
            ((state.visualValue.value - range.start) / (range.endInclusive - range.start)).coerceIn(0f, 1f)
        val activeWidth = range0 * fraction
        // This is the fill's leading edge. With a length of 328 and fraction 0.25, the fill is
        // 82px, so the edge sits at 98 in LTR and at 262 in RTL.
        val bufferEdge = if (isRtl) drawableWidth - activeWidth else left + activeWidth
        // During LoadingFull only the sweeping tail is drawn, with no fill, thumb or gradient.
        val trackVisible = visualState != IntentVisualState.LoadingFull

        // The clip path is rebuilt each frame because the track height changes as it grows.
        borderPath.reset()
        borderPath.addRoundRect(
            RoundRect(
                left = left,
                top = top,
                right = drawableWidth,
                bottom = top + activeHeight,
                cornerRadius = cornerRadius,
            ),
        )

        // Progress 0 puts the strip just outside one end and progress 1 just past the other. With
        // a 200px track and a 120px strip at progress 0.5, tailStart is 160, so the LTR strip
        // starts at left − 120 + 160, which is left + 40. RTL mirrors this from the right edge.
        fun DrawScope.drawInitialTail() {
            val progress = state.loading.initial.value.coerceIn(0f, 1f)
            val tailStart = (range0 + gradientLength) * progress
            val tailLeft = if (isRtl) {
                drawableWidth - tailStart
            } else {
                left - gradientLength + tailStart
            }
            drawUnitGradient(
                brush = loadingBrush,
                x = tailLeft,
                width = gradientLength,
                top = top,
                height = activeHeight,
                cornerRadius = radius,
            )
        }

        // Everything in this block is clipped to the rounded track, so strips that run off the end
        // are cut at the corners.
        if (trackVisible) {
            clipPath(borderPath, ClipOp.Intersect) {
                // The buffering runner starts hidden behind the fill edge and ends just past the
                // far end. With a 200px track, a 50px fill and a 120px strip, it travels 270px.
                // The secondary fill is not drawn while it runs.
                if (visualState == IntentVisualState.LoadingPartial) {
                    val runnerProgress = state.loading.buffering.value.coerceIn(0f, 1f)
                    val trackTravel = range0 - activeWidth + gradientLength
                    val runnerOffset = trackTravel * runnerProgress
                    val runnerLeft = if (isRtl) {
                        bufferEdge - runnerOffset - gradientLength
                    } else {
                        bufferEdge + runnerOffset - gradientLength
                    }
                    drawUnitGradient(
                        brush = loadingBrush,
                        x = runnerLeft,
                        width = gradientLength,
                        top = top,
                        height = activeHeight,
                        cornerRadius = radius,
                    )
                } else if (secondaryValue != null) {
                    // The secondary value is drawn first, so the main fill covers it.
                    drawFill(
                        fraction = valueToIntentFraction(secondaryValue, range),
                        range0 = range0,
                        isRtl = isRtl,
                        drawableWidth = drawableWidth,
                        left = left,
                        top = top,
                        height = activeHeight,
                        cornerRadius = cornerRadius,
                        color = colors.secondaryProgressColor,
                    )
                }

                // In conic style the solid fill uses the light colour, and a white gradient fades
                // in toward its leading edge.
                if (conicStyle) {
                    drawFill(
                        fraction = fraction,
                        range0 = range0,
                        isRtl = isRtl,
                        drawableWidth = drawableWidth,
                        left = left,
                        top = top,
                        height = activeHeight,
                        cornerRadius = cornerRadius,
                        color = colors.conicLightColor,
                    )

                    // Outside play and drag, the length is 0, so the stored length below is used
                    // while the alpha fades out.
                    val desiredLength = when {
                        playing -> {
                            if (fraction > ConicGradientPlayThreshold) {
                                range0 / ConicGradientPlayDivisor
                            } else {
                                activeWidth
                            }
                        }

                        state.isDragging -> {
                            if (fraction > ConicGradientDragThreshold) {
                                range0 / ConicGradientDragDivisor
                            } else {
                                activeWidth
                            }
                        }

                        else -> 0f
                    }
                    // Keeps the last positive length, so the fade-out draws the same strip instead
                    // of one that collapses at once.
                    if (desiredLength > 0f) {
                        state.lastGradientLength = desiredLength
                    }
                    val lengthToDraw = if (desiredLength > 0f) desiredLength else state.lastGradientLength
                    val alpha = state.gradientAlpha.value
                    if (activeWidth > 0f && lengthToDraw > 0f && alpha > 0f) {
                        // The strip always lies inside the fill and touches its leading edge. In
                        // RTL it starts at the edge and extends right, and the reversed shader
                        // keeps the bright end at the edge.
                        val gradientLeft = if (isRtl) {
                            bufferEdge
                        } else {
                            bufferEdge - lengthToDraw
                        }
                        drawUnitGradient(
                            brush = conicBrush,
                            x = gradientLeft,
                            width = lengthToDraw,
                            top = top,
                            height = activeHeight,
                            cornerRadius = radius,
                            alpha = alpha,
                        )
                    }
                } else {
                    // Without conic style this is a plain progress fill.
                    drawFill(
                        fraction = fraction,
                        range0 = range0,
                        isRtl = isRtl,
                        drawableWidth = drawableWidth,
                        left = left,
                        top = top,
                        height = activeHeight,
                        cornerRadius = cornerRadius,
                        color = colors.progressColor,
                    )
                }
            }

            // An initial tail still running is drawn above the fill in its own clip.
            if (state.loading.initialTailActive) {
                clipPath(borderPath, ClipOp.Intersect) {
                    drawInitialTail()
                }
            }

            // The thumb is centred on the fill edge and drawn only while its animated radius is
            // above zero.
            if (state.thumbRadius.value > 0f) {
                drawThumbWithShadow(
                    Offset(bufferEdge, centerY),
                    state.thumbRadius.value,
                    colors.thumbColor,
                    colors.thumbShadowColor,
                    enabled,
                )
            }
        } else {
            // During LoadingFull the tail is the only content.
            clipPath(borderPath, ClipOp.Intersect) {
                drawInitialTail()
            }
        }

        // This needs both a compiled shader and a visible conic state. It draws last, so it
        // brightens everything beneath it.
        if (conicShader != null && state.conic.isVisible) {
            val conic = state.conic
            // The light overlay reaches 300px past each end of the track and is 450px tall.
            val shaderWidth = range0 + 600f
            // The fill edge as a share of the track, measured from the left. With fraction 0.25 it
            // is 0.25 in LTR and 0.75 in RTL.
            val drawableFraction = (bufferEdge - left) / range0
            val shaderHeightScale = ConicLightShader.heightScale(drawableFraction)
            val scaledBaseHeight = conic.baseHeight * shaderHeightScale
            val scaledFalloff = conic.baseHeightFalloff * shaderHeightScale

            // The one compiled shader is updated with this frame's geometry, animated light values
            // and colour before it is drawn.
            ConicLightShader.setUniforms(
                conicShader,
                shaderWidth,
                drawableFraction,
                range0,
                scaledBaseHeight,
                scaledFalloff,
                conic.alpha1,
                conic.alpha2,
                conic.w0,
                conic.coneK,
                conic.secondConeK,
                isRtl,
                colors.conicLightColor,
            )

            // Canvas drawing is not clipped to the composable's bounds by default. This keeps the
            // wide overlay inside the slider.
            clipRect(left = 0f, top = 0f, right = size.width, bottom = size.height) {
                translate(
                    left = left - 300f,
                    top = centerY - 225f,
                ) {
                    // Screen blending only brightens what is underneath.
                    drawRect(
                        brush = conicShader.asBrush(),
                        size = Size(shaderWidth, 450f),
                        blendMode = BlendMode.Screen,
                    )
                }
            }
        }
    }
}

/**
 * Draws a rounded fill whose width is the track length times fraction. In LTR it starts at the
 * left edge and in RTL it ends at the right edge. A fraction of zero or below draws nothing.
 */
private fun DrawScope.drawFill(
    fraction: Float,
    range0: Float,
    isRtl: Boolean,
    drawableWidth: Float,
    left: Float,
    top: Float,
    height: Float,
    cornerRadius: CornerRadius,
    color: Color,
) {
    if (fraction <= 0f) return
    val width = range0 * fraction
    val x = if (isRtl) drawableWidth - width else left
    drawRoundRect(
        color = color,
        topLeft = Offset(x, top),
        size = Size(width, height),
        cornerRadius = cornerRadius,
    )
}

/**
 * Draws a unit-wide rounded rect, scaled to width pixels and moved to x, so a unit-space shader
 * stretches across the strip. The horizontal corner radius is divided by width so that after
 * scaling it is cornerRadius pixels again: 4 / 120 × 120 gives 4px.
 */
private fun DrawScope.drawUnitGradient(
    brush: Brush,
    x: Float,
    width: Float,
    top: Float,
    height: Float,
    cornerRadius: Float,
    alpha: Float = 1f,
) {
    // A zero or negative width would divide by zero in the corner radius and flip the scale.
    if (width <= 0f) return

    withTransform({
        translate(left = x)
        scale(scaleX = width, scaleY = 1f, pivot = Offset.Zero)
    }) {
        drawRoundRect(
            brush = brush,
            topLeft = Offset(0f, top),
            size = Size(1f, height),
            cornerRadius = CornerRadius(
                x = cornerRadius / width,
                y = cornerRadius,
            ),
            alpha = alpha,
        )
    }
}

/**
 * Defined over x 0..1 only. It is drawn through drawUnitGradient, which stretches that unit span
 * to the strip width. It is brightest in the middle and clear at both ends.
 */
// A brush over one shader made in unit space, the same whatever size it fills.
private class FixedShaderBrush(private val shader: Shader) : ShaderBrush() {
    override fun createShader(size: Size): Shader = shader
}

/**
 * Shared by the initial tail and the buffering runner, with its LoadingGradientMidAlpha peak at
 * the centre stop.
 */
private fun loadingSweepShader(): Shader = LinearGradientShader(
    from = Offset.Zero,
    to = Offset(1f, 0f),
    colors = listOf(
        Color.White.copy(alpha = 0f),
        Color.White.copy(alpha = LoadingGradientMidAlpha),
        Color.White.copy(alpha = 0f),
    ),
    colorStops = listOf(0f, 0.5f, 1f),
)

/**
 * The opaque white end sits at the fill's leading edge: on the right in LTR and on the left in
 * RTL.
 */
private fun conicGradientShader(isRtl: Boolean): Shader = LinearGradientShader(
    from = Offset.Zero,
    to = Offset(1f, 0f),
    colors = if (isRtl) {
        listOf(Color.White, Color.White.copy(alpha = 0f))
    } else {
        listOf(Color.White.copy(alpha = 0f), Color.White)
    },
)

/**
 * Maps a value to a clamped 0..1 share of the range, so 30 in 0..120 gives 0.25. It relies on a
 * nonzero span, which IntentSlider's require enforces.
 */
internal fun valueToIntentFraction(value: Float, valueRange: ClosedFloatingPointRange<Float>): Float =
    ((value - valueRange.start) / (valueRange.endInclusive - valueRange.start)).coerceIn(0f, 1f)

/** The value at [fraction] (clamped to 0..1) of the range. */
internal fun fractionToValue(valueRange: State<ClosedFloatingPointRange<Float>>, fraction: Float): Float =
    valueRange.value.start + (valueRange.value.endInclusive - valueRange.value.start) * fraction.coerceIn(0f, 1f)

/**
 * Subtracts the padding, divides by the padded track width, clamps, then flips in RTL. With a
 * width of 360 and padding 16, x = 98 gives 82 / 328 = 0.25, or 0.75 in RTL. Before layout, or
 * when the padding uses up the width, it returns 0.
 */
internal fun positionToFraction(
    state: IntentSliderState,
    padding: State<Float>,
    isRtl: State<Boolean>,
    position: Float,
): Float {
    val trackWidth = state.width - padding.value * 2f
    if (trackWidth <= 0f) return 0f
    val raw = ((position - padding.value) / trackWidth).coerceIn(0f, 1f)
    return if (isRtl.value) 1f - raw else raw
}

// The spec is stored before onValueChange so the collector in IntentSlider picks it up when the
// new value comes back through composition. An unchanged value stores null. Haptic steps fire
// only while dragging.
internal fun IntentSliderState.report(
    targetValue: Float,
    feedback: SeekBarFeedbackState,
    couiHaptic: (CouiHapticEffect) -> Unit,
    currentValue: State<Float>,
    onValueChangeState: State<((Float) -> Unit)?>,
    currentValueRange: State<ClosedFloatingPointRange<Float>>,
    currentHapticEffect: State<SliderDefaults.SliderHapticEffect>,
    accSpec: AnimationSpec<Float>,
) {
    // snapshotFlow emits only distinct values, so an unchanged value would never consume a stored
    // spec. That spec would then apply to some later, unrelated change.
    pendingSpec = if (targetValue == currentValue.value) null else accSpec
    onValueChangeState.value?.invoke(targetValue)
    // The haptic feedback receives the target's clamped fraction of the current range.
    if (isDragging) {
        feedback.perform(
            valueToIntentFraction(targetValue, currentValueRange.value),
            0,
            true,
            currentHapticEffect.value,
            couiHaptic,
        )
    }
}

/**
 * These per-size numbers are passed to conic.transitionTo as the play-mode width parameter.
 */
private val IntentSliderSize.conicPlayW0: Float
    get() = when (this) {
        IntentSliderSize.Default -> 0.008f
        IntentSliderSize.Small -> 0.002f
        IntentSliderSize.Large -> 0.012f
    }

/**
 * Small and Large share the drag-mode width. Only Default differs.
 */
private val IntentSliderSize.conicDragW0: Float
    get() = if (this == IntentSliderSize.Default) 0.014f else 0.03f

/**
 * The drag-mode height follows the same split: Default on its own, Small and Large together.
 */
private val IntentSliderSize.conicDragHeight: Float
    get() = if (this == IntentSliderSize.Default) 0.2f else 0.4f
