/*
 * Draws a 3x3 lock-pattern grid on a Compose Canvas and turns one-finger drags into a list of
 * selected cells. The composable and its effects read and write a shared LockPatternState: tokens
 * that start the wrong and fingerprint shake animations, the display mode, the selection, and
 * per-dot animatables that the Canvas reads on every draw. The gesture loop passes each down and
 * move to PatternTouch. When the gesture ends, it either resets the state and calls
 * onPatternCleared if it was cancelled, or reports the finished pattern. Each frame draws the
 * connecting path first (unless in stealth mode), then the mask and ring circles for selected
 * dots, then the base dots on top. Two helpers convert a pattern to a digit string and back.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.utils.CouiHapticEffect
import io.github.dortalor.coui.kmp.utils.rememberCouiHaptic

import kotlin.math.PI
import kotlin.math.cos

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Animation timings in milliseconds; the internal constants are visible anywhere in the module,
 * while the private ones are used only here.
 */
internal const val ENTER_ALPHA_DELAY_MS = 166
internal const val ENTER_ALPHA_MS = 167
internal const val ENTER_STAGGER_MS = 16
internal const val ENTER_TRANSLATE_MS = 500
internal const val HIT_FACTOR = 0.6f
private const val INNER_CIRCLE_RADIUS_DP = 15f
internal const val INNER_DURATION_MS = 230
internal const val LINE_DURATION_MS = 100
/**
 * In Animate mode each cell gets 700 ms, and one loop lasts one extra slot; a 4-cell pattern
 * repeats every (4 + 1) * 700 = 3500 ms.
 */
private const val MILLIS_PER_CIRCLE = 700
private const val OUTER_CIRCLE_RADIUS_DP = 3.83f
internal const val OUTER_DURATION_MS = 460
internal const val OUTER_MAX_SCALE = 7f
/**
 * Length of both the wrong-pattern shake and the fingerprint shake.
 */
private const val WRONG_DURATION_MS = 1000

/**
 * Alpha keyframes spaced evenly over the shake: six values give five equal segments, and
 * wrongKeyframes interpolates linearly between them.
 */
private val WrongKeyframeValues = floatArrayOf(1f, 0.35f, 1f, 0.15f, 0.5f, 0f)

// Radial stops of the inner mask circle, on a unit radius.
private val InnerCircleStops = arrayOf(
    0f to Color.White.copy(alpha = 0.98f),
    0.133f to Color.White.copy(alpha = 0.886f),
    0.267f to Color.White.copy(alpha = 0.749f),
    0.356f to Color.White.copy(alpha = 0.69f),
    0.444f to Color.White.copy(alpha = 0.776f),
    0.478f to Color.White.copy(alpha = 0.788f),
    0.489f to Color.White.copy(alpha = 0.188f),
    0.533f to Color.White.copy(alpha = 0.204f),
    0.622f to Color.White.copy(alpha = 0.165f),
    0.711f to Color.White.copy(alpha = 0.114f),
    0.8f to Color.White.copy(alpha = 0.039f),
    0.889f to Color.White.copy(alpha = 0.008f),
    1f to Color.Transparent,
)

internal val DotLight = Color(0x4D000000)
internal val DotDark = Color(0x66FFFFFF)
internal val ErrorColor = Color(0xFFEA3447)
internal val CouiEase = CubicBezierEasing(0.33f, 0f, 0.67f, 1f)
internal val CouiInEase = CubicBezierEasing(0f, 0f, 0.1f, 1f)

/**
 * 创建并记住一个锁屏状态对象 [LockPatternState]。
 *
 * 该状态对象在配置更改时不会被保存和恢复。
 */
@Composable
fun rememberLockPatternState(): LockPatternState = remember { LockPatternState() }

/**
 * Samples the keyframes piecewise-linearly. For 0.5, scaled is 2.5 and segment is 2, so the result
 * is 1 + (0.15 - 1) * 0.5 = 0.575. For 1.0, scaled is 5 and segment is capped at 4, so the result
 * is 0.5 + (0 - 0.5) * 1 = 0. Without the cap, values[segment + 1] would read index 6 and fail.
 */
