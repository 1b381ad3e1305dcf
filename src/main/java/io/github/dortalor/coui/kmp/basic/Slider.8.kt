package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.exponentialDecay
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.lerp
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlin.ranges.ClosedFloatingPointRange
import kotlin.ranges.coerceIn

// region -----------------------------------------------------------------------------------------
// Fling physics
// endregion

private val FlingDecayAnimationSpec: DecayAnimationSpec<Float> = exponentialDecay()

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
    // Mirroring puts a reversed track into the same 0-to-trackLength pixel space the decay runs
    // in. The fraction sent to onStep stays in that space.
    val start = if (reverseDirection) 1f - startFraction else startFraction
    val animatable = Animatable(start * trackLength)
    // With these bounds the decay stops at either end of the track instead of running past it.
    // trackLength must be above zero, or the fraction passed to onStep divides by zero.
    animatable.updateBounds(0f, trackLength)
    animatable.animateDecay(velocity, FlingDecayAnimationSpec) {
        onStep(value / trackLength, this.velocity)
    }
}

// region -----------------------------------------------------------------------------------------
// Track enlarge visual state
// endregion

@Composable
private fun rememberTrackEnlargeFraction(enlarged: Boolean): androidx.compose.runtime.State<Float> {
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
private fun sectionValue(index: Int, steps: Int, valueRange: ClosedFloatingPointRange<Float>): Float {
    // For example, steps = 3 over 0..100 with index 2 gives 0 + 100 * 2 / 4 = 50. Out-of-range
    // indices are clamped to the ends.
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
    // Otherwise both ends are included, so there are steps + 2 ticks. For example, steps = 3 gives
    // 0, 0.25, 0.5, 0.75 and 1.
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
    val f = fraction.coerceIn(0f, 1f)
    return when {
        steps > 0 -> {
            val sections = steps + 1
            // This rounds to the nearest section. For example, steps = 3 and f = 0.4 give 1.6,
            // which rounds to index 2, the midpoint of the range.
            val newIndex = (f * sections).roundToInt().coerceIn(0, sections)
            val start = valueRange.start.toDouble()
            (start + (valueRange.endInclusive - start) *
                    newIndex / sections).toFloat()
        }

        allKeyPointFractions.isNotEmpty() -> {
            var nearestFraction = allKeyPointFractions[0]
            var minDist = abs(nearestFraction - f)
            for (i in 1 until allKeyPointFractions.size) {
                val dist = abs(allKeyPointFractions[i] - f)
                // The strict comparison keeps the earliest keypoint when two are equally near.
                if (dist < minDist) {
                    minDist = dist
                    nearestFraction = allKeyPointFractions[i]
                }
            }
            // The comparison is strict, so a magnetThreshold of 0 never snaps.
            if (minDist < magnetThreshold) lerp(valueRange.start, valueRange.endInclusive, nearestFraction)
            else lerp(valueRange.start, valueRange.endInclusive, f)
        }

        else -> lerp(valueRange.start, valueRange.endInclusive, f)
    }
}

// region -----------------------------------------------------------------------------------------
// Easing curves
// endregion

private val AccelerateDecelerateEasing = Easing { (cos((it + 1f) * PI) / 2.0 + 0.5).toFloat() }

// region -----------------------------------------------------------------------------------------
// Glitter animation
// endregion

/**
 * Glitter alpha at time [x]:
 * - Returns 0 for x ≤ 0
 * - Otherwise rises exponentially toward 1, reaching 84/85 at x = 360
 */
fun sliderGlitterAlpha(x: Float): Float {
    if (x <= 0f) return 0f
    // At x = 360 the exponent is -ln 85, so the result is 1 - 1/85 = 84/85. Past that it keeps
    // approaching 1.
    return (1f - exp(-ln(85.0).toFloat() / 360f * x))
        .coerceIn(0f, 1f)
}

// ── Glass-thumb surface: vertical gradient, translucent fill and a blurred rim ─────────────────
private val GlassGradientTop: Color = Color.Transparent
/**
 * The thumb shades from transparent at the top to solid black by 80% of its height.
 */
private val GlassGradientBottom: Color = Color.Black
private val GlassFill = Color.White.copy(alpha = 0.1f)
/**
 * These are read through .value, so the rim alpha takes inset in dp units. At inset 0 the band
 * covers ±2.5 sigma, giving about 0.99. At inset 1 dp it gives about 0.5.
 */
private val GlassRimHalfStroke = 1.dp
private val GlassRimSigma = 0.4.dp
private val ThumbShadowRadius = 22.dp
private val ThumbShadowOffsetY = 5.dp

/** Cumulative gaussian via the Abramowitz–Stegun erf approximation. */
private fun gaussianCdf(x: Float): Float {
    // Only |x| goes into the approximation. The sign is applied at the end through erf's odd
    // symmetry.
    val z = abs(x) / sqrt(2.0).toFloat()
    val t = 1f / (1f + 0.3275911f * z)
    val poly = ((((1.0614054f * t + -1.4531521f) * t + 1.4214138f) * t + -0.28449672f) * t + 0.2548296f) * t
    val erf = 1f - poly * exp(-z * z)
    return if (x >= 0f) (erf + 1f) * 0.5f else (1f - erf) * 0.5f
}

/** Alpha of the rim line at [inset]: a band of half-width [GlassRimHalfStroke] blurred by [GlassRimSigma]. */
fun sliderGlassRimAlpha(inset: Float): Float =
    (gaussianCdf((GlassRimHalfStroke.value - inset) / GlassRimSigma.value) -
            gaussianCdf((-GlassRimHalfStroke.value - inset) / GlassRimSigma.value)).coerceIn(0f, 1f)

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
    if (shadowEnabled && radius > 0f) {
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
    // Drawing the thumb after the shadow makes the thumb cover the shadow's solid core.
    drawCircle(color = thumbColor, radius = radius, center = center)
}

/**
 * Draws the glass thumb: gradient, fill and rim in a layer faded by [textureAlpha], then a white
 * overlay at [solidAlpha].
 */
private fun DrawScope.drawGlassThumb(center: Offset, radius: Float, textureAlpha: Float, solidAlpha: Float) {
    if (radius <= 0f) return
    // The layer applies textureAlpha once to the combined gradient, fill and rim, rather than to
    // each separately.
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
        // This restore must pair with the saveLayer above.
        drawContext.canvas.restore()
    }
    // The overlay is drawn outside the layer, so textureAlpha does not fade it.
    if (solidAlpha > 0f) {
        drawCircle(
            color = Color.White,
            radius = radius,
            center = center,
            alpha = solidAlpha.coerceIn(0f, 1f),
        )
    }
}
