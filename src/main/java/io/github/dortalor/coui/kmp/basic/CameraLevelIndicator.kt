package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.drawscope.withTransform
import io.github.dortalor.coui.kmp.anim.COUIMoveEaseEasing
import io.github.dortalor.coui.kmp.utils.CouiHapticEffect
import io.github.dortalor.coui.kmp.utils.rememberCouiHaptic
import kotlinx.coroutines.flow.collectLatest
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

// Side of the square viewport in which the cross glyph coordinates are given.
private const val LEVEL_CROSS_VIEWPORT = 32f

private const val QUARTER_TURN = 90f
private const val LEVEL_QUADRANT_SWITCH = 47.5f

private const val LEVEL_TOP_DOWN_ENTER = 15f
private const val LEVEL_TOP_DOWN_EXIT = 20f
private const val LEVEL_TOP_DOWN_THRESHOLD = 0.4f

private const val LEVEL_SMOOTHING_DURATION = 60

private const val LEVEL_HAPTIC_INTERVAL = 1000

private const val LEVEL_DEGREES_TO_RADIANS = 0.017453292f

private const val LEVEL_SHOW_DELAY = 400L

private const val LEVEL_FADE_IN = 200

private const val LEVEL_RANGE_FADE_OUT = 250

private const val LEVEL_SWITCH_FADE_OUT = 250

private const val LEVEL_HOLD_DURATION = 725L

private const val LEVEL_HOLD_FADE_OUT = 375

// Duration of the gap progress animation.
private const val LEVEL_GAP_DURATION = 150

private const val LEVEL_FADE_FULL = 5f
private const val LEVEL_FADE_ZERO = 11f

private const val LEVEL_PITCH_FADE_FULL = 30f
private const val LEVEL_PITCH_FADE_ZERO = 40f

// Tilt (degrees) at which the top-down moving cross reaches its maximum offset.
private const val LEVEL_CROSS_SETTLE = 0.5f
/**
 * Roll or flat tilt beyond this is clamped, so the moving cross stops at crossMaxOffset.
 */
private const val LEVEL_CROSS_MAX_TILT = 20f

private const val LEVEL_UPRIGHT_THRESHOLD = 1.2f

/**
 * A camera-style level indicator for roll and pitch.
 *
 * In top-down mode it draws a moving cross that follows the tilt against a fixed target cross
 * (or a single centered cross once level). Otherwise it draws a rotating center bar with two
 * side ticks, which snaps to the current quadrant once level.
 *
 * @param rollDegrees roll angle in degrees; wrapped to (-180, 180] internally.
 * @param pitchDegrees pitch angle in degrees; wrapped to (-180, 180] internally.
 * @param state the state holding the smoothed angles and animations.
 * @param showLevel whether the level indicator is shown.
 * @param showCenterMark whether the fixed center mark is drawn.
 * @param hapticFeedbackEnabled whether haptic feedback is played.
 * @param colors the colors used for drawing.
 */
@Composable
fun CameraLevelIndicator(
    rollDegrees: Float,
    pitchDegrees: Float,
    modifier: Modifier = Modifier,
    state: CameraLevelState = rememberCameraLevelState(),
    showLevel: Boolean = true,
    showCenterMark: Boolean = false,
    hapticFeedbackEnabled: Boolean = true,
    colors: CameraLevelIndicatorColors = CameraLevelIndicatorDefaults.cameraLevelIndicatorColors(),
) {
    val haptic = rememberCouiHaptic()
    // The visibility lambda is captured by an effect keyed only on state and showLevel. These
    // holders let it read the latest haptic and flag without restarting the cycle.
    val currentHaptic = rememberUpdatedState(haptic)
    val currentHapticEnabled = rememberUpdatedState(hapticFeedbackEnabled)

    // Wrap both angles into (-180, 180] before handing them to the state.
    LaunchedEffect(state, rollDegrees, pitchDegrees) {
        state.update(levelWrapDegrees(rollDegrees), levelWrapDegrees(pitchDegrees))
    }

    // A change of showLevel disposes first, setting false, and then applies the new value. Leaving
    // composition always clears it.
    DisposableEffect(state, showLevel) {
        state.levelActive = showLevel
        onDispose { state.levelActive = false }
    }
    // While shown, run the visibility cycle; when hidden, snap the visibility to 0 immediately.
    LaunchedEffect(state, showLevel) {
        if (!showLevel) {
            state.visibility.snapTo(0f)
        } else {
            state.runVisibility { if (currentHapticEnabled.value) currentHaptic.value(CouiHapticEffect.Switch) }
        }
    }
    // Animate the gap progress toward 1 while level outside top-down mode, otherwise toward 0.
    LaunchedEffect(state) {
        // collectLatest cancels a running animation when the condition flips. The new one starts
        // from the current progress.
        snapshotFlow { !state.isTopDown && state.isLevel }.collectLatest { open ->
            state.gapProgress.animateTo(
                if (open) 1f else 0f,
                tween(LEVEL_GAP_DURATION, easing = COUIMoveEaseEasing),
            )
        }
    }

    Spacer(
        modifier.drawWithCache {
            // Build the cross paths once per cache pass; the draw block only reuses them.
            val cross = levelCrossPaths(CameraLevelIndicatorDefaults.crossSize.toPx())
            onDrawBehind {
                if (showLevel) {
                    drawLevelIndicator(state, colors, cross)
                }
                if (showCenterMark) {
                    drawLevelCenterMark(colors)
                }
            }
        },
    )
}

