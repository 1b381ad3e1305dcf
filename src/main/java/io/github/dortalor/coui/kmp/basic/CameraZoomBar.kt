/*
 * Draws a camera zoom control made of a spring-back joystick, optional minus and plus step
 * buttons, and fading value labels. Zoom is never stored here; each new value goes out through
 * onZoomChange, and the next composition brings it back in. Dragging the joystick or long-pressing
 * a button sets a velocity and flips a flag. That flag starts a frame-driven loop in
 * CameraZoomBar, which advances zoom in fixed 25 ms ticks along an acceleration curve. Tapping a
 * button animates one fixed step instead. CameraZoomBar owns the shared state and hands it to its
 * children as callbacks and as lambdas that are read at draw time.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitHorizontalTouchSlopOrCancellation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.horizontalDrag
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.sp
import io.github.dortalor.coui.kmp.utils.CouiHapticEffect
import io.github.dortalor.coui.kmp.utils.rememberCouiHaptic
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * Length of one zoom tick. The loop adds up real frame time and applies one curve step per full 25
 * ms, so zoom speed doesn't depend on frame rate.
 */
private const val ZOOM_TICK_MILLIS = 25L
/**
 * How long the labels stay fully shown after a joystick tap before they fade out.
 */
private const val LABELS_TAP_HOLD_MILLIS = 1_000L
/**
 * Only its measured width is used, as a fixed reference that places the large suffix in the value
 * labels.
 */
private const val STANDARD_VALUE_TEXT = "2.5"

// Acceleration curve, per tick:
// step = (velocity / 5) * (((value - min) / (20 - min)) * 0.4795 + 0.0152)
private const val ZOOM_RATE_REFERENCE = 20f
/**
 * Worked example with minZoom 1 and velocity 5: at zoom 1 progress is 0, so one tick adds 0.0152.
 * At zoom 10.5 progress is 0.5, so a tick adds 0.0152 + 0.4795 × 0.5 ≈ 0.255. Past zoom 20
 * progress exceeds 1 and the step keeps growing.
 */
private const val ZOOM_RATE_BASE = 0.0152f
private const val ZOOM_RATE_SLOPE = 0.4795f

/**
 * Easing for bar dimming, the thumb label fade-in and the step button press alpha in this file.
 */
internal val ZoomStandardEasing = CubicBezierEasing(0.33f, 0f, 0.67f, 1f)
/**
 * Easing for the labels fading in and out.
 */
internal val ZoomLabelEasing = CubicBezierEasing(0.5f, 0f, 0.3f, 1f)
/**
 * Easing for the single animated step that follows a button tap.
 */
private val ZoomStepEasing = CubicBezierEasing(0f, 0f, 0.1f, 1f)

/**
 * Easing for the thumb emphasis and the thumb's return to the middle.
 */
internal val ZoomMoveEaseEasing = CubicBezierEasing(0.3f, 0f, 0.1f, 1f)

/**
 * Alpha factors for the four shadow layers of a step button. Index 0 is drawn as the largest copy,
 * and each factor multiplies the shadow color's own alpha.
 */
private val ButtonShadowAlphas = floatArrayOf(0.016f, 0.015f, 0.033f, 0.067f)

/**
 * Camera zoom bar: a spring-back joystick with optional -/+ step buttons and value labels.
 *
 * @param zoom Current zoom ratio.
 * @param minZoom Lower zoom bound.
 * @param maxZoom Upper zoom bound; must be greater than [minZoom].
 * @param showStepButtons Shows -/+ step buttons on both sides of the joystick.
 * @param showValueLabels Shows the current, min and max ratio labels above the joystick.
 */
