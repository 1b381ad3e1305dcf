/*
 * Draws Compose Canvas progress indicators: a linear bar, a circular ring and a rotating spinner.
 * Each one switches between a determinate and an indeterminate form on whether `progress` or
 * `paused` is given. Determinate values are clamped to 0..1 and reported through progress
 * semantics. Indeterminate forms are driven by frame-clock state: an infinite transition for the
 * bar, raw frame milliseconds for the loading ring, and a keyframe counter for the spinner. The
 * keyframe counter is mapped through the trim and start-angle curves. The circular ring also takes
 * pause and error overlays from a remembered CircularProgressStateAnimation, whose fractions blend
 * sizes, colors and icon alpha while drawing.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.withInfiniteAnimationFrameMillis
import androidx.compose.animation.core.withInfiniteAnimationFrameNanos
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.FloatState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.LongState
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.MotionDurationScale
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.lerp
import io.github.dortalor.coui.kmp.anim.COUIMoveEaseEasing
import io.github.dortalor.coui.kmp.theme.COUITheme
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Period of one full turn of the loading-view ring; frame time modulo this gives the angle, so
 * 1250 ms lands at 250 ms, a quarter turn.
 */
private val LoadingViewTurnMillis = 1_000L

/**
 * Non-bouncy, low-stiffness spring for determinate progress changes; it settles once within 0.001
 * of the target.
 */
private val CircularProgressSpring = spring<Float>(
    dampingRatio = Spring.DampingRatioNoBouncy,
    stiffness = 50f,
    visibilityThreshold = 0.001f,
)

/**
 * Added on every side of the determinate ring's canvas, so a 40dp indicator occupies 48dp.
 */
private val CircularProgressPadding = 4f.dp
/**
 * Alpha given to the track color when the type is FollowTheme.
 */
private const val FollowThemeTrackAlpha = 0.34901962f
private val CircularErrorDiameter = 19f.dp
private val CircularErrorStrokeWidth = 1.5f.dp
private val CircularErrorBarWidth = 1.6f.dp
private val CircularErrorBarHeight = 5.25f.dp
private val CircularErrorBarBias = 4.25f.dp
private val CircularErrorDotRadius = 1.1f.dp
private val CircularErrorDotBias = 3.1f.dp
private val CircularPauseBarWidth = 4f.dp
private val CircularPauseBarHeight = 16f.dp
private val CircularPauseBarGap = 4f.dp
private val CircularPauseBarRadius = 1f.dp
private val CircularShadowRadius = 4f.dp
private val CircularShadowOffsetY = 2f.dp
internal const val PauseIconMinScale = 0.7f
private const val ErrorIconMinScale = 0.7f

// Duration of one spinner keyframe in nanoseconds (60 fps).
private const val RotatingSpinnerFrameNanos = 1.6666666666666666E7
/**
 * The keyframe counter wraps at 76, but is normalized against 75. So values in 75..76 hold the
 * final pose, which matches the start pose after the start-angle wrap.
 */
private const val RotatingSpinnerFrameCount = 76f
private const val RotatingSpinnerLastKeyframe = 75f
/**
 * Fraction of the normalized cycle where both the trim curve and the offset curve switch from
 * their first segment to their second.
 */
private const val RotatingSpinnerBreakpoint = 0.49333334f
private val RotatingSpinnerStandardEasing = CubicBezierEasing(0.167f, 0.167f, 0.833f, 0.833f)
private val RotatingSpinnerTrimGrowEasing = CubicBezierEasing(0.167f, 0.167f, 0.833f, 1f)
private val RotatingSpinnerTrimShrinkEasing = CubicBezierEasing(0.167f, 0f, 0.833f, 0.833f)
/**
 * Degrees removed from the spinner's full circle, so its sweep ranges from 273.6 down to 50.4
 * degrees.
 */
