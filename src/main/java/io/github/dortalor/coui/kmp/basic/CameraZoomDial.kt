/*
 * Draws a camera zoom control as a dome-shaped ruler that unfolds over caller content, and turns
 * horizontal drags into zoom values. CameraZoomDial remembers a CameraZoomDialScale,
 * CameraZoomDialMetrics and CameraZoomDialState, and keeps them in sync with the caller's value
 * through a LaunchedEffect. Touches go through pointerInput into trackCameraZoomDial, which turns
 * the dial through the state or fires a downward swipe that asks to collapse. Four Animatables
 * carry the fold and fade progress into drawCameraZoomDial, which paints from the state's progress
 * and records label anchors. The custom MeasurePolicy writes the content bounds into the same
 * state during placement.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.github.dortalor.coui.kmp.utils.rememberCouiHaptic

import kotlinx.coroutines.launch

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

// --------------------------------------------------------------------
// Motion
// --------------------------------------------------------------------

private const val GLIDE_DURATION: Int = 300

/**
 * Delay in milliseconds before the ruler starts fading in on expand, so it trails the dome's own
 * fade.
 */
private const val EXPAND_DELAY: Int = 70

private const val SNAP_RELEASE_WIDTH_RATIO: Float = 0.104f
private const val SNAP_RELEASE_BASE: Float = 0.31f
private const val SNAP_RELEASE_SLOPE: Float = -0.155f

private const val SNAP_VELOCITY: Float = 200f

private const val MAX_OVERSCROLL: Float = 0.021f

/**
 * Duration in milliseconds of the fold and unfold of the dome radius, longer than the 300 ms
 * fades.
 */
private const val REBOUND_DURATION: Int = 500

private const val OVERSCROLL_RESISTANCE: Float = 0.04f
/**
 * Degrees added to the ruler span per unit of progress past either end; for example, progress 1.01
 * gives overscroll 0.01 and widens the span by 9 degrees.
 */
private const val OVERSCROLL_STRETCH: Float = 900f

// Unfold progress of the folded dial.
private const val COLLAPSED_UNFOLD: Float = 0.5f

/**
 * Curves for the fades and the ruler fade-in. Each is a cubic Bezier whose end points are fixed at
 * 0 and 1.
 */
internal val FadeOutEasing = CubicBezierEasing(0f, 0f, 0.1f, 1f)
internal val FadeInEasing = CubicBezierEasing(0.3f, 0f, 1f, 1f)
internal val MoveEaseEasing = CubicBezierEasing(0.3f, 0f, 0.1f, 1f)

internal val UnfoldEasing: Easing = CameraZoomDialSpringEasing(0.85, 0.4)

internal val FoldEasing: Easing = CameraZoomDialSpringEasing(0.6, 0.0)

// --------------------------------------------------------------------
// Geometry
// --------------------------------------------------------------------

private const val WIDE_RANGE_ANGLE: Float = 90f
private const val NARROW_RANGE_ANGLE: Float = 60f
private const val WIDE_RANGE_FROM: Float = 6f

// Ticks fade in over EDGE_FADE_RANGE degrees, starting EDGE_FADE_MARGIN degrees past the screen edge.
private const val EDGE_FADE_MARGIN: Float = 5f
private const val EDGE_FADE_RANGE: Float = 8f

// Downward travel needed before a vertical swipe collapses the dial.
private const val SWIPE_THRESHOLD_PX: Float = 10f

// Movements steeper than 60 degrees from the horizontal count as vertical.
private const val TAN_30: Float = 0.57735026f

/**
 * Tolerance for treating the incoming value as equal to the last reported one, so float noise in a
 * round trip does not cause a jump.
 */
private const val VALUE_EPSILON: Float = 0.0001f

// --------------------------------------------------------------------
// Content
// --------------------------------------------------------------------

private const val HAPTIC_STEP: Float = 5f
private const val HAPTIC_STEP_FROM: Float = 20f

private const val DENSE_FROM: Float = 15f
private const val DENSE_FROM_TENTHS: Int = 150

/**
 * Minor ticks and minor bands draw at 15% of the current alpha. Dense major ticks draw at 70%,
 * further scaled by the scale's per-position dimming.
 */
private const val MINOR_TICK_ALPHA: Float = 0.15f
private const val DENSE_MAJOR_TICK_ALPHA: Float = 0.7f

// Tick flags of a ruler position.
private const val FLAG_STOP: Int = 1
/**
 * Each flag is a distinct bit, so one Int in scale.flags can hold any combination, tested with
 * `and`.
 */
private const val FLAG_MAJOR: Int = 2
private const val FLAG_DENSE: Int = 4
private const val FLAG_LINE: Int = 8
private const val FLAG_BAND: Int = 16

/**
 * The visible label text uses this sign only in the semantics state description and the
 * placeholder. The readout draws the sign as a path instead.
 */