private fun wrongKeyframes(rawFraction: Float): Float {
    val f = rawFraction.coerceIn(0f, 1f)
    val values = WrongKeyframeValues
    val scaled = f * (values.size - 1)
    val segment = scaled.toInt().coerceAtMost(values.size - 2)
    return values[segment] + (values[segment + 1] - values[segment]) * (scaled - segment)
}

/**
 * Slow at both ends and fastest in the middle: 0 maps to cos(PI)/2 + 0.5 = 0, 0.5 maps to 0.5, and
 * 1 maps to cos(2 PI)/2 + 0.5 = 1.
 */
private val AccelerateDecelerateEasing: Easing = Easing { fraction ->
    cos((fraction + 1) * PI.toFloat()) / 2f + 0.5f
}

/**
 * Offset.Unspecified marks "no position" for both the progress point and a dot's lineEnd.
 */
private fun Offset.isSpecified(): Boolean = this != Offset.Unspecified

/**
 * Triangle-shaped fade that peaks at max when progress is 0.5. With max 0.4, progress 0.25 gives
 * 0.4 * 0.25 * 2 = 0.2. Any progress of 1 or more gives 0, so the ring disappears when its
 * animation finishes.
 */
private fun outerAlpha(progress: Float, max: Float): Float {
    if (progress >= 1f) return 0f
    return (if (progress < 0.5f) max * progress else max * (1f - progress)) * 2f
}

/**
 * The callbacks and flags are wrapped with rememberUpdatedState below. This is because the gesture
 * loop restarts only when state or enabled changes, and the effects restart only when their tokens
 * change, yet both must see the latest lambdas and flags.
 */