@Composable
fun rememberCameraLevelState(): CameraLevelState = remember { CameraLevelState() }

private fun levelCrossPaths(size: Float): LevelCrossPaths {
    fun crossOf(scale: Float, armStart: Float, armEnd: Float, barStart: Float, barEnd: Float): Path = Path().apply {
        addRect(Rect(left = armStart * scale, top = barStart * scale, right = armEnd * scale, bottom = barEnd * scale))
        addRect(Rect(left = barStart * scale, top = armStart * scale, right = barEnd * scale, bottom = armEnd * scale))
    }
    val scale = size / LEVEL_CROSS_VIEWPORT
    // In viewport units each arm runs 1..31 and is 1 unit thick, centred at 16. The ring cross is
    // 1/3 unit larger on every side.
    val fill = crossOf(scale, 1f, 31f, 15.5f, 16.5f)
    val ring = crossOf(
        scale, 0.67f, 31.33f, 15.17f, 16.83f,
    )
    // The outline is the slightly larger cross minus the fill cross.
    return LevelCrossPaths(
        fill = fill,
        outline = Path.combine(PathOperation.Difference, ring, fill),
        size = size,
    )
}

/**
 * Pre-built cross glyph paths for a glyph of [size] pixels: the [fill] cross and its [outline].
 */
private data class LevelCrossPaths(
    val fill: Path,
    val outline: Path,
    val size: Float,
)