private const val TrimStartMin = 86.4f
private const val TrimStartMax = 309.6f
/**
 * Offset curve endpoints in degrees, added to the spinner's start angle: start to mid before the
 * breakpoint, mid to end after it.
 */
private const val TrimOffsetStart = -90f
private const val TrimOffsetMid = -41f
private const val TrimOffsetEnd = 270f
internal const val RotatingSpinnerOpacity = 0.85f
internal const val SmallRotatingSpinnerOpacity = 0.2509804f

/**
 * Linear progress indicator: determinate fills from 0..1, indeterminate slides three segments across the track.
 */
@Composable
fun LinearProgressIndicator(
    modifier: Modifier = Modifier,
    progress: Float? = null,
    enabled: Boolean = true,
    colors: ProgressIndicatorColors = ProgressIndicatorDefaults.progressIndicatorColors(),
    height: Dp = ProgressIndicatorDefaults.defaultLinearProgressIndicatorHeight,
) {
    // Background is the track and foreground is the fill or segments, both resolved for the
    // enabled flag.
    val backgroundColor = colors.backgroundColor(enabled)
    val foregroundColor = colors.foregroundColor(enabled)
    val layoutDirection = LocalLayoutDirection.current
    // A horizontal scale of -1 around the center mirrors all fill drawing in right-to-left
    // layouts.
    val rtlMultiplier = if (layoutDirection == LayoutDirection.Rtl) -1f else 1f
    if (progress == null) {
        val transition = rememberInfiniteTransition()
        // Linear 0..1 ramp every 1250 ms that jumps back to 0, feeding the segment positions.
        val animationProgress by transition.animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(1250, easing = LinearEasing),
                repeatMode = RepeatMode.Restart,
            ),
        )
        Canvas(
            modifier = modifier
                .semantics { progressBarRangeInfo = ProgressBarRangeInfo.Indeterminate }
                .fillMaxWidth()
                .height(height),
        ) {
            // Full-width pill track with corners of half the height.
            drawRoundRect(
                color = backgroundColor,
                size = size,
                cornerRadius = CornerRadius(size.height / 2),
            )
            // Only the segments are mirrored; the symmetric track needs no flip.
            withTransform({ scale(rtlMultiplier, 1f, pivot = center) }) {
                repeat(3) { index -> drawIndeterminateSegment(animationProgress, index, foregroundColor) }
            }
        }
    } else {
        // Out-of-range values are clamped, e.g. 1.3 becomes 1 and -0.2 becomes 0, for both drawing
        // and semantics.
        val target = progress.coerceIn(0f, 1f)
        Canvas(
            modifier = modifier
                .semantics { progressBarRangeInfo = ProgressBarRangeInfo(target, 0f..1f) }
                .fillMaxWidth()
                .height(height),
        ) {
            val corner = CornerRadius(size.height / 2)
            // The square-cornered fill is cut by this rounded track shape, so a partial fill gets
            // a rounded left end and a square inner edge.
            val clipPath = Path().apply {
                addRoundRect(RoundRect(Rect(Offset.Zero, size), corner))
            }
            clipPath(clipPath, ClipOp.Intersect) {
                drawRect(backgroundColor)
                // The fill starts at x = 0; under the RTL mirror it grows from the right edge
                // instead.
                withTransform({ scale(rtlMultiplier, 1f, pivot = center) }) {
                    drawRect(
                        color = foregroundColor,
                        size = Size(size.width * target, size.height),
                    )
                }
            }
        }
    }
}

/**
 * Circular progress indicator: determinate arc + pause/error overlays, indeterminate loading-view spinner.
 */