private const val MULTIPLY_SIGN: String = "\u00D7"
private const val MULTIPLY_SIGN_WIDTH: Float = 8f
private const val MULTIPLY_SIGN_HEIGHT: Float = 15f

/**
 * A custom weight between the 500 and 600 steps.
 */
private val LabelFontWeight: FontWeight = FontWeight(533)

// Width used when the parent leaves the width unbounded.
private val FallbackWidth = 360.dp

// --------------------------------------------------------------------
// Definitions
// --------------------------------------------------------------------

internal fun multiplySignPath(unit: Float): Path = Path().apply {
    // Coordinate pairs in glyph units, scaled by unit. The first pair starts the outline, each
    // following pair adds a straight edge, and close() joins the end back to the start.
    val points = floatArrayOf(
        1.5899f, 4.1675f, 0.4613f, 5.2961f, 2.8652f, 7.7f, 0.4609f, 10.1043f,
        1.5918f, 11.2352f, 3.9961f, 8.8309f, 6.3991f, 11.2339f, 7.5277f, 10.1053f,
        5.1247f, 7.7023f, 7.5296f, 5.2974f, 6.3987f, 4.1665f, 3.9938f, 6.5714f,
    )
    moveTo(points[0] * unit, points[1] * unit)
    var i = 2
    while (i < points.size) {
        lineTo(points[i] * unit, points[i + 1] * unit)
        i += 2
    }
    close()
}

// --------------------------------------------------------------------
// Composable
// --------------------------------------------------------------------

/**
 * A camera zoom dial: a dome-shaped ruler that unfolds over [content] while [expanded].
 *
 * The component is controlled: turns are reported through [onValueChange], and the dial asks
 * to change [expanded] through [onExpandedChange], for example when it folds after resting.
 *
 * @param value The zoom shown by the readout
 * @param onValueChange Invoked while turning, with the zoom the user turns to
 * @param expanded Whether the ruler is unfolded
 * @param onExpandedChange Invoked when the dial asks to expand or collapse
 * @param modifier Applied to the whole dial
 * @param enabled Whether the dial reacts to touch
 * @param stops The zoom stops the ruler is built from
 * @param radius The dome radius
 * @param colors The colors the dial draws with
 * @param content Placed inside the dome and hidden while [expanded]
 */