private fun DrawScope.drawLevelIndicator(
    state: CameraLevelState,
    colors: CameraLevelIndicatorColors,
    cross: LevelCrossPaths,
) {
    val visibility = state.levelAlpha()
    /**
     * Nothing is drawn while fully transparent.
     */
    if (visibility <= 0f) return
    // Snap the pivot to whole pixels.
    val cx = (size.width / 2f).toInt().toFloat()
    val cy = (size.height / 2f).toInt().toFloat()
    val pivot = Offset(cx, cy)

    /**
     * Thickness is rounded but never below 1 px. The outline may round to 0, and drawLevelBar then
     * draws a plain bar.
     */
    val thickness = CameraLevelIndicatorDefaults.lineThickness.toPx().roundToInt().coerceAtLeast(1).toFloat()
    val outline = CameraLevelIndicatorDefaults.outlineWidth.toPx().roundToInt().toFloat()

    if (state.isTopDown) {
        if (state.isLevel) {
            // Level: a single centered cross.
            drawLevelCross(cross, pivot, colors.levelColor, colors.outlineColor, visibility)
        } else {
            // The moving cross follows roll and flat tilt; the fixed cross marks the target.
            val offset = CameraLevelIndicatorDefaults.crossMaxOffset.toPx().toInt()
            // Example: roll 10 moves the cross half of offset. Beyond ±LEVEL_CROSS_MAX_TILT it
            // stays pinned at the full offset.
            val dx = state.roll.value.coerceIn(-LEVEL_CROSS_MAX_TILT, LEVEL_CROSS_MAX_TILT) /
                LEVEL_CROSS_MAX_TILT * offset
            // Negated because y grows downward: flat tilt 10 moves the cross up by half of offset.
            val dy = -levelFlatTilt(state.pitch.value)
                .coerceIn(-LEVEL_CROSS_MAX_TILT, LEVEL_CROSS_MAX_TILT) /
                LEVEL_CROSS_MAX_TILT * offset
            drawLevelCross(
                cross, Offset(cx + dx, cy + dy), colors.levelColor, colors.outlineColor, visibility,
            )
            // The target is drawn after the moving cross, so it stays on top where they overlap.
            drawLevelCross(cross, pivot, colors.targetCrossColor, colors.outlineColor, visibility)
        }
        return
    }

    /**
     * The span is a third of the shorter side.
     */
    val span = min(size.width, size.height) / 3f
    val flatView = state.isLevel
    /**
     * The same negative sign is used for the roll-following needle, so both rotate the same way.
     */
    val switchQuarter = state.quadrant * -QUARTER_TURN

    val gap = CameraLevelIndicatorDefaults.tickMargin.toPx()
    val smallWidth = CameraLevelIndicatorDefaults.tickLength.toPx()
    /**
     * The span is truncated to whole pixels before halving: span 100 with gap 10 gives 45.
     */
    val gapHalf = (span - gap).toInt() / 2f
    /**
     * When level the ticks are not drawn. The bar then spans their full outer extent, 2 * gapHalf
     * + 2 * gap + 2 * smallWidth, which is about span + gap + 2 * smallWidth. Otherwise the bar is
     * about 2 * gapHalf long and leaves a gap-wide space before each tick.
     */
    val largeWidth = (if (flatView) {
        span + gap + smallWidth * 2f
    } else {
        span - gap
    }).toInt().toFloat()

    val half = thickness / 2f
    if (!flatView) {
        // Side ticks, rotated to the current quadrant.
        withTransform({ rotate(switchQuarter, pivot) }) {
            drawLevelBar(cx - gapHalf - gap - smallWidth, cy - half, smallWidth, thickness, colors.lineColor, colors.outlineColor, outline, visibility)
            drawLevelBar(cx + gapHalf + gap, cy - half, smallWidth, thickness, colors.lineColor, colors.outlineColor, outline, visibility)
        }
    }
    // The center bar snaps to the quadrant when level and otherwise follows the roll.
    val needleTheta = if (flatView) switchQuarter else -state.roll.value
    withTransform({ rotate(needleTheta, pivot) }) {
        drawLevelBar(cx - largeWidth / 2f, cy - half, largeWidth, thickness, if (flatView) colors.levelColor else colors.lineColor, colors.outlineColor, outline, visibility)
    }
}

/**
 * Draws a bar filled with [color] at [alpha], framed by an [outline]-wide border of
 * [outlineColor]. Without room for the border, only the plain bar is drawn.
 */
private fun DrawScope.drawLevelBar(
    left: Float,
    top: Float,
    length: Float,
    width: Float,
    color: Color,
    outlineColor: Color,
    outline: Float,
    alpha: Float,
) {
    val innerLength = length - 2f * outline
    val innerWidth = width - 2f * outline

    // Example: thickness 2 with outline 1 leaves an inner width of 0, so only the plain bar is
    // drawn.
    if (outline <= 0f || innerLength <= 0f || innerWidth <= 0f) {
        drawRect(color, Offset(left, top), Size(length, width), alpha)
        return
    }

    // These border rects take no alpha argument, so the indicator alpha is folded into the colour.
    val oc = outlineColor.copy(alpha = outlineColor.alpha * alpha)

    // The top and bottom strips span the full length, while the side strips cover only the inner
    // width. The corners are painted once, so a translucent outline does not darken there.
    drawRect(oc, Offset(left, top), Size(length, outline))
    drawRect(oc, Offset(left, top + width - outline), Size(length, outline))
    drawRect(oc, Offset(left, top + outline), Size(outline, innerWidth))
    drawRect(oc, Offset(left + length - outline, top + outline), Size(outline, innerWidth))

    drawRect(
        color,
        Offset(left + outline, top + outline),
        Size(innerLength, innerWidth),
        alpha,
    )
}

/**
 * Draws the [cross] glyph centered on [center]: its outline in [outlineColor] and its fill in
 * [levelColor], both at [alpha].
 */