@Composable
fun CircularProgressIndicator(
    modifier: Modifier = Modifier,
    progress: Float? = null,
    state: CircularProgressState? = CircularProgressState.Normal,
    type: CircularProgressType? = CircularProgressType.Default,
    colors: ProgressIndicatorColors =
        if (progress == null) ProgressIndicatorDefaults.loadingViewColors()
        else ProgressIndicatorDefaults.circularProgressIndicatorColors(),
    strokeWidth: Dp =
        if (progress == null) ProgressIndicatorDefaults.defaultLoadingViewStrokeWidth
        else ProgressIndicatorDefaults.largeCircularProgressIndicatorStrokeWidth,
    size: Dp =
        if (progress == null) ProgressIndicatorDefaults.defaultLoadingViewSize
        else ProgressIndicatorDefaults.largeCircularProgressIndicatorSize,
) {
    val backgroundColor = colors.backgroundColor()
    // The enabled flag is hard-wired to true because this indicator has no disabled state.
    val foregroundColor = colors.foregroundColor(enabled = true)
    if (progress == null) {
        // Holds -1 until the first frame arrives, which suppresses the arc below.
        val frameTimeMillis = rememberLoadingViewFrameTime()
        Canvas(
            modifier = modifier
                .semantics { progressBarRangeInfo = ProgressBarRangeInfo.Indeterminate }
                .size(size),
        ) {
            val thicknessPx = strokeWidth.toPx()
            val indicatorPx = size.toPx()
            // The stroke straddles the radius, so subtracting one stroke width keeps it inside the
            // bounds: size 40 with stroke 4 gives radius 18, and the outer edge sits at 20.
            val radius = (indicatorPx - thicknessPx) / 2f
            val arcCenter = Offset(indicatorPx / 2f, indicatorPx / 2f)
            drawCircularBackground(backgroundColor, radius, arcCenter, thicknessPx)
            val reveal = frameTimeMillis.longValue
            if (reveal < 0L) return@Canvas
            // Angle in degrees through the current turn, e.g. frame time 1250 gives 250 ms into
            // the turn, which is 90 degrees.
            val turnFraction = (reveal % LoadingViewTurnMillis) * 360f / LoadingViewTurnMillis
            // The sweep grows to its widest half-way through each turn.
            val sweep = (2f - abs(180f - turnFraction) / 180f) * 60f
            val arcTopLeft = Offset(arcCenter.x - radius, arcCenter.y - radius)
            val arcDiameter = radius * 2f
            // At turnFraction 0 the start is -120 with a 60-degree sweep, centered on the top. At
            // 180 the start is 60 with a 120-degree sweep.
            drawArc(
                color = foregroundColor,
                startAngle = turnFraction - 30f - 90f,
                sweepAngle = sweep,
                useCenter = false,
                topLeft = arcTopLeft,
                size = Size(arcDiameter, arcDiameter),
                style = Stroke(width = thicknessPx, cap = StrokeCap.Round),
            )
        }
    } else {
        val target = progress.coerceIn(0f, 1f)
        // Animate the determinate target with the circular progress spring.
        val deterministicProgress by animateFloatAsState(
            targetValue = target,
            animationSpec = CircularProgressSpring,
        )
        // The pause overlay runs only for the OnImage type; the error overlay runs for any type.
        val stateAnimation = rememberCircularProgressStateAnimation(
            paused = state == CircularProgressState.Paused && type == CircularProgressType.OnImage,
            error = state == CircularProgressState.Error,
        )
        val followTheme = type == CircularProgressType.FollowTheme
        val followThemeBackground = if (followTheme) backgroundColor.copy(alpha = FollowThemeTrackAlpha) else backgroundColor
        val errorColor = colors.errorColor
        val pauseColor = colors.pauseIconColor
        val shadowColor = colors.shadowColor
        // Only OnImage rings get a shadow, drawn beneath the faded layer.
        val drawShadow = type == CircularProgressType.OnImage
        Canvas(
            modifier = modifier
                .semantics { progressBarRangeInfo = ProgressBarRangeInfo(target, 0f..1f) }
                .size(CircularProgressPadding * 2 + size),
        ) {
            val center = this.center
            val errorFraction = stateAnimation.error.value
            // Ring diameter shrinks toward the error circle as the error fraction rises. A 40dp
            // size gives 32dp at fraction 0, 25.5dp at 0.5 and 19dp at 1.
            val canvasDiameter = lerp(
                (size - CircularProgressPadding * 2).toPx(),
                CircularErrorDiameter.toPx(),
                errorFraction,
            )
            val thicknessPx = lerp(strokeWidth.toPx(), CircularErrorStrokeWidth.toPx(), errorFraction)
            // Clamped at zero so a stroke wider than the diameter cannot give a negative radius.
            val radius = ((canvasDiameter - thicknessPx) / 2f).coerceAtLeast(0f)
            // Track and arc both blend into the error color, so at full error the ring is one
            // uniform circle.
            val lerpedBackground = lerp(followThemeBackground, errorColor, errorFraction)
            val lerpedForeground = lerp(foregroundColor, errorColor, errorFraction)
            // Keeps the sweep positive; at zero progress the round caps still mark the start at
            // the top.
            val sweepAngle = max(0.0001f, deterministicProgress * 360f)
            // Track and arc are drawn into one layer faded by the ring alpha.
            val layerAlpha = stateAnimation.ringAlpha.value
            // When the pause animation has faded the ring out fully, neither shadow nor ring is
            // drawn.
            if (layerAlpha > 0f) {
                if (drawShadow) drawRingShadow(shadowColor, radius, center, thicknessPx, layerAlpha)
                // Inside the offscreen layer, the Src arc replaces only track pixels rather than
                // anything behind the canvas. The layer alpha then fades track and arc together,
                // so they are not blended twice.
                withSrcCompositingLayer(layerAlpha) {
                    drawCircularBackground(lerpedBackground, radius, center, thicknessPx)
                    drawArc(
                        color = lerpedForeground,
                        startAngle = -90f,
                        sweepAngle = sweepAngle,
                        useCenter = false,
                        topLeft = Offset(center.x - radius, center.y - radius),
                        size = Size(radius * 2f, radius * 2f),
                        style = Stroke(width = thicknessPx, cap = StrokeCap.Round),
                        // The arc replaces the track pixels beneath it inside the layer.
                        blendMode = BlendMode.Src,
                    )
                }
            }
            // Pause icon: two rounded bars, scaled around the center.
            val pauseAlpha = stateAnimation.pauseIconAlpha.value
            if (pauseAlpha > 0f) {
                // The scale pivots on the canvas center, so the bars grow in place.
                val pauseScale = stateAnimation.pauseIconScale.value
                withTransform({ scale(pauseScale, pauseScale, pivot = center) }) {
                    val barWidth = CircularPauseBarWidth.toPx()
                    val barHeight = CircularPauseBarHeight.toPx()
                    val barGap = CircularPauseBarGap.toPx()
                    val corner = CornerRadius(CircularPauseBarRadius.toPx())
                    // Bars sit half the gap either side of center: with 4dp bars and a 4dp gap,
                    // they span center-6..-2dp and center+2..+6dp.
                    val left = center.x - barGap / 2f - barWidth
                    val right = center.x + barGap / 2f
                    listOf(left, right).forEach { barLeft ->
                        drawRoundRect(
                            color = pauseColor,
                            topLeft = Offset(barLeft, center.y - barHeight / 2f),
                            size = Size(barWidth, barHeight),
                            cornerRadius = corner,
                            alpha = pauseAlpha,
                        )
                    }
                }
            }
            // Grows from 0.7 at no error to 1 at full error, e.g. a fraction of 0.5 gives 0.85.
            val errorIconScale = ErrorIconMinScale + (1f - ErrorIconMinScale) * errorFraction
            // Error icon: an exclamation bar plus a dot, faded and scaled in with the error fraction.
            if (errorFraction > 0f) {
                withTransform({ scale(errorIconScale, errorIconScale, pivot = center) }) {
                    val barWidth = CircularErrorBarWidth.toPx()
                    val barLeft = center.x - barWidth / 2f
                    // The bar runs from 4.25dp above center to 1dp below. The dot spans 2.0 to
                    // 4.2dp below, leaving a 1dp gap before scaling.
                    val barTop = center.y - CircularErrorBarBias.toPx()
                    drawRect(
                        color = errorColor,
                        topLeft = Offset(barLeft, barTop),
                        size = Size(barWidth, CircularErrorBarHeight.toPx()),
                        alpha = errorFraction,
                    )
                    drawCircle(
                        color = errorColor,
                        radius = CircularErrorDotRadius.toPx(),
                        center = Offset(center.x, center.y + CircularErrorDotBias.toPx()),
                        alpha = errorFraction,
                    )
                }
            }
        }
    }
}