@Composable
fun CameraZoomDial(
    value: Float,
    onValueChange: (Float) -> Unit,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    stops: List<Float> = CameraZoomDialDefaults.stops,
    radius: Dp = CameraZoomDialDefaults.radius,
    colors: CameraZoomDialColors =
        CameraZoomDialDefaults.cameraZoomDialColors(),
    content: @Composable () -> Unit = {},
) {
    // ----------------------------------------------------------------
    // Scale
    // ----------------------------------------------------------------

    val scale = remember(stops) { CameraZoomDialScale(stops) }

    // Read each composition so the layout direction and density changes reach the state and the
    // metrics.
    val density = LocalDensity.current
    val rtl = LocalLayoutDirection.current == LayoutDirection.Rtl

    // ----------------------------------------------------------------
    // Geometry
    // ----------------------------------------------------------------

    val geometry = remember(density, radius) {
        // Rebuilt only when density or radius change, which also restarts the pointerInput block
        // keyed on it.
        CameraZoomDialMetrics(density, radius)
    }

    // ----------------------------------------------------------------
    // State
    // ----------------------------------------------------------------

    val haptic = rememberCouiHaptic()

    // The scope outlives single gestures, so collapse timers scheduled from the gesture loop and
    // the expand effect keep running after those blocks end.
    val scope = rememberCoroutineScope()
    val measurer = rememberTextMeasurer()

    // Created once with the first scale and value. Later scale changes are pushed in by the value
    // effect below, not by rebuilding the state.
    val state = remember { CameraZoomDialState(scale, value) }

    // ----------------------------------------------------------------
    // Callbacks
    // ----------------------------------------------------------------

    // Keeps the gesture stream bound to the call site's current callbacks.
    val currentOnValueChange by rememberUpdatedState(onValueChange)
    // These delegates always read the latest arguments, so the long-running gesture loop and
    // scheduled collapses never call stale lambdas.
    val currentOnExpandedChange by rememberUpdatedState(onExpandedChange)
    val currentExpanded by rememberUpdatedState(expanded)
    val currentHaptic by rememberUpdatedState(haptic)

    // Reassigned on every composition. The lambdas forward through the updated-state delegates, so
    // the state never needs a new instance when callbacks change.
    state.rtl = rtl
    state.onUserValue = { currentOnValueChange(it) }
    state.haptic = { currentHaptic(it) }

    // ----------------------------------------------------------------
    // Value handling
    // ----------------------------------------------------------------

    LaunchedEffect(value, scale) {
        // Runs when either key changes. A new scale always wins. Otherwise an external value is
        // applied only while no finger is down and no animation runs, and only if it differs from
        // what the dial last reported, so echoing the reported value back does not restart motion.
        val previous = state.scale

        when {
            // The range changed, so the dial restarts from the given value.
            previous != scale -> {
                state.scale = scale
                state.jumpTo(value)
            }

            // Never overwrite something the user is actively doing.
            state.pointerDown || state.animating -> Unit

            // Otherwise follow a value that differs from what was reported.
            abs(value - state.reportedValue) > VALUE_EPSILON -> state.jumpTo(value)
        }
    }

    // ----------------------------------------------------------------
    // Motion
    // ----------------------------------------------------------------

    val alphaOfContent = remember {
        // Initial values match the current expanded flag, so the first frame shows the settled
        // state without animating.
        Animatable(initialValue = if (expanded) 0f else 1f)
    }

    val alpha = remember {
        Animatable(initialValue = if (expanded) 1f else 0f)
    }

    val progressOfUnfold = remember {
        Animatable(initialValue = if (expanded) 1f else COLLAPSED_UNFOLD)
    }

    val alphaOfScale = remember {
        Animatable(initialValue = if (expanded) 1f else 0f)
    }

    // Starting a new effect on each change cancels the previous one's child animations, so a quick
    // toggle reverses from the current values rather than from the ends.
    LaunchedEffect(expanded) {
        if (expanded) {
            launch { alphaOfContent.animateTo(0f, tween(GLIDE_DURATION, easing = FadeOutEasing)) }
            launch { alpha.animateTo(1f, tween(GLIDE_DURATION, easing = FadeInEasing)) }
            launch { progressOfUnfold.animateTo(1f, tween(REBOUND_DURATION, easing = UnfoldEasing)) }
            // Positional tween arguments: 300 ms duration, a 70 ms delay, then the easing.
            launch { alphaOfScale.animateTo(1f, tween(GLIDE_DURATION, EXPAND_DELAY, MoveEaseEasing)) }

            // While a finger is down no collapse is scheduled here. The gesture loop schedules one
            // when the finger lifts.
            if (!state.pointerDown) {
                state.scheduleCollapse(scope) { if (currentExpanded) currentOnExpandedChange(false) }
            }
        } else {
            // A pending collapse from an earlier expansion is cancelled so it cannot fire into the
            // folded dial.
            state.cancelCollapse()

            launch { alphaOfContent.animateTo(1f, tween(GLIDE_DURATION, easing = FadeInEasing)) }
            launch { alpha.animateTo(0f, tween(GLIDE_DURATION, easing = FadeOutEasing)) }
            launch { progressOfUnfold.animateTo(COLLAPSED_UNFOLD, tween(REBOUND_DURATION, easing = FoldEasing)) }
            launch { alphaOfScale.animateTo(0f, tween(GLIDE_DURATION, easing = FadeOutEasing)) }
        }
    }

    // ----------------------------------------------------------------
    // Content measurement
    // ----------------------------------------------------------------

    val labelStyle = remember(density, colors.labelColor) {
        // Dividing by fontScale cancels the user's font scale, so the label size behaves as a
        // fixed dp size. The readout style below does the same.
        TextStyle(
            color = colors.labelColor,
            fontSize = (CameraZoomDialDefaults.labelTextSize.value / density.fontScale).sp,
            fontWeight = LabelFontWeight,
        )
    }

    val readoutStyle = remember(density, colors.valueColor) {
        TextStyle(
            color = colors.valueColor,
            fontSize = (CameraZoomDialDefaults.valueTextSize.value / density.fontScale).sp,
            fontWeight = FontWeight.Bold,
        )
    }

    // Cache of measured label and readout layouts, rebuilt whenever the measurer or either style
    // changes.
    val textLayouts = remember(measurer, labelStyle, readoutStyle) {
        CameraZoomDialTextCache(measurer, labelStyle, readoutStyle)
    }

    // ----------------------------------------------------------------
    // Modifiers
    // ----------------------------------------------------------------

    val modifierOfSemantics = modifier
        .fillMaxWidth()
        .semantics {
            // Announces the displayed zoom with the multiply sign, for example "2.5×". The range
            // info uses the caller's value clamped into the scale.
            stateDescription = formatZoom(state.displayValue) + MULTIPLY_SIGN

            progressBarRangeInfo = ProgressBarRangeInfo(
                current = value.coerceIn(scale.minZoom, scale.maxZoom),
                range = scale.minZoom..scale.maxZoom,
            )

            if (enabled) {
                // Accessibility adjustments bypass the gesture path and report the clamped target
                // straight to the caller. The callback returns true to mark the action as handled.
                setProgress { target ->
                    currentOnValueChange(target.coerceIn(scale.minZoom, scale.maxZoom))

                    true
                }
            } else {
                disabled()
            }
        }

    // Keyed on enabled and geometry, so toggling either restarts the gesture loop. When disabled
    // the block returns at once and installs no handler.
    val modifierOfInput = modifierOfSemantics.pointerInput(enabled, geometry) {
        if (!enabled) return@pointerInput

        awaitEachGesture {
            // Listening on the Initial pass lets the dial see a touch before the content beneath
            // it. Any touch expands a folded dial and stops a pending collapse.
            val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
            state.pointerDown = true
            state.cancelCollapse()
            if (!currentExpanded) currentOnExpandedChange(true)

            // The width is read at each touch-down, so a resize between gestures is picked up.
            val width = size.width.toFloat()

            // The dome's current bottom edge bounds the swipe-down region.
            val domeBottom = geometry.radius - (1f - progressOfUnfold.value) * geometry.unfoldDistance

            val swipedDown = trackCameraZoomDial(
                pointerId = down.id,
                start = down.position,
                state = state,
                center = Offset(width / 2f, geometry.radius),
                width = width,
                height = domeBottom,
                canFollow = { currentExpanded },
                onSwipeDown = { currentOnExpandedChange(false) },
            )

            // Cleared before the collapse is scheduled, so the value effect may again apply
            // external values.
            state.pointerDown = false

            // A successful swipe has already asked to collapse, so no timer is needed. A plain
            // turn or tap schedules the fold after resting.
            if (!swipedDown && currentExpanded) {
                state.scheduleCollapse(scope) { if (currentExpanded) currentOnExpandedChange(false) }
            }
        }
    }

    // Drawing reads Animatable values inside drawBehind, so each animation frame only redraws and
    // does not recompose.
    val modifierOfDraw = modifierOfInput.drawBehind {
        drawCameraZoomDial(
            state = state,
            geometry = geometry,
            colors = colors,
            layouts = textLayouts,
            domeAlpha = alpha.value,
            unfold = progressOfUnfold.value,
            rulerAlpha = alphaOfScale.value,
        )
    }

    // ----------------------------------------------------------------
    // Layout
    // ----------------------------------------------------------------

    val measurePolicy = remember(geometry) {
        // The first measurable is always the content Box. The second exists only while expanded
        // and is the touch-claiming layer.
        object : MeasurePolicy {
            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints,
            ): MeasureResult {
                // Unbounded width, as inside a horizontal scroll, falls back to 360 dp.
                val width = if (constraints.hasBoundedWidth) {
                    constraints.maxWidth
                } else {
                    FallbackWidth.roundToPx()
                }

                // Content gets the full width as a maximum and no height limit.
                val content = measurables[0].measure(
                    Constraints(maxWidth = width),
                )

                val halfWidth = width / 2f
                // The height is the largest of three values: where the dome's circle crosses the
                // screen edges, the minimum height, and the bottom of the content centered on
                // contentCenterY. The result is then clamped to the constraints. Example: radius
                // 300, half width 180 gives 300 − √(90000 − 32400) = 300 − 240 = 60.
                val height = max(
                    max(
                        if (halfWidth < geometry.radius) {
                            geometry.radius - sqrt(
                                geometry.radius * geometry.radius -
                                    halfWidth * halfWidth,
                            )
                        } else {
                            // When the dome is no wider than the screen, the whole circle's top
                            // half must fit.
                            geometry.radius
                        },
                        geometry.minHeight,
                    ),

                    geometry.contentCenterY + content.height / 2f,
                )
                    .roundToInt()
                    .coerceIn(constraints.minHeight, constraints.maxHeight)

                // The touch layer covers the whole dial, so touches anywhere on it are consumed
                // while expanded.
                val contentLayer = measurables.getOrNull(1)?.measure(
                    Constraints.fixed(width, height),
                )

                return layout(width, height) {
                    val x = (width - content.width) / 2
                    val y = (geometry.contentCenterY - content.height / 2f).roundToInt()

                    // Written during placement, so the state sees the content's current box after
                    // each layout pass, not during composition.
                    state.contentBounds = Rect(
                        left = x.toFloat(),
                        top = y.toFloat(),
                        right = (x + content.width).toFloat(),
                        bottom = (y + content.height).toFloat(),
                    )

                    content.place(x, y)
                    contentLayer?.place(0, 0)
                }
            }
        }
    }

    Layout(
        content = {
            Box(Modifier.graphicsLayer { this.alpha = alphaOfContent.value }) {
                content()
            }

            if (expanded) {
                // Claims touches that land on the expanded dial.
                Box(
                    Modifier.pointerInput(Unit) {
                        awaitEachGesture {
                            awaitFirstDown(requireUnconsumed = false).consume()
                        }
                    },
                )
            }
        },
        modifier = modifierOfDraw,
        measurePolicy = measurePolicy,
    )
}