private fun DrawScope.drawLevelCross(
    cross: LevelCrossPaths,
    center: Offset,
    levelColor: Color,
    outlineColor: Color,
    alpha: Float,
) {
    // The paths span 0..size, so shifting by half the size centres them on center.
    val x = center.x - cross.size / 2f
    val y = center.y - cross.size / 2f
    translate(x, y) {
        drawPath(cross.outline, outlineColor, alpha)
        drawPath(cross.fill, levelColor, alpha)
    }
}

/** Draws the fixed center mark: a translucent disc inside a ring. */
private fun DrawScope.drawLevelCenterMark(colors: CameraLevelIndicatorColors) {
    // This is truncated the same way as the indicator pivot, so the mark and indicator centres
    // coincide.
    val cx = (size.width / 2f).toInt().toFloat()
    val cy = (size.height / 2f).toInt().toFloat()
    val c = Offset(cx, cy)
    val ringWidth = CameraLevelIndicatorDefaults.centerMarkRingWidth.toPx()
    drawCircle(
        colors.centerMarkColor,
        CameraLevelIndicatorDefaults.centerMarkInnerDiameter.toPx() / 2f,
        c,
        CameraLevelIndicatorDefaults.centerMarkFillAlpha,
    )
    // A stroke is centred on its path, so the radius is reduced by half the ring width. This keeps
    // the ring's outer edge at centerMarkDiameter.
    drawCircle(
        colors.centerMarkColor,
        CameraLevelIndicatorDefaults.centerMarkDiameter.toPx() / 2f - ringWidth / 2f,
        c,
        style = Stroke(width = ringWidth),
    )
}

internal fun Path.addLevelRotatedRect(rect: Rect, degrees: Float, pivot: Offset) {
    // Adds the rectangle rotated by the given degrees around the pivot as a closed polygon.
    val rad = degrees * LEVEL_DEGREES_TO_RADIANS
    val cosv = cos(rad.toDouble()).toFloat()
    val sinv = sin(rad.toDouble()).toFloat()
    fun rot(x: Float, y: Float): Offset {
        val dx = x - pivot.x
        val dy = y - pivot.y
        return Offset(pivot.x + dx * cosv - dy * sinv, pivot.y + dx * sinv + dy * cosv)
    }
    val p0 = rot(rect.left, rect.top)
    val p1 = rot(rect.right, rect.top)
    val p2 = rot(rect.right, rect.bottom)
    val p3 = rot(rect.left, rect.bottom)
    moveTo(p0.x, p0.y)
    lineTo(p1.x, p1.y)
    lineTo(p2.x, p2.y)
    lineTo(p3.x, p3.y)
    close()
}

/** Pitch magnitude folded so that values beyond 90° count back down toward 0. */
internal fun levelUprightTilt(pitch: Float): Float {
    val magnitude = abs(pitch)
    // Example: 120 gives 60 and -150 gives 30, so the result is always in [0, 90].
    return if (magnitude > QUARTER_TURN) 180f - magnitude else magnitude
}

/** Signed tilt of [pitch] away from the ±90° position. */
internal fun levelFlatTilt(pitch: Float): Float = if (pitch >= 0f) {
    // Zero at ±90 and signed by which side of it pitch lies: 80 and -80 both give -10, 100 and
    // -100 both give 10.
    pitch - QUARTER_TURN
} else {
    -QUARTER_TURN - pitch
}

/** Fade opacity for a gate at magnitude [value]: 1 at/below [full], 0 at/above [zero], ramping between. */
internal fun levelRamp(value: Float, full: Float, zero: Float): Float = when {
    // When full >= zero the last branch is never reached, so there is no division by zero.
    // Example: full 5, zero 11, value 8 gives 3 / 6 = 0.5.
    value <= full -> 1f
    value >= zero -> 0f
    else -> (zero - value) / (zero - full)
}

/** Wraps an angle in degrees to an equivalent value in (-180, 180]. */
private fun levelWrapDegrees(degrees: Float): Float {
    var wrapped = degrees % 360f
    if (wrapped > 180f) {
        wrapped -= 360f
    }
    // Kotlin's % keeps the sign of the dividend, so negatives need the second shift: -190 stays
    // -190 and becomes 170, 540 becomes 180, and -180 becomes 180, so the result is always in
    // (-180, 180].
    return if (wrapped <= -180f) wrapped + 360f else wrapped
}