@Composable
private fun rememberCircularProgressStateAnimation(
    paused: Boolean,
    error: Boolean,
): CircularProgressStateAnimation {
    // One animation object per composition slot; the effects below mutate it while drawing reads
    // its values.
    val stateAnimation = remember { CircularProgressStateAnimation() }
    LaunchedEffect(paused) {
        val targetPauseIconAlpha = if (paused) 1f else 0f
        // Skips animating when pause alpha and ring alpha already sit at the targets, which are
        // pause 1 with ring 0 when paused and the reverse otherwise.
        if (
            stateAnimation.pauseIconAlpha.value == targetPauseIconAlpha &&
            stateAnimation.ringAlpha.value == 1f - targetPauseIconAlpha
        ) return@LaunchedEffect
        if (paused) {
            // Both animations run concurrently as children of the effect, so a new paused value
            // cancels them and restarts from current values.
            launch { stateAnimation.animatePauseIconIn() }
            launch { stateAnimation.animateRingIn() }
        } else {
            // The pause icon returns to full scale before fading out, so it leaves at full size.
            stateAnimation.pauseIconScale.snapTo(1f)
            launch { stateAnimation.animatePauseIconOut() }
            launch { stateAnimation.animateRingOut() }
        }
    }
    LaunchedEffect(error) {
        // Each error flip animates over 350 ms from wherever the previous animation had reached.
        stateAnimation.error.animateTo(
            targetValue = if (error) 1f else 0f,
            animationSpec = tween(durationMillis = 350, easing = COUIMoveEaseEasing),
        )
    }
    return stateAnimation
}