// --------------------------------------------------------------------
// Input
// --------------------------------------------------------------------

/**
 * Follows [pointerId] until it lifts: sideways drags turn the dial, a downward swipe
 * calls [onSwipeDown]. Returns whether the swipe fired.
 */
internal suspend fun AwaitPointerEventScope.trackCameraZoomDial(
    pointerId: PointerId,
    start: Offset,
    state: CameraZoomDialState,
    center: Offset,
    width: Float,
    height: Float,
    canFollow: () -> Boolean,
    onSwipeDown: () -> Unit,
): Boolean {
    // Velocity is fed every event, even after a swipe, so turns always get the current horizontal
    // speed.
    val tracker = VelocityTracker()
    var previous = start
    var turning = false
    var swiped = false

    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        // Ends the gesture when this pointer's change is gone from the event or when the finger
        // lifts. Each change is consumed first, so nothing below handles this pointer.
        val change = event.changes.firstOrNull { it.id == pointerId } ?: return swiped

        change.consume()
        if (!change.pressed) return swiped

        tracker.addPosition(change.uptimeMillis, change.position)

        // After a swipe fires, later moves are only tracked and never turn the dial.
        if (swiped) continue

        val position = change.position
        val dx = position.x - previous.x
        val dy = position.y - previous.y

        // Events with no movement, such as pressure-only updates, do nothing, so previous stays
        // where it was.
        if (dx == 0f && dy == 0f) continue

        // While a glide runs, a resting finger only grabs the dial after passing the touch slop.
        if (!canFollow() ||
            (!turning && state.animating && (position - start).getDistance() < viewConfiguration.touchSlop)
        ) {
            // Moving previous along while ignoring movement keeps the next turn from jumping by
            // the distance skipped.
            previous = position
            continue
        }

        // Downward moves within 30° of vertical and above the dome's bottom are candidates for a
        // swipe. Example: dx 2, dy 5 gives 0.4 < 0.577, so it counts as vertical. dx 4, dy 5 gives
        // 0.8 and turns the dial. Upward, shallow or lower moves all turn the dial.
        if (dy > 0f && abs(dx) / dy < TAN_30 && position.y < height) {
            // Once turning has begun, steep downward moves are ignored rather than treated as
            // swipes.
            if (!turning) {
                val total = position - start
                // The total path from touch-down must also be steep, longer than the touch slop
                // and more than 10 px down. A wobbly drag that is mostly sideways cannot trigger a
                // swipe.
                if (total.y > SWIPE_THRESHOLD_PX &&
                    total.getDistance() > viewConfiguration.touchSlop &&
                    abs(total.x) / total.y < TAN_30
                ) {
                    onSwipeDown()
                    swiped = true
                }
            }
        } else {
            // The turn gets both points, the dome center, the width and the horizontal speed, so
            // the state can map the drag to a new value.
            state.turn(previous, position, center, abs(tracker.calculateVelocity().x), width)
            turning = true
        }

        previous = position
    }
}