@Composable
fun LockPatternView(
    onPatternDetected: (List<LockPatternCell>) -> Unit,
    modifier: Modifier = Modifier,
    state: LockPatternState = rememberLockPatternState(),
    enabled: Boolean = true,
    inStealthMode: Boolean = false,
    hapticFeedbackEnabled: Boolean = true,
    colors: LockPatternViewColors = LockPatternViewDefaults.colors(),
    onPatternStart: () -> Unit = {},
    onPatternCellAdded: (List<LockPatternCell>) -> Unit = {},
    onPatternCleared: () -> Unit = {},
) {
    val scope = rememberCoroutineScope()
    // Gives the state this composition's coroutine scope again on every recomposition.
    state.scope = scope
    val haptic = rememberCouiHaptic()
    val currentHaptic by rememberUpdatedState(haptic)

    val hapticEnabledState by rememberUpdatedState(hapticFeedbackEnabled)
    val stealthState by rememberUpdatedState(inStealthMode)
    val onDetected by rememberUpdatedState(onPatternDetected)
    val onStart by rememberUpdatedState(onPatternStart)
    val onAdded by rememberUpdatedState(onPatternCellAdded)
    val onCleared by rememberUpdatedState(onPatternCleared)

    // Runs the wrong-pattern animation once for each new wrong token.
    val wrongToken = state.wrongToken
    // The effect restarts whenever the token changes. Comparing against handledWrongToken stops
    // the animation from replaying when the effect starts again for a token that was already
    // handled, for example when the view re-enters composition with the same state.
    LaunchedEffect(state, wrongToken) {
        if (state.wrongToken == state.handledWrongToken) return@LaunchedEffect
        state.handledWrongToken = state.wrongToken
        if (state.wrongHaptic && hapticEnabledState) {
            currentHaptic(CouiHapticEffect.ShortTripleVibrate)
        }
        // Exposes this effect's Job through the state, so the running shake can be reached from
        // outside the effect.
        state.wrongJob = coroutineContext[Job]
        // A fresh Animatable on every run, so each shake starts at 0 and takes the full second.
        val shake = Animatable(0f)
        try {
            shake.animateTo(
                targetValue = 1f,
                animationSpec = tween(WRONG_DURATION_MS, easing = AccelerateDecelerateEasing),
            ) {
                // On each frame, the keyframe alpha drives both the path and the inner mask of
                // every selected dot. A selected dot's base circle stays hidden while that alpha
                // is above 0.1.
                val alpha = wrongKeyframes(value)
                state.pathAlpha = alpha
                state.cells.forEach { cell ->
                    val dot = state.dot(cell)
                    dot.innerOverride = alpha
                    dot.hideDot = alpha > 0.1f
                }
            }
        } finally {
            // Runs on both completion and cancellation, so dots are never left hidden. A clear
            // requested during the shake is applied only here, after the animation.
            state.dots.forEach { it.hideDot = false }
            if (state.pendingClear) {
                state.pendingClear = false
                state.reset()
            }
        }
    }

    val fingerprintToken = state.fingerprintToken
    // Same shake as the wrong effect, but applied to all nine dots, with no haptic, no path alpha
    // and no deferred clear.
    LaunchedEffect(state, fingerprintToken) {
        if (state.fingerprintToken == state.handledFingerprintToken) return@LaunchedEffect
        state.handledFingerprintToken = state.fingerprintToken
        state.fingerprintJob = coroutineContext[Job]
        val shake = Animatable(0f)
        try {
            shake.animateTo(
                targetValue = 1f,
                animationSpec = tween(WRONG_DURATION_MS, easing = AccelerateDecelerateEasing),
            ) {
                val alpha = wrongKeyframes(value)
                state.dots.forEach { dot ->
                    dot.innerOverride = alpha
                    dot.hideDot = alpha > 0.1f
                }
            }
        } finally {
            state.dots.forEach { it.hideDot = false }
        }
    }

    // Animate mode: drive a continuous frame timer only while animating.
    val animating = state.displayMode == LockPatternDisplayMode.Animate
    // Keyed on animating, so leaving Animate mode cancels the frame loop. The elapsed time is
    // measured from the first frame after entering the mode.
    LaunchedEffect(state, animating) {
        if (!animating) return@LaunchedEffect
        val start = withFrameMillis { it }
        // This loop ends only when the effect is cancelled; each frame writes animateElapsed,
        // which the draw phase reads.
        while (true) withFrameMillis { state.animateElapsed = it - start }
    }

    // Unit-radius gradient, scaled per dot when drawn.
    val innerGradient = remember {
        // Built once with radius 1; the draw transform scales it by innerRadius, so one brush
        // serves all nine dots.
        Brush.radialGradient(
            colorStops = *InnerCircleStops,
            center = Offset.Zero,
            radius = 1f,
        )
    }
    // A single Path reused across frames and rewound before each redraw.
    val pathCache = remember { Path() }

    Canvas(
        modifier = modifier
            .size(LockPatternViewDefaults.width, LockPatternViewDefaults.height)
            .pointerInput(state, enabled) {
                // When disabled, the block returns immediately, so no gestures are handled until
                // enabled changes and the block restarts.
                if (!enabled) return@pointerInput
                val hPadPx = LockPatternViewDefaults.horizontalPadding.toPx()
                val vPadPx = LockPatternViewDefaults.verticalPadding.toPx()

                awaitEachGesture {
                    val down = awaitFirstDown(requireUnconsumed = false)
                    // The grid is built per gesture from the current layout size, so hit-testing
                    // matches the size at touch time.
                    val grid = PatternGrid(
                        width = size.width.toFloat(),
                        height = size.height.toFloat(),
                        padH = hPadPx,
                        padV = vPadPx,
                    )
                    val touch = PatternTouch(
                        state = state,
                        grid = grid,
                        scope = scope,
                        stealth = stealthState,
                        onHit = {
                            if (hapticEnabledState) currentHaptic(CouiHapticEffect.Switch)
                        },
                        onStart = { onStart() },
                        onAdded = { onAdded(it) },
                    )
                    // awaitFirstDown does not consume; claim the gesture before handling the down.
                    down.consume()
                    touch.down(down.position)

                    var cancelled = false
                    while (true) {
                        val event = awaitPointerEvent()
                        // Follows the pointer that went down. If that pointer is missing from the
                        // event, the first change is used instead.
                        val change = event.changes.firstOrNull { it.id == down.id } ?: event.changes.first()
                        // Lifting the finger ends the gesture normally, which leads to detection
                        // below.
                        if (!change.pressed) {
                            change.consume()
                            break
                        }
                        if (change.isConsumed) {
                            // Another component claimed the gesture: cancel, don't detect.
                            cancelled = true
                            break
                        }
                        touch.move(change)
                        change.consume()
                    }

                    // A cancelled gesture clears only a drag that was still in progress. A gesture
                    // that ends normally is reported only if at least one cell was selected.
                    if (cancelled) {
                        if (state.inProgress) {
                            state.inProgress = false
                            state.reset()
                            onCleared()
                        }
                    } else if (state.cells.isNotEmpty()) {
                        state.inProgress = false
                        // Line animations are stopped and line ends reset to Unspecified, so the
                        // path falls back to the cell centres.
                        state.dots.forEach { dot ->
                            dot.lineJob?.cancel()
                            scope.launch { dot.lineEnd.snapTo(Offset.Unspecified) }
                        }
                        onDetected(state.pattern)
                    }
                }
            },
    ) {
        // The draw pass builds its own grid from the canvas size, using the same padding as the
        // gesture grid.
        val grid = PatternGrid(
            width = size.width,
            height = size.height,
            padH = LockPatternViewDefaults.horizontalPadding.toPx(),
            padV = LockPatternViewDefaults.verticalPadding.toPx(),
        )
        val mode = state.displayMode
        // Both error modes use errorColor; all other modes use successColor.
        val displayColor = when (mode) {
            LockPatternDisplayMode.Wrong,
            LockPatternDisplayMode.FingerprintNoMatch -> colors.errorColor
            else -> colors.successColor
        }

        val pattern = state.cells
        @Suppress("UNUSED_EXPRESSION")
        state.selectionVersion // draw-phase read: selection changes repaint too

        // In animate mode the selection and progress of this frame come from the timeline.
        var selectedLookup = state.selected
        var progressValue = state.progress
        // In Animate mode the timeline replaces the selection and progress point. Example: 3 cells
        // give a cycle of 2800 ms. At 1750 ms the segment is 2, so cells 0 and 1 are selected, and
        // the line sits halfway (350 / 700) from cell 1 to cell 2. In the last slot, 2100 to 2799
        // ms, all cells are lit and progressValue keeps state.progress.
        if (mode == LockPatternDisplayMode.Animate && pattern.isNotEmpty()) {
            val cycle = (pattern.size + 1) * MILLIS_PER_CIRCLE
            val position = (state.animateElapsed % cycle).toInt()
            val segment = position / MILLIS_PER_CIRCLE
            // animateLookup is reused as a scratch table and cleared on every frame before it is
            // filled.
            selectedLookup = state.animateLookup
            for (row in selectedLookup.indices) selectedLookup[row].fill(false)
            for (i in 0 until segment.coerceAtMost(pattern.size)) {
                selectedLookup[pattern[i].row][pattern[i].column] = true
            }
            // A moving line exists only while growing from one cell to the next, so segment 0 and
            // the final slot have none.
            if (segment in 1 until pattern.size) {
                val fraction = (position % MILLIS_PER_CIRCLE) / MILLIS_PER_CIRCLE.toFloat()
                val previous = pattern[segment - 1]
                val current = pattern[segment]
                val origin = grid.centerX(previous.column) to grid.centerY(previous.row)
                val target = grid.centerX(current.column) to grid.centerY(current.row)
                progressValue = Offset(
                    origin.first + (target.first - origin.first) * fraction,
                    origin.second + (target.second - origin.second) * fraction,
                )
            }
        }

        // Path layer (skipped in stealth mode).
        if (!inStealthMode) {
            val p = pathCache
            p.rewind()
            var started = false
            var lastX = 0f
            var lastY = 0f
            for (i in pattern.indices) {
                val cell = pattern[i]
                // The path stops at the first unselected cell, so during animation only the prefix
                // lit so far is drawn.
                if (!selectedLookup[cell.row][cell.column]) break
                val x = grid.centerX(cell.column)
                val y = grid.centerY(cell.row)
                lastX = x
                lastY = y
                if (i == 0) {
                    p.moveTo(x, y)
                } else {
                    // A segment ends at the dot's animated lineEnd while it is set, and otherwise
                    // at the cell centre.
                    val lineEnd = state.dot(cell).lineEnd.value
                    if (lineEnd.isSpecified()) p.lineTo(lineEnd.x, lineEnd.y) else p.lineTo(x, y)
                }
                started = true
            }
            // Adds the trailing line from the last drawn cell to the finger or timeline position,
            // but only while dragging or animating.
            if ((state.inProgress || mode == LockPatternDisplayMode.Animate) && started && progressValue.isSpecified()) {
                p.moveTo(lastX, lastY)
                p.lineTo(progressValue.x, progressValue.y)
            }
            drawPath(
                path = p,
                color = displayColor,
                alpha = state.pathAlpha.coerceIn(0f, 1f) * displayColor.alpha,
                style = Stroke(
                    width = LockPatternViewDefaults.pathWidth.toPx(),
                    cap = StrokeCap.Round,
                    join = StrokeJoin.Round,
                ),
            )
        }

        // Dots layer: inner mask circle + outer expanding circle for selected cells under the
        // target mask, and the base dot on top of everything for every cell.
        val enterOffset = LockPatternViewDefaults.enterTranslateY.toPx()
        val dotRadius = LockPatternViewDefaults.dotSize.toPx() / 2f
        val innerRadius = INNER_CIRCLE_RADIUS_DP.dp.toPx()
        val outerRadius = OUTER_CIRCLE_RADIUS_DP.dp.toPx()
        // The tint uses an opaque colour because displayColor's alpha is already multiplied into
        // each alpha value, so it would otherwise be applied twice.
        val filter = ColorFilter.tint(displayColor.copy(alpha = 1f))
        // FingerprintNoMatch shows the mask circles on every dot, whether or not it is selected.
        val showAllMask = mode == LockPatternDisplayMode.FingerprintNoMatch
        for (row in 0 until 3) {
            for (col in 0 until 3) {
                // Dots are stored row-major, so row 1, column 2 is index 5.
                val dot = state.dots[row * 3 + col]
                val cx = grid.centerX(col)
                // enterTranslate moves the dot down by that fraction of enterTranslateY during the
                // entrance animation.
                val cy = grid.centerY(row) + dot.enterTranslate.value * enterOffset
                val selected = showAllMask || selectedLookup[row][col]
                if (selected) {
                    // A negative innerOverride means no shake is in progress, so the animated
                    // innerAlpha is used instead.
                    val innerAlpha = (if (dot.innerOverride >= 0f) dot.innerOverride else dot.innerAlpha.value)
                        .coerceIn(0f, 1f) * displayColor.alpha
                    if (innerAlpha > 0f) {
                        withTransform({
                            translate(cx, cy)
                            scale(innerRadius, innerRadius, pivot = Offset.Zero)
                        }) {
                            drawCircle(
                                brush = innerGradient,
                                radius = 1f,
                                center = Offset.Zero,
                                alpha = innerAlpha,
                                colorFilter = filter,
                            )
                        }
                    }
                    // The ring's radius grows with outerScale while its alpha follows the triangle
                    // fade.
                    val outerAlpha = outerAlpha(dot.outerProgress.value, colors.outerCircleMaxAlpha) * displayColor.alpha
                    if (outerAlpha > 0f) {
                        drawCircle(
                            color = displayColor.copy(alpha = 1f),
                            radius = outerRadius * dot.outerScale.value,
                            center = Offset(cx, cy),
                            alpha = outerAlpha,
                        )
                    }
                }
                // The base dot is drawn last so it sits over the mask circles; it is skipped while
                // a shake hides it.
                if (!dot.hideDot) {
                    drawCircle(
                        color = colors.dotColor,
                        radius = dotRadius,
                        center = Offset(cx, cy),
                        alpha = dot.enterAlpha.value.coerceIn(0f, 1f),
                    )
                }
            }
        }

    }
}

/** 将图案编码为字符串。 */
fun patternToString(pattern: List<LockPatternCell>): String {
    // Concatenates each cell's number with no separator.
    return pattern.joinToString(separator = "") { it.number.toString() }
}

/** 支持从编码的字符串构造 [LockPatternCell] 列表。 */
fun stringToPattern(string: String): List<LockPatternCell> {
    // Characters that are not digits, and the digit 0, are skipped. Each digit n from 1 to 9
    // becomes row (n - 1) / 3 and column (n - 1) % 3. For example, "1a59" gives (0,0), (1,1),
    // (2,2). Repeated digits are kept.
    return string.mapNotNull { c ->
        val number = c.digitToIntOrNull()
        if (number != null && number in 1..9) {
            LockPatternCell(row = (number - 1) / 3, column = (number - 1) % 3)
        } else {
            null
        }
    }
}