// Approximates a blurred shadow of the ring: a radial gradient whose stops follow the coverage of a
// Gaussian-blurred ring, shifted down by the shadow offset.
private fun DrawScope.drawRingShadow(
    color: Color,
    radius: Float,
    center: Offset,
    strokeWidth: Float,
    alpha: Float,
) {
    // The shadow blur radius is converted to a Gaussian sigma for the coverage curve below.
    val sigma = CircularShadowRadius.toPx() * 0.57735f + 0.5f
    val ringInnerRadius = radius - strokeWidth / 2f
    val ringOuterRadius = radius + strokeWidth / 2f
    // Three sigmas past the outer edge, the remaining coverage is negligible, so the gradient ends
    // there.
    val maxRadius = ringOuterRadius + 3f * sigma
    // A radial gradient needs a positive radius, so a degenerate ring draws no shadow.
    if (maxRadius <= 0f) return
    val steps = 16
    // Seventeen stops at evenly spaced fractions i/16 of the gradient radius.
    val stops = Array(steps + 1) { i ->
        val r = maxRadius * i / steps
        // Coverage is the share of a Gaussian centered at r that falls inside the ring band. If
        // the stroke is 2 sigma wide, r at the ring's middle gives about 0.683.
        val coverage = progressGaussianCdf((r - ringInnerRadius) / sigma) -
            progressGaussianCdf((r - ringOuterRadius) / sigma)
        // Final alpha is the color alpha times the clamped coverage times the ring's fade alpha.
        val shadowAlpha = color.alpha * coverage.coerceIn(0f, 1f) * alpha
        (r / maxRadius) to color.copy(alpha = shadowAlpha)
    }
    val shadowCenter = Offset(center.x, center.y + CircularShadowOffsetY.toPx())
    drawCircle(
        brush = Brush.radialGradient(
            colorStops = *stops,
            center = shadowCenter,
            radius = maxRadius,
        ),
        radius = maxRadius,
        center = shadowCenter,
    )
}