@Composable
fun CameraZoomBar(
    zoom: Float,
    onZoomChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    minZoom: Float = CameraZoomBarDefaults.minZoom,
    maxZoom: Float = CameraZoomBarDefaults.maxZoom,
    showStepButtons: Boolean = true,
    showValueLabels: Boolean = true,
    colors: CameraZoomBarColors = CameraZoomBarDefaults.cameraZoomBarColors(),
) {
    // Throws IllegalArgumentException when the bounds are equal or reversed. This also keeps every
    // coerceIn(minZoom, maxZoom) below valid, since coerceIn throws when min exceeds max.
    require(maxZoom > minZoom) { "CameraZoomBar needs maxZoom > minZoom" }
    // The haptic handle is read through hapticRef, so the running zoom loop uses the latest
    // instance.
    val impl = rememberCouiHaptic()
    val scope = rememberCoroutineScope()
    // The zoom loop re-reads the latest values each frame via these refs
    val zoomRef = rememberUpdatedState(zoom)
    val onZoomChangeRef = rememberUpdatedState(onZoomChange)
    val hapticRef = rememberUpdatedState(impl)
    // Signed zoom speed in joystick units: 0 with the thumb in the middle, ±holdVelocity at either
    // end. The sign picks the zoom direction.
    val velocity = remember { mutableFloatStateOf(0f) }

    // A key of the zoom loop's LaunchedEffect. Setting it true starts the loop, and setting it
    // false cancels it.
    val zooming = remember { mutableStateOf(false) }
    // The whole bar is dimmed to 50% while zooming sits at a limit
    val barAlpha = remember { Animatable(1f) }
    // True while the bar is dimmed because zoom hit a limit. stopZooming and the loop only undim
    // when this is set.
    val atLimit = remember { mutableStateOf(false) }
    // 0 means hidden and 1 means shown. ZoomValueLabels reads it while drawing, for both alpha and
    // scale.
    val labelsVisibility = remember { Animatable(0f) }

    // Keeps the running label animation so that any new request cancels it first. Without this, a
    // tap's delayed fade-out could hide the labels in the middle of a later drag.
    val labelsJob = remember { mutableStateOf<Job?>(null) }

    fun showLabels(visible: Boolean) {
        labelsJob.value?.cancel()
        labelsJob.value = scope.launch {
            labelsVisibility.animateTo(if (visible) 1f else 0f, tween(250, easing = ZoomLabelEasing))
        }
    }

    // atLimit is set synchronously, so the loop's check later in the same tick already sees it. A
    // newer animateTo on barAlpha replaces any alpha animation still running.
    fun dimBar(dim: Boolean) {
        atLimit.value = dim
        scope.launch {
            barAlpha.animateTo(if (dim) 0.5f else 1f, tween(180, easing = ZoomStandardEasing))
        }
    }

    // Called at drag start and at long-press start. The haptic fires once here, and again only
    // when a tick steps into a limit.
    fun startZooming(speed: Float) {
        velocity.floatValue = speed
        zooming.value = true
        hapticRef.value(CouiHapticEffect.Strength)
        val current = zoomRef.value
        // Pushing further against a limit dims the bar right away
        if ((current <= minZoom && speed <= 0f) || (current >= maxZoom && speed >= 0f)) {
            dimBar(true)
        }
    }

    // Clears the velocity along with the flag, so a later start doesn't reuse a stale speed. It
    // only undims when the dimming came from a limit.
    fun stopZooming() {
        zooming.value = false
        velocity.floatValue = 0f
        if (atLimit.value) dimBar(false)
    }

    // Keys: when zooming turns false, this coroutine is cancelled at its next frame wait. Changing
    // either bound restarts the loop with an empty time budget.
    LaunchedEffect(zooming.value, minZoom, maxZoom) {
        if (!zooming.value) return@LaunchedEffect
        // The first frame only sets the baseline, so time that passed before zooming started is
        // never counted.
        var previousFrameTime = withFrameMillis { it }
        var accumulated = 0L
        // Runs until a key change cancels it
        while (true) {
            val frameTime = withFrameMillis { it }
            // Example: with 16 ms frames, two frames add up to 32 ms. That gives one tick, and the
            // remaining 7 ms carries over to the next frame.
            accumulated += frameTime - previousFrameTime
            previousFrameTime = frameTime
            if (accumulated >= ZOOM_TICK_MILLIS) {
                // At-limit fires only on a step that reaches a limit from inside the range
                var value = zoomRef.value.coerceIn(minZoom, maxZoom)
                // Velocity is read once per batch, so several ticks caught up in one frame all use
                // the same speed.
                val vel = velocity.floatValue
                while (accumulated >= ZOOM_TICK_MILLIS) {
                    accumulated -= ZOOM_TICK_MILLIS
                    val progress = (value - minZoom) / (ZOOM_RATE_REFERENCE - minZoom)
                    val ratio = ZOOM_RATE_BASE + ZOOM_RATE_SLOPE * progress
                    val next = (value + (vel / 5f) * ratio).coerceIn(minZoom, maxZoom)
                    // Example: minZoom 1, value 1.01, and a step of −0.05 coerces to 1. The haptic
                    // fires because 1.01 > 1. The next tick starts at 1 and stays at 1, so it
                    // doesn't fire again.
                    val steppedIntoLimit =
                        (next == minZoom && value > minZoom) || (next == maxZoom && value < maxZoom)
                    if (steppedIntoLimit) {
                        hapticRef.value(CouiHapticEffect.Strength)
                        // Dim only once per limit hit
                        if (!atLimit.value) dimBar(true)
                    }
                    value = next
                }

                // Undim once the velocity points away from the limit the zoom sits at
                val leftLimit = atLimit.value &&
                    ((value == minZoom && vel > 0f) || (value == maxZoom && vel < 0f))
                if (leftLimit) dimBar(false)
                // Reports once per frame batch, and only on change. Holding the bar against a
                // limit therefore sends no further callbacks.
                if (value != zoomRef.value) onZoomChangeRef.value(value)
            }
        }
    }

    // Holds the running step animation, so that a new tap cancels it.
    val stepJob = remember { mutableStateOf<Job?>(null) }

    // Steps from the latest applied zoom and clamps the target. Example: at maxZoom a plus tap
    // gives to == from, so it returns without animating or calling back. Rapid taps restart from
    // whatever value the parent last applied.
    fun step(delta: Float) {
        stepJob.value?.cancel()
        val from = zoomRef.value
        val to = (delta + from).coerceIn(minZoom, maxZoom)
        if (to == from) return
        stepJob.value = scope.launch {
            // A fresh Animatable runs from the current zoom to the target over 100 ms. Its block
            // reports each frame's value as a new zoom.
            Animatable(from).animateTo(to, tween(100, easing = ZoomStepEasing)) {
                onZoomChangeRef.value(value)
            }
        }
    }

    // One formatted string is shared by the semantics, the thumb label and the large value label.
    val currentLabel = CameraLensBarDefaults.formatZoomRatio(zoom)
    // IntrinsicSize.Max sizes the column to its widest child's intrinsic width, and the label
    // canvas below fills that width.
    Column(
        modifier = modifier
            .width(IntrinsicSize.Max)
            .semantics {
                // Accessibility reads the formatted ratio with a multiplication sign appended.
                stateDescription = currentLabel + "×"
                // The zoom is clamped so the reported progress stays inside the declared range,
                // even when the parent passes an out-of-range zoom.
                progressBarRangeInfo =
                    ProgressBarRangeInfo(zoom.coerceIn(minZoom, maxZoom), minZoom..maxZoom)
            },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (showValueLabels) {
            // This canvas is labelsOverlap shorter than labelsHeight, but ZoomValueLabels centers
            // its content on labelsHeight / 2.
            ZoomValueLabels(
                zoomText = currentLabel,
                minText = CameraLensBarDefaults.formatZoomRatio(minZoom),
                maxText = CameraLensBarDefaults.formatZoomRatio(maxZoom),
                visibility = { labelsVisibility.value },
                colors = colors,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(CameraZoomBarDefaults.labelsHeight - CameraZoomBarDefaults.labelsOverlap),
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (showStepButtons) {
                // Minus button: a tap steps down once, and a hold zooms down at the full joystick
                // speed until release.
                ZoomStepButton(
                    plus = false,
                    enabled = enabled,
                    onStep = { step(-CameraZoomBarDefaults.stepRatio) },
                    onHoldStart = { startZooming(-CameraZoomBarDefaults.holdVelocity) },
                    onHoldEnd = { stopZooming() },
                    colors = colors,
                )
            }
            // A drag shows the labels and starts the loop. onDrag only updates velocity, which the
            // loop picks up at its next batch.
            ZoomJoystick(
                zoomText = currentLabel,
                enabled = enabled,
                onDragStart = { v ->
                    showLabels(true)
                    startZooming(v)
                },
                onDrag = { v -> velocity.floatValue = v },
                onDragEnd = {
                    stopZooming()
                    showLabels(false)
                },
                onTap = {
                    // A tap shows the labels for a moment
                    labelsJob.value?.cancel()
                    labelsJob.value = scope.launch {
                        // Fades in, holds for LABELS_TAP_HOLD_MILLIS, then fades out. Cancelling
                        // this job at any point stops the sequence.
                        labelsVisibility.animateTo(1f, tween(250, easing = ZoomLabelEasing))
                        delay(LABELS_TAP_HOLD_MILLIS)
                        labelsVisibility.animateTo(0f, tween(250, easing = ZoomLabelEasing))
                    }
                },
                barAlpha = { barAlpha.value },
                colors = colors,
                modifier = Modifier.padding(horizontal = CameraZoomBarDefaults.barHorizontalMargin),
            )
            if (showStepButtons) {
                // Plus button, the mirror of the minus button, with a positive step and velocity.
                ZoomStepButton(
                    plus = true,
                    enabled = enabled,
                    onStep = { step(CameraZoomBarDefaults.stepRatio) },
                    onHoldStart = { startZooming(CameraZoomBarDefaults.holdVelocity) },
                    onHoldEnd = { stopZooming() },
                    colors = colors,
                )
            }
        }
    }
}

/**
 * Spring-back joystick: dragging the thumb away from the middle reports a zoom velocity
 * (via [onDragStart] and [onDrag]); releasing returns the thumb to the middle (via [onDragEnd]).
 * A tap fires [onTap].
 */
@Composable
private fun ZoomJoystick(
    zoomText: String,
    enabled: Boolean,
    onDragStart: (Float) -> Unit,
    onDrag: (Float) -> Unit,
    onDragEnd: () -> Unit,
    onTap: () -> Unit,
    barAlpha: () -> Float,
    colors: CameraZoomBarColors,
    modifier: Modifier = Modifier,
) {
    // Density drives the font scale correction and the dp-to-px conversions below.
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    val measurer = rememberTextMeasurer()
    // These refs let the pointerInput block, which is keyed only on enabled, call the latest
    // callbacks without restarting gesture detection.
    val onDragStartRef = rememberUpdatedState(onDragStart)
    val onDragRef = rememberUpdatedState(onDrag)
    val onDragEndRef = rememberUpdatedState(onDragEnd)
    val onTapRef = rememberUpdatedState(onTap)
    // Thumb position along the track, 0.5 is the middle
    val drag = remember { Animatable(0.5f) }
    // True during a drag. It hides the thumb's text label.
    val pressed = remember { mutableStateOf(false) }
    // Runs from 0 to 1 while a drag is held. It interpolates the thumb size and line width toward
    // their dragging values.
    val press = remember { Animatable(0f) }
    // Drops to 0 on release and fades back to 1, which fades the thumb label in again.
    val barFade = remember { Animatable(1f) }
    // The size is divided by fontScale so the text ignores the user's font scaling. With fontScale
    // 1.3, value / 1.3 sp converts back to the same pixel size.
    val text = remember(density) {
        TextStyle(
            fontSize = (CameraZoomBarDefaults.thumbTextSize.value / density.fontScale).sp,
            fontWeight = FontWeight.Bold,
        )
    }
    // The label is measured again only when the text or the style changes.
    val label = remember(zoomText, text) { measurer.measure(zoomText, text) }
    val suffix = rememberZoomSuffix(large = false)
    val widthDp = CameraZoomBarDefaults.barWidth
    val heightDp = CameraZoomBarDefaults.barHeight

    // Animates the press emphasis over 300 ms. A newer animateTo on press replaces one that is
    // still running.
    fun emphasize(on: Boolean) {
        scope.launch {
            press.animateTo(if (on) 1f else 0f, tween(300, easing = ZoomMoveEaseEasing))
        }
    }

    // Example: release at fraction 1.0 gives 0.5 / 0.5 × 334 + 333 = 667 ms. Release at 0.75 gives
    // 167 + 333 = 500 ms, and release at the middle gives 333 ms.
    fun returnToMiddle(from: Float) {
        // The farther the thumb was dragged, the longer it takes to come back
        val duration = (abs(from - 0.5f) / 0.5f * 334f).toInt() + 333
        scope.launch {
            // Snapping first makes the return start from the release fraction, even if a snapTo
            // launched during the drag hasn't run yet.
            drag.snapTo(from)
            drag.animateTo(0.5f, tween(duration, easing = ZoomMoveEaseEasing))
        }
        scope.launch {
            // Runs alongside the return animation and restarts the thumb label fade from zero.
            barFade.snapTo(0f)
            barFade.animateTo(1f, tween(183, easing = ZoomStandardEasing))
        }
    }

    // Maps the thumb fraction to velocity: 0 gives −holdVelocity, 0.5 gives 0 and 1 gives
    // +holdVelocity. A full drag therefore matches the speed of a button hold.
    fun velocityAt(fraction: Float) = (fraction - 0.5f) / 0.5f * CameraZoomBarDefaults.holdVelocity

    Canvas(
        modifier = modifier
            .size(widthDp, heightDp)
            .graphicsLayer { alpha = barAlpha() }
            .pointerInput(enabled) {
                if (!enabled) return@pointerInput
                awaitEachGesture {
                    val down = awaitFirstDown()
                    var overSlop = 0f
                    // Records how far the finger went past touch slop, in px, so the thumb jumps
                    // to where the finger actually is.
                    val dragStart = awaitHorizontalTouchSlopOrCancellation(down.id) { change, over ->
                        change.consume()
                        overSlop = over
                    }
                    // A null result means the pointer lifted or the gesture was consumed
                    // elsewhere. Only a lift with no pointer still down counts as a tap.
                    if (dragStart == null) {
                        // Released without dragging: a tap
                        if (currentEvent.changes.none { it.pressed }) onTapRef.value()
                        return@awaitEachGesture
                    }
                    // The thumb's full range in px, measured with the dragging thumb size.
                    // Example: width 200, padding 10 and thumb 40 give travel 140, so a 14 px move
                    // shifts the fraction by 0.1.
                    val travel = size.width - CameraZoomBarDefaults.barPadding.toPx() * 2f -
                        CameraZoomBarDefaults.draggingThumbSize.toPx()
                    // Starts from the thumb's current position, which may be partway through a
                    // return animation, so a quick re-grab continues from there.
                    var fraction = (drag.value + overSlop / travel).coerceIn(0f, 1f)
                    pressed.value = true
                    emphasize(true)
                    // snapTo suspends, so it is launched. The local fraction is the source of
                    // truth for the rest of the drag.
                    scope.launch { drag.snapTo(fraction) }
                    onDragStartRef.value(velocityAt(fraction))
                    // The cleanup runs both on a normal lift and on cancellation.
                    try {
                        horizontalDrag(dragStart.id) { change ->
                            fraction = (fraction + change.positionChange().x / travel).coerceIn(0f, 1f)
                            change.consume()
                            scope.launch { drag.snapTo(fraction) }
                            onDragRef.value(velocityAt(fraction))
                        }
                    } finally {
                        // Cleanup order: drop the emphasis, animate the thumb home, then stop
                        // zooming and fade the labels through onDragEnd.
                        pressed.value = false
                        emphasize(false)
                        returnToMiddle(fraction)
                        onDragEndRef.value()
                    }
                }
            },
    ) {
        val width = size.width
        val centerY = size.height / 2f
        val padding = CameraZoomBarDefaults.barPadding.toPx()
        val emphasis = press.value
        // Interpolates between the resting and dragging sizes by the press emphasis.
        val thumbSize = lerpPx(
            CameraZoomBarDefaults.thumbSize.toPx(),
            CameraZoomBarDefaults.draggingThumbSize.toPx(),
            emphasis,
        )
        val lineWidth = lerpPx(
            CameraZoomBarDefaults.lineWidth.toPx(),
            CameraZoomBarDefaults.draggingLineWidth.toPx(),
            emphasis,
        )
        val halfLine = lineWidth / 2f
        // Fraction 0 puts the thumb against the left padding, and 1 puts it against the right
        // padding.
        val thumbLeft = drag.value * (width - padding * 2f - thumbSize) + padding
        val thumbRadius = thumbSize / 2f
        val thumbCenter = thumbLeft + thumbRadius
        // Highlight from the middle of the bar to the thumb
        if (thumbCenter > (width + thumbSize) / 2f) {
            drawLine(
                colors.highlightColor,
                Offset(width / 2f, centerY),
                Offset(thumbCenter - thumbRadius, centerY),
                lineWidth,
                StrokeCap.Butt,
            )
        } else if (thumbCenter < (width - thumbSize) / 2f) {
            drawLine(
                colors.highlightColor,
                Offset(width / 2f, centerY),
                Offset(thumbCenter + thumbRadius, centerY),
                lineWidth,
                StrokeCap.Butt,
            )
        }
        // A corner radius of half the line width makes the track ends fully round.
        val corner = CornerRadius(halfLine, halfLine)
        val leftTrackEnd = thumbCenter - thumbRadius
        // The left track runs from the padding to the thumb's left edge, extended by halfLine so
        // its rounded end reaches under the ring. The shadow is drawn first and the track on top
        // at the same rectangle.
        if (leftTrackEnd > padding) {
            val topLeft = Offset(padding, centerY - halfLine)
            val trackSize = Size(leftTrackEnd + halfLine - padding, lineWidth)
            drawRoundRect(colors.trackShadowColor, topLeft, trackSize, corner)
            drawRoundRect(colors.trackColor, topLeft, trackSize, corner)
        }
        val rightTrackStart = thumbCenter + thumbRadius
        val trackRight = width - padding
        // The right track mirrors the left one: it starts halfLine inside the thumb's right edge
        // and runs to the right padding.
        if (rightTrackStart < trackRight) {
            val left = rightTrackStart - halfLine
            val topLeft = Offset(left, centerY - halfLine)
            val trackSize = Size(trackRight - left, lineWidth)
            drawRoundRect(colors.trackShadowColor, topLeft, trackSize, corner)
            drawRoundRect(colors.trackColor, topLeft, trackSize, corner)
        }
        // A stroke centered on radius (thumbSize − halfLine) / 2 with width halfLine has its outer
        // edge at exactly thumbSize / 2.
        drawCircle(
            colors.thumbColor,
            (thumbSize - halfLine) / 2f,
            Offset(thumbCenter, centerY),
            style = Stroke(width = halfLine),
        )
        // The thumb label is hidden while pressed and fades back in over 183 ms after release.
        if (!pressed.value && barFade.value > 0f) {
            val spacing = CameraZoomBarDefaults.thumbSuffixSpacing.toPx()
            val suffixWidth = CameraZoomBarDefaults.smallSuffixWidth.toPx()
            // Centers the text, spacing and suffix together as one group on the thumb.
            val textLeft = thumbCenter - (label.size.width + spacing + suffixWidth) / 2f
            val textTop = centerY - label.size.height / 2f
            drawOutlinedText(label, Offset(textLeft, textTop), colors, barFade.value)
            drawZoomSuffix(
                suffix,
                large = false,
                left = textLeft + label.size.width + spacing,
                centerY = centerY,
                color = colors.contentColor,
                alpha = barFade.value,
            )
        }
    }
}

/**
 * A tap calls onStep. A long press calls onHoldStart, and its release calls onHoldEnd. The press
 * dims the button to half alpha until release. detectTapGestures doesn't call onTap after a long
 * press, so a hold never also steps.
 */
@Composable
private fun ZoomStepButton(
    plus: Boolean,
    enabled: Boolean,
    onStep: () -> Unit,
    onHoldStart: () -> Unit,
    onHoldEnd: () -> Unit,
    colors: CameraZoomBarColors,
    modifier: Modifier = Modifier,
) {
    val scope = rememberCoroutineScope()
    val pressAlpha = remember { Animatable(1f) }
    val onStepRef = rememberUpdatedState(onStep)
    val onHoldStartRef = rememberUpdatedState(onHoldStart)
    val onHoldEndRef = rememberUpdatedState(onHoldEnd)
    Canvas(
        modifier = modifier
            .size(CameraZoomBarDefaults.buttonSize)
            .graphicsLayer { this.alpha = pressAlpha.value }
            .semantics {
                role = Role.Button
                // The accessibility click action is added only when enabled, and it performs a
                // single step.
                if (enabled) {
                    onClick {
                        onStepRef.value()
                        true
                    }
                }
            }
            .pointerInput(enabled) {
                if (!enabled) return@pointerInput
                // Reset on every press so a previous hold doesn't trigger onHoldEnd for a plain
                // tap.
                var held = false
                detectTapGestures(
                    onLongPress = {
                        held = true
                        onHoldStartRef.value()
                    },
                    onPress = {
                        held = false
                        scope.launch { pressAlpha.animateTo(0.5f, tween(180, easing = ZoomStandardEasing)) }
                        tryAwaitRelease()
                        if (held) onHoldEndRef.value()
                        scope.launch { pressAlpha.animateTo(1f, tween(180, easing = ZoomStandardEasing)) }
                    },
                    onTap = { onStepRef.value() },
                )
            },
    ) {
        val center = Offset(size.width / 2f, size.height / 2f)
        val halfLength = CameraZoomBarDefaults.buttonCrossLength.toPx() / 2f
        val halfThickness = CameraZoomBarDefaults.buttonCrossWidth.toPx() / 2f
        val shadowStep = CameraZoomBarDefaults.buttonShadowStep.toPx()
        // Stacked, progressively larger translucent copies form the shadow
        ButtonShadowAlphas.forEachIndexed { index, shadowAlpha ->
            val grow = (ButtonShadowAlphas.size - index) * shadowStep
            val shadowColor = colors.buttonShadowColor.copy(alpha = colors.buttonShadowColor.alpha * shadowAlpha)
            val shadowHalfLength = halfLength + grow
            val shadowHalfThickness = grow + halfThickness
            drawCrossBar(center, shadowHalfLength, shadowHalfThickness, horizontal = true, color = shadowColor)
            // Plus adds a vertical bar. Minus keeps only the horizontal bar.
            if (plus) {
                drawCrossBar(center, shadowHalfLength, shadowHalfThickness, horizontal = false, color = shadowColor)
            }
        }
        drawCrossBar(center, halfLength, halfThickness, horizontal = true, color = colors.buttonIconColor)
        if (plus) {
            drawCrossBar(center, halfLength, halfThickness, horizontal = false, color = colors.buttonIconColor)
        }
    }
}

/**
 * Draws a rounded rectangle centered on center. The long side uses halfLength and the short side
 * uses halfThickness, and a corner radius of halfThickness rounds both short ends fully.
 */
private fun DrawScope.drawCrossBar(
    center: Offset,
    halfLength: Float,
    halfThickness: Float,
    horizontal: Boolean,
    color: Color,
) {
    val halfWidth = if (horizontal) halfLength else halfThickness
    val halfHeight = if (horizontal) halfThickness else halfLength
    drawRoundRect(
        color,
        Offset(center.x - halfWidth, center.y - halfHeight),
        Size(halfWidth * 2f, halfHeight * 2f),
        CornerRadius(halfThickness, halfThickness),
    )
}

/**
 * Draws the current value in the middle and the min and max values at the edges. Each group scales
 * and fades with visibility().
 */
@Composable
private fun ZoomValueLabels(
    zoomText: String,
    minText: String,
    maxText: String,
    visibility: () -> Float,
    colors: CameraZoomBarColors,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    val measurer = rememberTextMeasurer()
    // Uses the same fontScale division as the thumb text, so label sizes ignore the user's font
    // scaling.
    val valueStyle = remember(density) {
        TextStyle(
            fontSize = (CameraZoomBarDefaults.valueTextSize.value / density.fontScale).sp,
            fontWeight = FontWeight.Normal,
        )
    }
    val minMaxStyle = remember(density) {
        TextStyle(
            fontSize = (CameraZoomBarDefaults.minMaxTextSize.value / density.fontScale).sp,
            fontWeight = FontWeight.Normal,
        )
    }
    val valueLayout = remember(zoomText, valueStyle) { measurer.measure(zoomText, valueStyle) }
    // The current value is laid out against the width of a reference value so it doesn't jump
    val standardWidth = remember(valueStyle) { measurer.measure(STANDARD_VALUE_TEXT, valueStyle).size.width }
    // The min and max layouts are measured again only when their text or style changes.
    val minLayout = remember(minMaxStyle, minText) { measurer.measure(minText, minMaxStyle) }
    val maxLayout = remember(minMaxStyle, maxText) { measurer.measure(maxText, minMaxStyle) }
    val largeSuffix = rememberZoomSuffix(large = true)
    val smallSuffix = rememberZoomSuffix(large = false)
    Canvas(modifier) {
        val visible = visibility()
        // Nothing is drawn while the labels are hidden.
        if (visible <= 0f) return@Canvas
        // The vertical center comes from the full labelsHeight, not from the canvas height the
        // caller passes in.
        val centerY = CameraZoomBarDefaults.labelsHeight.toPx() / 2f
        val centerX = size.width / 2f
        val valueWidth = CameraZoomBarDefaults.valueWidth.toPx()
        val largeSpacing = CameraZoomBarDefaults.largeSuffixSpacing.toPx()
        // The suffix position depends on standardWidth rather than the current text, so the suffix
        // stays put while the value text right-aligns against it and grows leftward.
        val suffixLeft = centerX - valueWidth / 2f +
            (valueWidth - CameraZoomBarDefaults.largeSuffixWidth.toPx() + standardWidth + largeSpacing) / 2f
        // The current value scales from 0.5 when hidden to 1 when shown. The min and max groups
        // scale from 0 to 1.
        val valueScale = visible * 0.5f + 0.5f
        scale(valueScale, valueScale, Offset(centerX, centerY)) {
            val textLeft = suffixLeft - largeSpacing - valueLayout.size.width
            val textTop = centerY - valueLayout.size.height / 2f
            drawOutlinedText(valueLayout, Offset(textLeft, textTop), colors, visible)
            drawZoomSuffix(largeSuffix, true, suffixLeft, centerY, colors.contentColor, visible)
        }

        val minMaxMargin = CameraZoomBarDefaults.minMaxMargin.toPx()
        val thumbSpacing = CameraZoomBarDefaults.thumbSuffixSpacing.toPx()
        val smallWidth = CameraZoomBarDefaults.smallSuffixWidth.toPx()
        // Each edge group scales about its own center, so it grows in place next to the margin.
        val minPivot = Offset((minLayout.size.width + thumbSpacing + smallWidth) / 2f + minMaxMargin, centerY)
        scale(visible, visible, minPivot) {
            val textTop = centerY - minLayout.size.height / 2f
            drawOutlinedText(minLayout, Offset(minMaxMargin, textTop), colors, visible)
            drawZoomSuffix(
                smallSuffix,
                false,
                minLayout.size.width + minMaxMargin + thumbSpacing,
                centerY,
                colors.contentColor,
                visible,
            )
        }

        // The max group is right-aligned: its full width, including spacing and suffix, ends
        // minMaxMargin before the right edge.
        val maxWidth = maxLayout.size.width + thumbSpacing + smallWidth
        val maxLeft = size.width - minMaxMargin - maxWidth
        scale(visible, visible, Offset(maxWidth / 2f + maxLeft, centerY)) {
            val textTop = centerY - maxLayout.size.height / 2f
            drawOutlinedText(maxLayout, Offset(maxLeft, textTop), colors, visible)
            drawZoomSuffix(
                smallSuffix,
                false,
                maxLeft + maxLayout.size.width + thumbSpacing,
                centerY,
                colors.contentColor,
                visible,
            )
        }
    }
}

/**
 * Draws the outline stroke first and the fill on top, both at the same alpha, so the stroke's
 * outer half shows around the glyphs.
 */
private fun DrawScope.drawOutlinedText(
    layout: TextLayoutResult,
    topLeft: Offset,
    colors: CameraZoomBarColors,
    alpha: Float,
) {
    drawText(
        textLayoutResult = layout,
        color = colors.contentOutlineColor,
        topLeft = topLeft,
        alpha = alpha,
        drawStyle = Stroke(width = CameraZoomBarDefaults.textOutlineWidth.toPx()),
    )
    drawText(
        textLayoutResult = layout,
        color = colors.contentColor,
        topLeft = topLeft,
        alpha = alpha,
    )
}

/**
 * SVG-style path data that drawZoomSuffix draws in a 12 × 20 viewport for the large suffix and 8 ×
 * 16 for the small one. The fill and rim paths are drawn over each other.
 */
private const val ZOOM_SUFFIX_LARGE_FILL =
    "M2.325,6.19L1.191,7.325L4.867,11L1.191,14.675L2.325,15.81L6.001,12.134L9.676,15.81L10.811,14.676L7.135,11L10.811,7.324L9.676,6.19L6.001,9.866L2.325,6.19Z"
private const val ZOOM_SUFFIX_LARGE_RIM =
    "M0.724,7.325L2.325,5.724L6.001,9.399L9.676,5.724L11.277,7.324L7.602,11L11.277,14.676L9.676,16.277L6.001,12.601L2.325,16.276L0.724,14.675L4.4,11L0.724,7.325ZM4.866,11L1.191,14.675L2.325,15.81L6.001,12.134L9.676,15.81L10.81,14.676L7.135,11L10.811,7.324L9.676,6.19L6.001,9.866L2.325,6.19L1.191,7.325L4.866,11Z"
private const val ZOOM_SUFFIX_SMALL_FILL =
    "M1.592,5.748L0.746,6.594L3.15,8.998L0.746,11.402L1.594,12.25L3.998,9.846L6.401,12.249L7.247,11.403L4.844,9L7.249,6.595L6.401,5.747L3.996,8.152L1.592,5.748Z"
private const val ZOOM_SUFFIX_SMALL_RIM =
    "M0.213,6.594L1.592,5.215L3.996,7.618L6.401,5.213L7.782,6.595L5.377,9L7.78,11.403L6.401,12.782L3.998,10.379L1.594,12.783L0.212,11.402L2.617,8.998L0.213,6.594ZM3.15,8.998L0.746,11.402L1.594,12.25L3.998,9.846L6.401,12.249L7.247,11.403L4.844,9L7.249,6.595L6.401,5.747L3.996,8.152L1.592,5.748L0.746,6.594L3.15,8.998Z"

/**
 * Each path pair is parsed once per call site and kept for the given size.
 */
@Composable
private fun rememberZoomSuffix(large: Boolean): ZoomSuffixPaths = remember(large) {
    val fill =
        PathParser().parsePathString(if (large) ZOOM_SUFFIX_LARGE_FILL else ZOOM_SUFFIX_SMALL_FILL)
            .toPath()
    val rim =
        PathParser().parsePathString(if (large) ZOOM_SUFFIX_LARGE_RIM else ZOOM_SUFFIX_SMALL_RIM)
            .toPath()
    // With EvenOdd, areas covered by an even number of subpaths are left unfilled.
    rim.fillType = PathFillType.EvenOdd
    fill.fillType = PathFillType.EvenOdd
    ZoomSuffixPaths(fill, rim)
}

/**
 * Scales the viewport to the target suffix size and centers it vertically on centerY. It draws the
 * fill in color and then the rim in black at 30% of the given alpha.
 */
private fun DrawScope.drawZoomSuffix(
    paths: ZoomSuffixPaths,
    large: Boolean,
    left: Float,
    centerY: Float,
    color: Color,
    alpha: Float,
) {
    val width = (if (large) CameraZoomBarDefaults.largeSuffixWidth else CameraZoomBarDefaults.smallSuffixWidth).toPx()
    val height = (if (large) CameraZoomBarDefaults.largeSuffixHeight else CameraZoomBarDefaults.smallSuffixHeight).toPx()
    // Path data viewport size
    val viewportWidth = if (large) 12f else 8f
    val viewportHeight = if (large) 20f else 16f
    val top = centerY - height / 2f
    translate(left, top) {
        scale(width / viewportWidth, height / viewportHeight, pivot = Offset.Zero) {
            drawPath(paths.fill, color, alpha)
            drawPath(paths.rim, Color.Black, alpha * 0.3f)
        }
    }
}

/**
 * Linear interpolation. Example: a = 4, b = 8 and t = 0.25 give 5.
 */
private fun lerpPx(a: Float, b: Float, t: Float) = a + (b - a) * t