/**
 * Builds a string of '#' marks, two more than the whole-number digits, plus the sign. Example:
 * 12.3 gives "12", so four marks and "×". Its measured width fixes the readout's size while only
 * the decimals change.
 */
private fun readoutPlaceholder(value: Float): String =
    "#".repeat((((value + 1e-5f) * 10f).toInt() / 10).toString().length + 2) +
        MULTIPLY_SIGN

// --------------------------------------------------------------------
// Drawing
// --------------------------------------------------------------------

/** Draws the dome, ticks, labels and readout from the current parameters. */
private fun DrawScope.drawCameraZoomDial(
    state: CameraZoomDialState,
    geometry: CameraZoomDialMetrics,
    colors: CameraZoomDialColors,
    layouts: CameraZoomDialTextCache,
    domeAlpha: Float,
    unfold: Float,
    rulerAlpha: Float,
) {
    // Cleared before the early return, so an invisible dome never leaves stale anchors from an
    // earlier frame.
    state.labelAnchors.clear()

    if (domeAlpha <= 0f) return

    val scale = state.scale

    val progress = state.progress
    val rtl = state.rtl
    val dialRadius = geometry.radius

    val center = Offset(size.width / 2f, dialRadius)
    val centerX = center.x
    val centerY = center.y

    // The dome shrinks by up to `unfoldDistance` while folded.
    val fold = (1f - unfold) * geometry.unfoldDistance
    // Example: unfold 0.5 with unfoldDistance 40 shrinks the dome by 20 px. Unfold 1 draws it at
    // the full radius.
    val domeRadius = dialRadius - fold

    // ----------------------------------------------------------------
    // Dome
    // ----------------------------------------------------------------

    drawCircle(
        color = colors.containerColor.fade(domeAlpha),
        radius = domeRadius - geometry.border,
        center = center,
    )

    drawCircle(
        color = colors.borderColor.fade(domeAlpha),
        radius = domeRadius - geometry.border / 2f,
        center = center,
        style = Stroke(geometry.border),
    )

    // ----------------------------------------------------------------
    // Ruler angles
    // ----------------------------------------------------------------

    val tickRadius = geometry.tickRadius - fold

    // Labels sit inside the tick band by half a tick length plus the label margin.
    val labelRadius = tickRadius - geometry.tickLength / 2f - geometry.labelMargin
    val tickExtent = geometry.tickLength / 2f

    val halfWidth = size.width / 2f
    val tipHalfAngle = toDegrees(
        if (halfWidth < dialRadius) {
            sqrt(
                dialRadius * dialRadius -
                    halfWidth * halfWidth,
            ) / dialRadius
        } else {
            0f
        },
    )

    // Past fadeEnd a tick is fully visible. Between fadeStart and fadeEnd it ramps in linearly.
    // The same band applies mirrored at 180°.
    val fadeStart = tipHalfAngle + EDGE_FADE_MARGIN
    val fadeEnd = tipHalfAngle + EDGE_FADE_MARGIN + EDGE_FADE_RANGE

    // Overscroll stretches the ruler's span.
    val overscroll = if (progress < 0f) {
        -progress
    } else if (progress > 1f) {
        progress - 1f
    } else {
        0f
    }

    // The ruler normally spans spanDeg per unit of progress, and stretches further while progress
    // is outside 0..1.
    val angleOfScale = scale.spanDeg + overscroll * OVERSCROLL_STRETCH

    // ----------------------------------------------------------------
    // Readout
    // ----------------------------------------------------------------

    val displayValue = state.displayValue
    val valueText = formatZoom(displayValue)
    val valueLayout = layouts.value(valueText)

    // Reserve room for the widest reading with the same whole digits.
    val readoutWidth = layouts
        .value(readoutPlaceholder(displayValue))
        .size.width / 2f

    val valueTextSize = geometry.valueTextSize
    // The readout's top sits at the label radius straight above the center, in line with the
    // labels.
    val readoutTop = centerY - labelRadius

    // ----------------------------------------------------------------
    // Labels
    // ----------------------------------------------------------------

    var minorRunAlpha = -1
    // Each run is {alpha × 255, start angle, end angle}. Neighbouring band positions with equal
    // quantized alpha extend one run, so they are drawn as a single arc.
    val minorRuns = ArrayList<FloatArray>()

    for (index in 0 until scale.count) {
        val position = scale.positions[index]

        val displacement =
            if (rtl) position - progress else progress - position

        // Displacement 0 maps to 90°, the top under the indicator. In left-to-right layouts,
        // positions below the current progress get angles above 90° and land on the left.
        // Right-to-left flips the sign.
        val angle = displacement * angleOfScale + 90f
        val alpha = edgeAlpha(angle, fadeStart, fadeEnd) * rulerAlpha

        if (alpha <= 0f) continue

        val flags = scale.flags[index]
        val major = flags and FLAG_MAJOR != 0
        val dense = flags and FLAG_DENSE != 0

        // Minor ticks draw at 15% of alpha. Plain major ticks draw at full alpha. Dense major
        // ticks draw at 70% times the position's dimming.
        val alphaOfTick = when {
            !major -> alpha * MINOR_TICK_ALPHA
            !dense -> alpha
            else -> DENSE_MAJOR_TICK_ALPHA * alpha * scale.dimming[index]
        }

        val radians = toRadians(angle).toDouble()
        val dx = cos(radians).toFloat()
        // Angles measure counter-clockwise from the right, so y subtracts the sine below.
        val dy = sin(radians).toFloat()

        // ------------------------------------------------------------
        // Minor runs
        // ------------------------------------------------------------

        if (flags and FLAG_BAND != 0) {
            val bandBase = if (major) {
                MINOR_TICK_ALPHA * scale.dimming[index]
            } else {
                MINOR_TICK_ALPHA
            }
            // Alpha is quantized to 0..255 here so small float differences do not split a run.
            val bandAlpha = (bandBase * alpha * 255f).toInt()

            val last = minorRuns.lastOrNull()

            if (last != null && bandAlpha == minorRunAlpha) {
                last[2] = angle
            } else {
                // A new run starts at the previous run's end angle, so consecutive arcs meet
                // without a gap.
                minorRuns.add(floatArrayOf(bandAlpha.toFloat(), last?.get(2) ?: angle, angle))
            }
            minorRunAlpha = bandAlpha
        }

        // ------------------------------------------------------------
        // Tick marks
        // ------------------------------------------------------------

        if (flags and FLAG_LINE != 0) {
            val inner = tickRadius - tickExtent
            val outer = tickRadius + tickExtent
            drawLine(
                color = colors.tickColor.fade(alphaOfTick),
                start = Offset(
                    centerX + dx * inner,
                    centerY - inner * dy,
                ),
                end = Offset(
                    centerX + dx * outer,
                    centerY - outer * dy,
                ),
                strokeWidth = geometry.tickWidth,
            )
        }

        // ------------------------------------------------------------
        // Major labels
        // ------------------------------------------------------------

        if (flags and FLAG_STOP == 0) continue

        // The label's pivot point on the label circle, before rotation.
        val labelX = centerX + dx * labelRadius
        val labelY = centerY - dy * labelRadius
        val stop = scale.values[index]

        val label = layouts.label(formatZoom(stop))
        val labelHalfWidth = label.size.width / 2f

        // ------------------------------------------------------------
        // Readout fades
        // ------------------------------------------------------------

        // Labels fade where they run into the readout.
        val readoutStart = centerX - readoutWidth
        val readoutEnd = centerX + readoutWidth

        val labelStart = labelX - labelHalfWidth
        val labelEnd = labelX + labelHalfWidth
        val labelBottom = labelY + geometry.labelTextSize

        // fadeFrom uses a box as tall as it is wide (2 × readoutWidth). fadeTo widens the box by
        // the fade margin but keeps it only one text line tall. fadeTo is never below fadeFrom, so
        // the gradient stops stay in order.
        val fadeFrom = overlapFraction(
            readoutStart,
            readoutTop,
            readoutEnd,
            readoutTop + readoutWidth * 2f,
            labelStart,
            labelY,
            labelEnd,
            labelBottom,
        )

        val fadeTo = max(
            fadeFrom,
            overlapFraction(
                readoutStart - geometry.labelFadeMargin,
                readoutTop,
                readoutEnd + geometry.labelFadeMargin,
                readoutTop + valueTextSize,
                labelStart,
                labelY,
                labelEnd,
                labelBottom,
            ),
        )

        // Aligns the label's first baseline to the shared baseline offset below labelY.
        val textY = labelY +
            geometry.labelBaselineOffset -
            label.firstBaseline

        // Labels turn with the ruler.
        val pivot = Offset(labelX, labelY)
        // The canvas state and the draw size are restored in finally, so one label's rotation can
        // never carry over to later labels or arcs.
        val commands = drawContext
        val savedSize = commands.size
        commands.canvas.save()

        try {
            // Rotates by 90 − angle about the pivot. The label at the top stays upright, and
            // others tilt to follow the ruler.
            commands.transform.rotate(90f - angle, pivot)

            if (fadeFrom == 0f && fadeTo == 0f) {
                drawText(label, color = colors.labelColor.fade(alpha), topLeft = Offset(labelStart, textY))
            } else {
                // Fade the side facing the readout only.
                val gradientStart = if (centerX < labelX) labelStart else labelEnd
                val gradientEnd = if (centerX < labelX) labelEnd else labelStart

                drawText(
                    textLayoutResult = label,
                    brush = Brush.linearGradient(
                        colorStops = arrayOf(
                            0f to Color.Transparent,
                            fadeFrom to Color.Transparent,
                            fadeTo to colors.labelColor,
                            1f to colors.labelColor,
                        ),
                        start = Offset(gradientStart, labelY),
                        end = Offset(gradientEnd, labelY),
                    ),
                    topLeft = Offset(labelStart, textY),
                    alpha = alpha,
                )
            }
        } finally {
            commands.canvas.restore()
            commands.size = savedSize
        }

        // Recorded only for stop labels that were actually drawn, at their unrotated pivot plus
        // the baseline offset.
        state.labelAnchors += CameraZoomDialLabelAnchor(
            stop,
            labelX,
            labelY + geometry.labelBaselineOffset,
        )
    }

    if (minorRuns.isNotEmpty()) {
        val arcLeft = centerX - tickRadius
        val arcTop = centerY - tickRadius

        val arcOffset = Offset(arcLeft, arcTop)
        // The arc's bounding box is the tick circle. Its stroke is one tick length wide, so bands
        // cover the same ring as the tick lines.
        val arcSize = Size(tickRadius * 2f, tickRadius * 2f)
        val arcStroke = Stroke(geometry.tickLength)

        for (run in minorRuns) {
            val sweep = abs(run[1] - run[2])
            // Runs that quantized to zero alpha or span no angle are skipped.
            if (run[0] <= 0f || sweep <= 0f) continue

            // Compose arcs run clockwise from the right while ruler angles run counter-clockwise.
            // Starting at the negated larger angle and sweeping forward covers exactly the run.
            drawArc(
                color = colors.tickColor.fade(run[0] / 255f),
                startAngle = -max(run[1], run[2]),
                sweepAngle = sweep,
                useCenter = false,
                topLeft = arcOffset,
                size = arcSize,
                style = arcStroke,
            )
        }
    }

    // ----------------------------------------------------------------
    // Readout
    // ----------------------------------------------------------------

    if (rulerAlpha <= 0f) return

    // The readout and indicator fade with the ruler, not with the dome.
    val readoutColor = colors.valueColor.fade(rulerAlpha)

    // Center the digits and the multiply sign together.
    val contentSpacing = (geometry.glyphWidth + geometry.multiplySpacing) / 2f

    // Centers digits and sign as one group of width text + spacing + glyph. Example: text 40,
    // glyph 8, spacing 2 gives digits from cx − 25, the sign from cx + 17 to cx + 25, with a gap
    // of exactly 2.
    val valueLeft =
        centerX - contentSpacing - valueLayout.size.width / 2f

    val valueTop = readoutTop +
        geometry.labelBaselineOffset -
        valueLayout.firstBaseline

    drawText(valueLayout, color = readoutColor, topLeft = Offset(valueLeft, valueTop))

    val multiplyLeft =
        centerX + (
            valueLayout.size.width +
                geometry.multiplySpacing -
                geometry.glyphWidth
            ) / 2f

    // The sign's top is half a glyph above readoutTop.
    val multiplyTop = readoutTop - geometry.glyphHeight / 2f

    // The sign path is built at the origin, so the draw transform is shifted and then shifted back
    // in finally.
    drawContext.transform.translate(multiplyLeft, multiplyTop)

    try {
        drawPath(geometry.multiplySign, readoutColor)
    } finally {
        drawContext.transform.translate(-multiplyLeft, -multiplyTop)
    }

    // Fixed indicator at the top of the ruler.
    drawLine(
        color = colors.indicatorColor.fade(rulerAlpha),
        start = Offset(centerX, centerY - (tickRadius - tickExtent)),
        end = Offset(centerX, centerY - (tickRadius + tickExtent)),
        strokeWidth = geometry.indicatorWidth,
    )
}