// Standard normal CDF using the Abramowitz-Stegun approximation of erf.
private fun progressGaussianCdf(x: Float): Float {
    // Uses the identity that the normal CDF of x is (1 + erf(x / sqrt 2)) / 2; erf is evaluated on
    // the magnitude only.
    val z = abs(x) / sqrt(2.0).toFloat()
    val t = 1f / (0.3275911f * z + 1f)
    val erf = 1f - t *
        ((((1.0614054f * t + -1.4531521f) * t + 1.4214138f) * t + -0.28449672f) * t + 0.2548296f) *
        exp(-z * z)
    // erf is odd, so negative inputs use (1 - erf) / 2. At x = 0 the polynomial coefficients sum
    // to 1, so erf is about 0 and the result is 0.5.
    return if (x >= 0f) (erf + 1f) * 0.5f else (1f - erf) * 0.5f
}

// Latest animation frame time in milliseconds; stays -1 until the first frame, so no arc is drawn
// before then.
@Composable
private fun rememberLoadingViewFrameTime(): LongState {
    val frameTimeMillis = remember { mutableLongStateOf(-1L) }
    // Keyed on the remembered state object, which never changes, so the loop runs for as long as
    // the composable stays composed.
    LaunchedEffect(frameTimeMillis) {
        while (true) {
            // Writes the frame clock's millisecond time on every frame; the Canvas reads it and
            // redraws.
            withInfiniteAnimationFrameMillis { frameTimeMillis.longValue = it }
        }
    }
    return frameTimeMillis
}

/**
 * Indeterminate spinner drawn by [RotatingProgressIndicator]; [size] is the outer bounds.
 */
@Composable
@NonRestartableComposable
fun InfiniteProgressIndicator(
    modifier: Modifier = Modifier,
    color: Color = COUITheme.colorScheme.primary,
    size: Dp = ProgressIndicatorDefaults.defaultInfiniteProgressIndicatorSize,
    strokeWidth: Dp = ProgressIndicatorDefaults.defaultInfiniteProgressIndicatorStrokeWidth,
) {
    RotatingProgressIndicator(
        modifier = modifier,
        paused = false,
        color = color,
        // The ring diameter leaves room for the stroke inside the outer bounds.
        size = size,
        ringDiameter = size - strokeWidth,
        strokeWidth = strokeWidth,
    )
}

/**
 * Draws one arc whose sweep is 360 minus the trim and whose start angle comes from the current
 * keyframe. Pausing stops the keyframe where it is.
 */
@Composable
fun RotatingProgressIndicator(
    modifier: Modifier = Modifier,
    paused: Boolean = false,
    color: Color = ProgressIndicatorDefaults.rotatingProgressIndicatorColor(),
    size: Dp = ProgressIndicatorDefaults.defaultRotatingProgressIndicatorSize,
    ringDiameter: Dp = ProgressIndicatorDefaults.defaultRotatingProgressIndicatorRingDiameter,
    strokeWidth: Dp = ProgressIndicatorDefaults.defaultRotatingProgressIndicatorStrokeWidth,
) {
    val frame = rememberRotatingSpinnerFrame(paused)
    Canvas(
        modifier = modifier
            .semantics { progressBarRangeInfo = ProgressBarRangeInfo.Indeterminate }
            .size(size),
    ) {
        val stroke = strokeWidth.toPx()
        val diameter = ringDiameter.toPx()
        // Centers the ring in the smaller canvas side. Half the stroke extends past ringDiameter,
        // e.g. size 24 with ring 20 gives inset 2.
        val inset = (this.size.minDimension - diameter) / 2f
        // Normalizes to 0..1, with frames 75..76 clamped to 1.
        val progressCycle = min(frame.floatValue, RotatingSpinnerLastKeyframe) / RotatingSpinnerLastKeyframe
        // At cycle 0 the trim is 86.4, a 273.6-degree arc. At the breakpoint it is 309.6, a
        // 50.4-degree arc.
        val trimStart = rotatingSpinnerTrimStart(progressCycle)
        drawArc(
            color = color,
            startAngle = rotatingSpinnerStartAngle(progressCycle, trimStart),
            sweepAngle = 360f - trimStart,
            useCenter = false,
            topLeft = Offset(inset, inset),
            size = Size(diameter, diameter),
            style = Stroke(width = stroke, cap = StrokeCap.Butt),
        )
    }
}

// Current spinner keyframe in 0 until RotatingSpinnerFrameCount, advanced from frame time and scaled
// by the MotionDurationScale. Restarts from the current frame whenever the scale changes.
@Composable
private fun rememberRotatingSpinnerFrame(paused: Boolean): FloatState {
    // The frame value outlives pauses, so resuming continues from the frozen keyframe.
    val frame = remember { mutableFloatStateOf(0f) }
    LaunchedEffect(paused) {
        if (paused) return@LaunchedEffect
        var initialValueForRun = frame.floatValue
        var previousFrameNanos = Long.MIN_VALUE
        var observedScale = 1f
        fun writeRotatingSpinnerFrame(frameNanos: Long) {
            val scale = coroutineContext[MotionDurationScale]?.scaleFactor ?: 1f
            // Resets the baseline on the first frame of a run and on any scale change, so elapsed
            // time counts from the new baseline at the new speed.
            if (previousFrameNanos == Long.MIN_VALUE || scale != observedScale) {
                initialValueForRun = frame.floatValue
                previousFrameNanos = frameNanos
                observedScale = scale
            }
            // With animations disabled, the spinner jumps straight to the last keyframe and stays
            // there.
            val next = if (observedScale == 0f) {
                RotatingSpinnerLastKeyframe
            } else {
                // Elapsed keyframes are nanoseconds over 16.67 ms times the scale. At scale 1, 500
                // ms is 30 frames, so starting at 60 gives 90 % 76 = 14; scale 2 halves the speed.
                val elapsed = (frameNanos - previousFrameNanos) /
                    (RotatingSpinnerFrameNanos * observedScale)
                ((initialValueForRun + elapsed) % RotatingSpinnerFrameCount).toFloat()
            }
            frame.floatValue = next
        }
        // The first frame is taken before the loop, so observedScale is set before the zero-scale
        // check runs.
        withInfiniteAnimationFrameNanos { frameNanos -> writeRotatingSpinnerFrame(frameNanos) }
        while (true) {
            // With animations disabled, wait until the duration scale becomes non-zero again.
            if (observedScale == 0f) {
                // Suspends until the flow emits a non-zero scale. The next frame then sees a
                // changed scale and resets the baseline.
                snapshotFlow { coroutineContext[MotionDurationScale]?.scaleFactor ?: 1f }
                    .first { it != 0f }
            }
            withInfiniteAnimationFrameNanos { frameNanos -> writeRotatingSpinnerFrame(frameNanos) }
        }
    }
    return frame
}

// Trim start grows until the breakpoint, then shrinks back for the rest of the cycle.
private fun rotatingSpinnerTrimStart(progress: Float): Float =
    if (progress < RotatingSpinnerBreakpoint) {
        // Grow segment: 86.4 at progress 0, rising through the grow easing to 309.6 at the
        // breakpoint.
        lerp(
            TrimStartMin,
            TrimStartMax,
            RotatingSpinnerTrimGrowEasing.transform(progress / RotatingSpinnerBreakpoint),
        )
    } else {
        // Shrink segment: back from 309.6 to 86.4 at progress 1, so the trim is continuous across
        // the cycle wrap.
        lerp(
            TrimStartMax,
            TrimStartMin,
            RotatingSpinnerTrimShrinkEasing.transform(
                (progress - RotatingSpinnerBreakpoint) / (1f - RotatingSpinnerBreakpoint),
            ),
        )
    }