/** Share of the second box's width that overlaps the first box, or 0 when they don't touch. */
private fun overlapFraction(
    firstStartX: Float,
    firstStartY: Float,
    firstEndX: Float,
    firstEndY: Float,
    secondStartX: Float,
    secondStartY: Float,
    secondEndX: Float,
    secondEndY: Float,
): Float {
    // Works on axis-aligned boxes given as start and end corners. Example: first box x 0..10,
    // second x 5..25 with the y ranges overlapping: the overlap is 5, over a width of 20, giving
    // 0.25.
    val overlapStartX = max(firstStartX, secondStartX)
    val overlapEndX = min(firstEndX, secondEndX)
    val overlapStartY = max(firstStartY, secondStartY)
    val overlapEndY = min(firstEndY, secondEndY)
    val labelWidth = secondEndX - secondStartX
    if (overlapStartX >= overlapEndX || overlapStartY >= overlapEndY || labelWidth <= 0f) return 0f
    return ((overlapEndX - overlapStartX) / labelWidth).coerceIn(0f, 1f)
}

// --------------------------------------------------------------------
// Helpers
// --------------------------------------------------------------------

/** Scales the color's alpha by [alpha], clamped to 0..1. */
private fun Color.fade(alpha: Float): Color =
    copy(alpha = this.alpha * alpha.coerceIn(0f, 1f))