/**
 * Progress 0 gives -93.6 degrees and progress 1 gives 626.4, exactly two turns apart. So the wrap
 * from the last keyframe to frame 0 is seamless.
 */
private fun rotatingSpinnerStartAngle(
    progress: Float,
    trimStart: Float,
): Float {
    val offset = if (progress < RotatingSpinnerBreakpoint) {
        // Offset moves from -90 to -41 across the first part of the cycle, then on to 270 by the
        // end.
        lerp(
            TrimOffsetStart,
            TrimOffsetMid,
            RotatingSpinnerStandardEasing.transform(progress / RotatingSpinnerBreakpoint),
        )
    } else {
        lerp(
            TrimOffsetMid,
            TrimOffsetEnd,
            RotatingSpinnerStandardEasing.transform(
                (progress - RotatingSpinnerBreakpoint) / (1f - RotatingSpinnerBreakpoint),
            ),
        )
    }
    // Adding trimStart here makes the arc's end angle (start plus 360 minus trim) independent of
    // the trim. Only the leading start edge moves with the trim.
    return progress * 360f + TrimOffsetStart + offset + trimStart
}

private fun DrawScope.drawIndeterminateSegment(
    animationProgress: Float,
    index: Int,
    color: Color,
) {
    // Position of this segment within the cycle, wrapped to 0..1; segments wrap around the track end.
    val total = ((animationProgress - index) % 1f + 1f) % 1f
    // Each segment is 45% of the track width.
    val activeRatio = 0.45f
    val corner = CornerRadius(size.height / 2)
    // Below 0.55 the segment's end stays within the track, since 0.55 + 0.45 = 1.
    if (total < 0.55f) {
        drawRoundRect(
            color = color,
            topLeft = Offset(size.width * total, 0f),
            size = Size(size.width * activeRatio, size.height),
            cornerRadius = corner,
        )
    } else {
        // Past 0.55 the segment is cut at the track end, e.g. total 0.8 draws 0.8..1.0 here.
        drawRoundRect(
            color = color,
            topLeft = Offset(size.width * total, 0f),
            size = Size(size.width * (1f - total), size.height),
            cornerRadius = corner,
        )
        // The overflow is drawn from the track start; total 0.8 leaves 0.25 of the width.
        val remaining = total + activeRatio - 1f
        // Zero only at exactly 0.55, where the first piece already reaches the end.
        if (remaining > 0f) {
            drawRoundRect(
                color = color,
                topLeft = Offset.Zero,
                size = Size(size.width * remaining, size.height),
                cornerRadius = corner,
            )
        }
    }
}

private fun DrawScope.drawCircularBackground(
    backgroundColor: Color,
    radius: Float,
    center: Offset,
    stroke: Float,
) {
    // A stroked full circle; the stroke straddles the radius the same way as the arc drawn over
    // it.
    drawCircle(color = backgroundColor, radius = radius, center = center, style = Stroke(width = stroke))
}

/**
 * Redirects all drawing in the block to an offscreen layer over the whole draw area. The layer is
 * composited back with the paint's alpha when it is restored.
 */
private inline fun DrawScope.withSrcCompositingLayer(alpha: Float = 1f, block: DrawScope.() -> Unit) {
    drawIntoCanvas { canvas ->
        canvas.saveLayer(Rect(Offset.Zero, size), Paint().apply {
            this.alpha = alpha
        })
        block()
        // Pairs with the saveLayer above; this is what composites the layer onto the canvas.
        canvas.restore()
    }
}