/** Formats a zoom cut to tenths, like "1", "1.2", "0.5" or "21.4". */
private fun formatZoom(value: Float): String {
    // The 1e-5 nudge keeps float results like 2.9999998 from truncating to 2.9. Example: 1.25
    // gives 12 tenths and "1.2". 3.0 gives 30 tenths and "3".
    val tenths = ((value + 1e-5f) * 10f).toInt()

    val fraction = tenths % 10
    val whole = tenths / 10

    return if (fraction == 0) {
        whole.toString()
    } else {
        "$whole.$fraction"
    }
}

// Fades ticks and labels near the ends of the visible sweep.
private fun edgeAlpha(
    angle: Float,
    fadeStart: Float,
    fadeEnd: Float,
): Float =
    when {
        // Fully visible in the middle band. Example: fadeStart 5 and fadeEnd 13 give 0.5 at 9°,
        // and also at 171° on the mirrored side.
        angle >= fadeEnd && angle <= 180f - fadeEnd -> 1f

        angle >= fadeStart && angle < fadeEnd -> {
            (angle - fadeStart) / (fadeEnd - fadeStart)
        }

        angle > 180f - fadeEnd && angle <= 180f - fadeStart -> {
            (180f - fadeStart - angle) /
                (fadeEnd - fadeStart)
        }

        else -> 0f
    }

/**
 * Truncates to tenths with the same nudge as formatZoom. Example: 2.97 gives 2.9.
 */
internal fun floorTenth(value: Float): Float =
    ((value + 1e-5f) * 10f).toInt() / 10f

/**
 * Multiplies by 180/π. toRadians below multiplies by π/180.
 */
internal fun toDegrees(radians: Float): Float = radians * 57.295776f

private fun toRadians(degrees: Float): Float = degrees * 0.017453292f
