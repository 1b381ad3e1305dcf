/*
 * Draws a camera viewfinder overlay on one Canvas: corner brackets, an exposure slider whose sun
 * knob shows the exposure, an optional padlock and an optional label, all scaled together about
 * the centre that the state's layout gives. A CameraFocusIndicatorState supplies every changing
 * value. Three keyed LaunchedEffects run its phase, lock and timer animations, and two
 * snapshotFlow collectors pass exposure and lock changes to the callbacks. Gestures go to
 * CameraFocusPointerHandler, and accessibility can set the exposure through semantics. The padlock
 * morphs between fixed keyframes of cubic Bezier points, and the drawing helpers reuse Path, Paint
 * and FloatArray objects that the composable remembers, so these are not rebuilt each frame.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.flow.drop
import kotlin.math.abs
import kotlin.ranges.coerceIn

/**
 * Camera-preview viewfinder indicator.
 *
 * The widget is purposely stateless glue around two explicit surfaces:
 *
 *  - [CameraFocusIndicatorState] — *ephemeral* camera-preview capture UI state: centre, scale,
 *    visibility, exposure bias and lock state. Hoist one [rememberCameraFocusIndicatorState] per
 *    preview surface.
 *  - [CameraFocusIndicatorColors] — *visual* inputs for the brackets, exposure slider, lock glyph
 *    and label. All have defaults via [CameraFocusIndicatorDefaults.colors].
 *
 * The brackets scale, pulse and blink with the state's animations. Beside them an exposure slider
 * with a sun knob moves with the exposure value; its track is drawn only while the exposure is
 * active. The label, if any, is drawn below the brackets.
 *
 * Pointer input is configured by [enabled], [tapToFocus] and [showLockButton]; focus requests are
 * reported through [onFocus]. The padlock is drawn only when [showLockButton] is set.
 */
@Composable
fun CameraFocusIndicator(
    state: CameraFocusIndicatorState,
    modifier: Modifier = Modifier,
    onFocus: (Offset) -> Unit = {},
    /** Called whenever [CameraFocusIndicatorState.exposure] changes. */
    onExposureChange: (Float) -> Unit = {},
    /** Called whenever [CameraFocusIndicatorState.isLocked] changes. */
    onLockedChange: (Boolean) -> Unit = {},
    /** Also allows setting the exposure through the accessibility progress action. */
    enabled: Boolean = true,
    tapToFocus: Boolean = true,
    autoHide: Boolean = true,
    showLockButton: Boolean = true,
    /** Drawn below the viewfinder ring; null/empty leaves just the ring. */
    label: String? = null,
    colors: CameraFocusIndicatorColors = CameraFocusIndicatorDefaults.colors(),
) {
    // Density feeds only the label style below, for the shadow blur in pixels and the font-scale
    // correction.
    val density = LocalDensity.current
    val measurer = rememberTextMeasurer()
    // Parsed once with no remember keys, so the SVG string is not parsed again on recomposition;
    // the path stays in the bracket viewport's units and drawFocusBrackets scales it.
    val bracketPath = remember { PathParser().parsePathString(FOCUS_BRACKET_PATH).toPath() }
    // Scratch path for the sun knob; drawExposureSlider rewinds and refills it on every draw.
    val outlinePath = remember { Path() }
    // Scratch path for the padlock, rewound and rebuilt by drawPadlock on every draw.
    val padlockShape = remember { Path() }
    // Sized to one keyframe because interpolatePadlock writes a whole keyframe into it; every
    // entry of FocusPadlockFrames must have this same length.
    val padlockFrame = remember { FloatArray(FocusPadlockFrames[0].size) }
    // Paint whose alpha is set per frame for the blink layer in drawFocusBrackets.
    val bracketLayerPaint = remember { Paint() }

    // Passed to the pointer handler as the State object itself, not its value; pointerInput is not
    // keyed on onFocus, so a new lambda does not restart the gesture handler.
    val onFocusState = rememberUpdatedState(onFocus)
    // The collectors below run for the life of the state, so they read the callbacks through
    // updated state and always call the latest lambda without restarting.
    val onExposureChangeState by rememberUpdatedState(onExposureChange)
    val onLockedChangeState by rememberUpdatedState(onLockedChange)

    LaunchedEffect(state) {
        // snapshotFlow first emits the current value; drop(1) skips it, so the callback fires only
        // on real changes and not when the effect starts or restarts for a new state.
        snapshotFlow { state.exposure }.drop(1).collect {
            onExposureChangeState(it)
        }
    }
    LaunchedEffect(state) {
        snapshotFlow { state.isLocked }.drop(1).collect {
            onLockedChangeState(it)
        }
    }

    // Each effect is cancelled and relaunched when one of its keys changes, so runPhase restarts
    // on every new phaseKey and runLock restarts whenever the lock flips.
    LaunchedEffect(state, state.phaseKey) { state.runPhase() }
    LaunchedEffect(state, state.isLocked) { state.runLock() }
    // autoHide is a key, so toggling it restarts the timer with the new flag as well as on each
    // new timerKey.
    LaunchedEffect(state, state.timerKey, autoHide) { state.runTimer(autoHide) }

    // Rebuilt only when density or a label colour changes. Dividing by fontScale cancels the
    // scaling that sp applies, so the label ignores the system font scale: a value of 12 at scale
    // 1.5 becomes 8.sp, which converts back to 12 × density pixels.
    val labelStyle = remember(density, colors.labelColor, colors.labelShadowColor) {
        val shadowRadiusPx = with(density) { CameraFocusIndicatorDefaults.labelShadowRadius.toPx() }
        TextStyle(
            color = colors.labelColor,
            fontSize = (CameraFocusIndicatorDefaults.labelTextSize.value / density.fontScale).sp,
            shadow = Shadow(color = colors.labelShadowColor, offset = Offset.Zero, blurRadius = shadowRadiusPx),
            textAlign = TextAlign.Center,
        )
    }

    // The alpha is read inside the graphicsLayer block, so alpha animation updates the layer
    // without recomposing the composable.
    Canvas(
        modifier = modifier
            .graphicsLayer { alpha = state.alpha.value }
            .semantics {
                // Exposure is exposed as a 0..1 progress only while the indicator is visible; a
                // hidden indicator reports no range and no action.
                if (state.isVisible) {
                    progressBarRangeInfo = ProgressBarRangeInfo(state.exposure, 0f..1f)
                    if (enabled) {
                        setProgress {
                            // setProgress hands over an absolute target, but adjustExposure takes
                            // a change, so the current exposure is subtracted; returning true
                            // reports the action as handled.
                            state.adjustExposure(it - state.exposure)
                            true
                        }
                    }
                }
            }
            .pointerInput(state, enabled, tapToFocus, showLockButton) {
                // A new handler is built with the current flags; because pointerInput is keyed on
                // them, changing any flag cancels the running gesture handling and starts over.
                with(CameraFocusPointerHandler(enabled, state, showLockButton, tapToFocus, onFocusState)) { invoke() }
            },
    ) {
        // With no layout for this size, nothing is drawn in this frame.
        val layout = state.layout(size, this) ?: return@Canvas
        val center = layout.center
        // state.tint is a blend fraction: 0 gives the indicator colour, 1 the locked colour, and
        // values in between mix the two; every part below uses this one tint.
        val tint = lerp(colors.indicatorColor, colors.lockedColor, state.tint.value)
        // Brackets, label, slider and padlock all sit inside this transform, so the appear and
        // move scale applies to all of them about the same centre.
        withTransform({ scale(scale = state.scale.value, pivot = center) }) {
            drawFocusBrackets(
                path = bracketPath,
                center = center,
                pulse = focusPulseScale(state.lockPulse.value),
                alpha = focusBlinkAlpha(state.blink.value),
                color = tint,
                outlineColor = colors.outlineColor,
                layerPaint = bracketLayerPaint,
            )
            // isNullOrEmpty lets the compiler treat label as non-null inside, and an empty string
            // draws nothing.
            if (!label.isNullOrEmpty()) {
                // With softWrap off, text breaks only at explicit newlines, at most two lines, and
                // anything wider than labelMaxWidth is ellipsized.
                val text = measurer.measure(
                    text = label,
                    style = labelStyle,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 2,
                    constraints = Constraints(maxWidth = CameraFocusIndicatorDefaults.labelMaxWidth.roundToPx()),
                )
                // The label's top sits half the bracket size below the centre, which is the
                // bracket's bottom edge, plus the top margin.
                val yPx = center.y + CameraFocusIndicatorDefaults.indicatorSize.toPx() / 2f +
                    CameraFocusIndicatorDefaults.labelMarginTop.toPx()
                // Shifting left by half the measured width centres the text on the bracket centre.
                drawText(text, topLeft = Offset(center.x - text.size.width / 2f, yPx))
            }
            // The knob is always drawn; only the track on either side depends on the exposure
            // being active.
            drawExposureSlider(
                path = outlinePath,
                sliderX = layout.sliderX,
                centerY = center.y,
                exposure = state.exposure,
                showLine = state.isExposureActive,
                color = tint,
                outlineColor = colors.outlineColor,
            )
            // The padlock needs both the flag and an active exposure, so it appears and disappears
            // together with the slider track.
            if (showLockButton && state.isExposureActive) {
                drawPadlock(
                    path = padlockShape,
                    frame = padlockFrame,
                    progress = state.padlock.value,
                    center = layout.lockButton.center,
                    color = tint,
                    outlineColor = colors.outlineColor,
                )
            }
        }
    }
}

/** Creates and remembers a [CameraFocusIndicatorState]. */
@Composable
fun rememberCameraFocusIndicatorState(): CameraFocusIndicatorState =
    remember { CameraFocusIndicatorState() }

/**
 * Drag thresholds in dp; the pointer handling converts them to pixels for the current density.
 */
internal val FocusDragStartThreshold = 6.86f.dp
internal val FocusDragStepThreshold = 0.57f.dp
/**
 * The shared curves are cubic Bezier easings given as the two control points (x1, y1, x2, y2),
 * each running from 0 to 1.
 */
internal val FocusStandardEasing = CubicBezierEasing(0.33f, 0f, 0.67f, 1f)
internal val FocusAppearScaleEasing = CubicBezierEasing(0.3f, 0f, 1f, 1f)
internal val FocusMoveEaseEasing = CubicBezierEasing(0.3f, 0f, 0.1f, 1f)
internal val FocusDimEasing = CubicBezierEasing(0.580f, 0.000f, 0.69f, 1.000f)
/**
 * Keyframe times in animation frames. There are five times for four segments, one easing each, and
 * the last time equals PADLOCK_FRAME_COUNT, so a progress of 1 lands exactly on the last keyframe.
 */
private val FocusPadlockTimes = floatArrayOf(0f, 14f, 20f, 26f, 30f)
/**
 * Easing i shapes the blend between keyframes i and i + 1; the list must be one shorter than
 * FocusPadlockTimes.
 */
private val FocusPadlockEasings: List<Easing> = listOf(
    CubicBezierEasing(0.33f, 0f, 0.67f, 1f),
    CubicBezierEasing(0.167f, 0f, 0.833f, 1f),
    CubicBezierEasing(0.167f, 0f, 0.67f, 1f),
    CubicBezierEasing(0.33f, 0f, 0.67f, 1f),
)
/**
 * One keyframe per entry of FocusPadlockTimes, each a closed loop of points packed six floats
 * apart in the padlock's local units. All arrays must have the same length and the same point
 * order, because interpolation blends them index by index.
 */
private val FocusPadlockFrames = listOf(
    floatArrayOf(-3.310000f,-7.580000f,0.500000f,0.450000f,-0.500000f,-0.450000f,-5.250000f,-8.290000f,0.740000f,0.000000f,-0.740000f,0.000000f,-7.190000f,-7.580000f,0.500000f,-0.450000f,-0.500000f,0.450000f,-7.950000f,-5.940000f,0.000000f,-0.590000f,0.000000f,0.000000f,-7.950000f,-4.370000f,0.000000f,0.000000f,0.000000f,0.000000f,-9.550000f,-4.370000f,0.000000f,0.000000f,0.000000f,0.000000f,-9.550000f,-5.940000f,0.000000f,0.000000f,0.000000f,-1.080000f,-8.260000f,-8.770000f,-0.810000f,0.730000f,0.810000f,-0.730000f,-5.250000f,-9.890000f,-1.110000f,0.000000f,1.110000f,0.000000f,-2.240000f,-8.770000f,-0.810000f,-0.730000f,0.810000f,0.730000f,-0.950000f,-5.940000f,0.000000f,-1.080000f,0.000000f,0.000000f,-0.950000f,-1.330000f,0.000000f,0.000000f,0.000000f,0.000000f,9.550000f,-1.330000f,0.000000f,0.000000f,0.000000f,0.000000f,9.550000f,8.220000f,0.000000f,0.000000f,0.000000f,0.440000f,9.060000f,9.400000f,0.310000f,-0.310000f,-0.310000f,0.310000f,7.880000f,9.890000f,0.440000f,0.000000f,0.000000f,0.000000f,-4.380000f,9.890000f,0.000000f,0.000000f,-0.440000f,0.000000f,-5.560000f,9.400000f,0.310000f,0.310000f,-0.310000f,-0.310000f,-6.050000f,8.220000f,0.000000f,0.440000f,0.000000f,0.000000f,-6.050000f,-1.330000f,0.000000f,0.000000f,0.000000f,0.000000f,-2.550000f,-1.330000f,0.000000f,0.000000f,0.000000f,0.000000f,-2.550000f,-5.940000f,0.000000f,0.000000f,0.000000f,-0.590000f),
    floatArrayOf(-3.310000f,-8.280000f,0.500000f,0.450000f,-0.500000f,-0.450000f,-5.250000f,-9.000000f,0.740000f,0.000000f,-0.740000f,0.000000f,-7.190000f,-8.280000f,0.500000f,-0.450000f,-0.500000f,0.450000f,-7.950000f,-6.640000f,0.000000f,-0.590000f,0.000000f,0.000000f,-7.950000f,-5.070000f,0.000000f,0.000000f,0.000000f,0.000000f,-9.550000f,-5.070000f,0.000000f,0.000000f,0.000000f,0.000000f,-9.550000f,-6.640000f,0.000000f,0.000000f,0.000000f,-1.080000f,-8.260000f,-9.470000f,-0.810000f,0.730000f,0.810000f,-0.730000f,-5.250000f,-10.600000f,-1.110000f,0.000000f,1.110000f,0.000000f,-2.240000f,-9.470000f,-0.810000f,-0.730000f,0.810000f,0.730000f,-0.950000f,-6.120000f,0.000000f,-1.080000f,0.000000f,0.000000f,-0.950000f,-1.330000f,0.000000f,0.000000f,0.000000f,0.000000f,9.550000f,-1.330000f,0.000000f,0.000000f,0.000000f,0.000000f,9.550000f,8.220000f,0.000000f,0.000000f,0.000000f,0.440000f,9.060000f,9.400000f,0.310000f,-0.310000f,-0.310000f,0.310000f,7.880000f,9.890000f,0.440000f,0.000000f,0.000000f,0.000000f,-4.380000f,9.890000f,0.000000f,0.000000f,-0.440000f,0.000000f,-5.560000f,9.400000f,0.310000f,0.310000f,-0.310000f,-0.310000f,-6.050000f,8.220000f,0.000000f,0.440000f,0.000000f,0.000000f,-6.050000f,-1.330000f,0.000000f,0.000000f,0.000000f,0.000000f,-2.550000f,-1.330000f,0.000000f,0.000000f,0.000000f,0.000000f,-2.550000f,-6.120000f,0.000000f,0.000000f,0.000000f,-0.590000f),
    floatArrayOf(-2.310000f,-8.940000f,-0.230000f,0.550000f,-0.010000f,-0.040000f,-1.730000f,-9.790000f,-0.340000f,0.010000f,0.250000f,0.010000f,-1.110000f,-8.930000f,-0.130000f,-0.640000f,0.130000f,0.580000f,-0.940000f,-6.130000f,0.000000f,-0.970000f,0.000000f,0.000000f,-0.950000f,-3.200000f,0.000000f,0.000000f,0.000000f,0.000000f,-2.550000f,-3.200000f,0.000000f,0.000000f,0.000000f,0.000000f,-2.550000f,-6.420000f,0.000000f,0.000000f,0.010000f,-0.970000f,-2.310000f,-8.950000f,-0.200000f,0.520000f,0.190000f,-0.590000f,-1.730000f,-9.780000f,-0.150000f,0.000000f,0.280000f,-0.010000f,-1.090000f,-8.820000f,-0.110000f,-0.680000f,0.100000f,0.600000f,-0.950000f,-6.120000f,0.000000f,-1.050000f,0.000000f,0.000000f,-0.950000f,-1.330000f,0.000000f,0.000000f,0.000000f,0.000000f,9.550000f,-1.330000f,0.000000f,0.000000f,0.000000f,0.000000f,9.550000f,8.220000f,0.000000f,0.000000f,0.000000f,0.440000f,9.060000f,9.400000f,0.310000f,-0.310000f,-0.310000f,0.310000f,7.880000f,9.890000f,0.440000f,0.000000f,0.000000f,0.000000f,-4.380000f,9.890000f,0.000000f,0.000000f,-0.440000f,0.000000f,-5.560000f,9.400000f,0.310000f,0.310000f,-0.310000f,-0.310000f,-6.050000f,8.220000f,0.000000f,0.440000f,0.000000f,0.000000f,-6.050000f,-1.330000f,0.000000f,0.000000f,0.000000f,0.000000f,-2.550000f,-1.330000f,0.000000f,0.000000f,0.000000f,0.000000f,-2.550000f,-6.120000f,0.000000f,0.000000f,0.010000f,-0.930000f),
    floatArrayOf(-1.730000f,-8.860000f,-0.430000f,0.510000f,0.770000f,-0.920000f,1.790000f,-10.580000f,-1.420000f,-0.010000f,1.210000f,0.010000f,4.930000f,-9.360000f,-0.770000f,-0.830000f,0.630000f,0.600000f,6.030000f,-6.690000f,0.010000f,-1.280000f,0.000000f,0.000000f,6.040000f,-1.330000f,0.000000f,0.000000f,0.000000f,0.000000f,4.440000f,-1.330000f,0.000000f,0.000000f,0.000000f,0.000000f,4.450000f,-6.190000f,0.000000f,0.000000f,0.030000f,-0.860000f,3.800000f,-8.360000f,0.410000f,0.310000f,-0.430000f,-0.460000f,1.900000f,-9.010000f,0.810000f,0.000000f,-0.560000f,-0.020000f,-0.320000f,-8.050000f,0.590000f,-0.810000f,-0.320000f,0.440000f,-0.950000f,-6.120000f,0.010000f,-0.860000f,0.000000f,0.000000f,-0.950000f,-1.330000f,0.000000f,0.000000f,0.000000f,0.000000f,9.550000f,-1.330000f,0.000000f,0.000000f,0.000000f,0.000000f,9.550000f,8.220000f,0.000000f,0.000000f,0.000000f,0.440000f,9.060000f,9.400000f,0.310000f,-0.310000f,-0.310000f,0.310000f,7.880000f,9.890000f,0.440000f,0.000000f,0.000000f,0.000000f,-4.380000f,9.890000f,0.000000f,0.000000f,-0.440000f,0.000000f,-5.560000f,9.400000f,0.310000f,0.310000f,-0.310000f,-0.310000f,-6.050000f,8.220000f,0.000000f,0.440000f,0.000000f,0.000000f,-6.050000f,-1.330000f,0.000000f,0.000000f,0.000000f,0.000000f,-2.550000f,-1.330000f,0.000000f,0.000000f,0.000000f,0.000000f,-2.550000f,-6.120000f,0.000000f,0.000000f,0.010000f,-1.260000f),
    floatArrayOf(-1.730000f,-8.110000f,-0.430000f,0.510000f,0.770000f,-0.920000f,1.790000f,-9.930000f,-1.420000f,-0.010000f,1.210000f,0.010000f,4.930000f,-8.610000f,-0.770000f,-0.830000f,0.630000f,0.600000f,6.030000f,-5.940000f,-0.030000f,-1.120000f,0.000000f,0.000000f,6.040000f,-1.480000f,0.000000f,0.000000f,0.000000f,0.000000f,4.440000f,-1.480000f,0.000000f,0.000000f,0.000000f,0.000000f,4.450000f,-5.440000f,0.000000f,0.000000f,0.030000f,-0.860000f,3.800000f,-7.610000f,0.410000f,0.310000f,-0.430000f,-0.460000f,1.900000f,-8.260000f,0.810000f,0.000000f,-0.560000f,-0.020000f,-0.320000f,-7.300000f,0.590000f,-0.810000f,-0.320000f,0.440000f,-0.950000f,-5.370000f,0.010000f,-0.860000f,0.000000f,0.000000f,-0.950000f,-1.480000f,0.000000f,0.000000f,0.000000f,0.000000f,9.550000f,-1.480000f,0.000000f,0.000000f,0.000000f,0.000000f,9.550000f,8.070000f,0.000000f,0.000000f,0.000000f,0.440000f,9.060000f,9.260000f,0.310000f,-0.310000f,-0.310000f,0.310000f,7.880000f,9.750000f,0.440000f,0.000000f,0.000000f,0.000000f,-4.380000f,9.750000f,0.000000f,0.000000f,-0.440000f,0.000000f,-5.560000f,9.260000f,0.310000f,0.310000f,-0.310000f,-0.310000f,-6.050000f,8.070000f,0.000000f,0.440000f,0.000000f,0.000000f,-6.050000f,-1.480000f,0.000000f,0.000000f,0.000000f,0.000000f,-2.550000f,-1.480000f,0.000000f,0.000000f,0.000000f,0.000000f,-2.550000f,-5.370000f,0.000000f,0.000000f,0.010000f,-1.260000f),
)

/**
 * A triangle wave: alpha goes from 1 down to 0.6 at fraction 0.5 and back up to 1 at 1; for
 * example, 0.25 gives 1 − 0.2 = 0.8.
 */
private fun focusBlinkAlpha(fraction: Float): Float =
    if (fraction < 0.5f) 1f - fraction * 0.8f else 0.6f + (fraction - 0.5f) * 0.8f
/**
 * Three linear pieces that meet end to end: 1 rises to 1.3 at one third, drops to 0.9 at two
 * thirds, then eases back to 1.0 at 1; for example, 0.5 gives 1.3 − (1/6) × 1.2 = 1.1.
 */
private fun focusPulseScale(fraction: Float): Float = when {
    fraction < 1f / 3f -> 1f + fraction * 0.9f
    fraction < 2f / 3f -> 1.3f - (fraction - 1f / 3f) * 1.2f
    else -> 0.9f + (fraction - 2f / 3f) * 0.3f
}

/**
 * Draws the four corner brackets, outline first and fill on top, pulsed about the centre and faded
 * through an offscreen layer while blinking.
 */
private fun DrawScope.drawFocusBrackets(
    path: Path,
    center: Offset,
    pulse: Float,
    alpha: Float,
    color: Color,
    outlineColor: Color,
    layerPaint: Paint,
) {
    val bracketSize = CameraFocusIndicatorDefaults.indicatorSize.toPx()
    val left = center.x - bracketSize / 2f
    val top = center.y - bracketSize / 2f
    // Below full alpha, the outline and fill are faded together in one layer; drawing each with
    // alpha would let the outline show through the half-transparent fill.
    val blinkLayered = alpha < 1f
    if (blinkLayered) {
        layerPaint.alpha = alpha
        // The layer covers three bracket sizes centred on the bracket, 1.5 sizes each way, which
        // leaves room for the largest pulse of 1.3 plus the outline.
        drawContext.canvas.saveLayer(
            Rect(left - bracketSize, top - bracketSize, left + 2f * bracketSize, top + 2f * bracketSize),
            layerPaint,
        )
    }
    // The transforms apply in order: pulse about the centre, move the origin to the bracket's
    // top-left, then map viewport units to pixels, so the path's 0..71 × 0..72 box lands on a
    // bracketSize square.
    withTransform({
        scale(pulse, pulse, center)
        translate(left, top)
        // The bracket path is authored in a 71 x 72 viewport.
        scale(bracketSize / FOCUS_BRACKET_VIEWPORT_WIDTH, bracketSize / FOCUS_BRACKET_VIEWPORT_HEIGHT, Offset.Zero)
    }) {
        // The stroke is centred on the path edge and the fill drawn next covers its inner half, so
        // only FOCUS_BRACKET_OUTLINE viewport units of outline show outside the shape; the width
        // is scaled by the viewport transform.
        drawPath(
            path = path,
            color = outlineColor,
            style = Stroke(width = FOCUS_BRACKET_OUTLINE * 2f),
        )
        drawPath(path = path, color = color)
    }
    // Pops the layer pushed above; it runs only in the same case, so save and restore stay paired.
    if (blinkLayered) drawContext.canvas.restore()
}

/**
 * The sun knob's height encodes exposure: 1 puts it at the top of the travel, 0 at the bottom and
 * 0.5 at the centre.
 */
private fun DrawScope.drawExposureSlider(
    path: Path,
    sliderX: Float,
    centerY: Float,
    exposure: Float,
    showLine: Boolean,
    color: Color,
    outlineColor: Color,
) {
    val travel = CameraFocusIndicatorDefaults.sliderTravel.toPx()
    // For example, an exposure of 0.75 puts the knob a quarter of the travel above centre.
    val knobY = centerY + (0.5f - exposure) * travel
    val outline = Stroke(CameraFocusIndicatorDefaults.outlineWidth.toPx())
    if (showLine) {
        val lineWidth = CameraFocusIndicatorDefaults.sliderLineWidth.toPx()
        val lineGap = CameraFocusIndicatorDefaults.sliderLineGap.toPx()
        // The track is split into a part above and a part below the knob, each stopping lineGap
        // short of it, so the knob sits in a gap.
        listOf(centerY - travel / 2f to knobY - lineGap, knobY + lineGap to centerY + travel / 2f).forEach { (startY, endY) ->
            val height = endY - startY
            // Near either end of the travel, one part shrinks to zero or less and is skipped, so
            // no rectangle with negative height is drawn.
            if (height <= 0f) return@forEach
            val topLeft = Offset(sliderX - lineWidth / 2f, startY)
            val size = Size(lineWidth, height)
            drawRect(color, topLeft, size)
            // The outline is stroked after the fill so it stays visible on top.
            drawRect(outlineColor, topLeft, size, style = outline)
        }
    }

    val sunCenter = Offset(sliderX, knobY)
    val sunRadius = CameraFocusIndicatorDefaults.sunRadius.toPx()
    val sunCoreRadius = CameraFocusIndicatorDefaults.sunCoreRadius.toPx()

    // Even-odd filling makes the core shape below a hole in the disc, so the disc's solid part
    // shrinks as exposure drops.
    path.rewind()
    path.fillType = PathFillType.EvenOdd
    path.addOval(Rect(sunCenter, sunRadius))
    // At exposure 1 no hole is added and the whole disc is solid. Otherwise the hole is the right
    // half of the core circle closed by a half ellipse of horizontal radius |sweep|.
    if (exposure < 1f) {
        // sweep runs from −coreRadius at exposure 0 to +coreRadius at 1. At 0 the ellipse bulges
        // fully left, so the hole is the whole core; at 0.25, sweep is −0.5 × coreRadius, so the
        // solid left part is a crescent.
        val sweep = (exposure * 2f - 1f) * sunCoreRadius
        path.moveTo(sunCenter.x, sunCenter.y - sunCoreRadius)
        // Starting at −90° and sweeping 180° traces the right half clockwise, from the top of the
        // core to its bottom.
        path.arcTo(Rect(sunCenter, sunCoreRadius), startAngleDegrees = -90f, sweepAngleDegrees = 180f, forceMoveTo = false)
        // Under half a pixel the ellipse would be degenerate, so a straight line closes the half
        // instead, which makes exactly half of the core hollow at exposure 0.5.
        if (abs(sweep) < 0.5f) {
            path.lineTo(sunCenter.x, sunCenter.y - sunCoreRadius)
        } else {
            path.arcTo(
                Rect(sunCenter.x - abs(sweep), sunCenter.y - sunCoreRadius, sunCenter.x + abs(sweep), sunCenter.y + sunCoreRadius),
                startAngleDegrees = 90f,
                sweepAngleDegrees = if (sweep < 0f) 180f else -180f,
                forceMoveTo = false,
            )
        }
        path.close()
    }
    drawPath(path, color)
    drawPath(path, outlineColor, style = outline)

    val rayWidth = CameraFocusIndicatorDefaults.sunRayWidth.toPx()
    val rayInner = CameraFocusIndicatorDefaults.sunRayInnerRadius.toPx()
    val rayOuter = CameraFocusIndicatorDefaults.sunRayOuterRadius.toPx()
    // Rays are spaced 45° apart for eight rays, and the whole set turns by exposure × 360°, so
    // moving across the full exposure range spins it one full turn.
    repeat(SUN_RAY_COUNT) { index ->
        val angle = index * (360f / SUN_RAY_COUNT) + exposure * 360f
        // Each ray is drawn as an upright rectangle above the sun centre, from rayOuter down to
        // rayInner, and then rotated about the centre into place.
        withTransform({ rotate(degrees = angle, pivot = sunCenter) }) {
            val rayLeft = sunCenter.x - rayWidth / 2f
            val rayTop = sunCenter.y - rayOuter
            val topLeft = Offset(rayLeft, rayTop)
            val size = Size(rayWidth, rayOuter - rayInner)
            drawRect(color, topLeft, size)
            drawRect(outlineColor, topLeft, size, style = outline)
        }
    }
}

/**
 * Builds the padlock from the interpolated keyframe in local units, then maps one unit to one dp
 * around the lock button centre.
 */
private fun DrawScope.drawPadlock(
    path: Path,
    frame: FloatArray,
    progress: Float,
    center: Offset,
    color: Color,
    outlineColor: Color,
) {
    // Progress 0..1 becomes a frame number 0..30 on the keyframe timeline.
    interpolatePadlock(progress * PADLOCK_FRAME_COUNT, frame)
    // Each point takes six floats: x, y, incoming control offset (dx, dy), outgoing control offset (dx, dy).
    var yOffset = frame[PADLOCK_BODY_TOP_INDEX * 6 + 1] - PADLOCK_BODY_TOP
    val pointCount = frame.size / 6

    path.rewind()
    path.fillType = PathFillType.EvenOdd

    path.moveTo(frame[0], frame[1])
    // The modulo makes the last segment run back to point 0, closing the loop. Each curve uses the
    // source point's outgoing control (slots 4 and 5) and the target's incoming control (slots 2
    // and 3).
    for (index in 0 until pointCount) {
        val nextIndex = (index + 1) % pointCount
        val sourceIndex = index * 6
        val targetIndex = nextIndex * 6
        val cp1X = frame[sourceIndex] + frame[sourceIndex + 4]
        val cp1Y = frame[sourceIndex + 1] + frame[sourceIndex + 5]
        val cp2X = frame[targetIndex] + frame[targetIndex + 2]
        val cp2Y = frame[targetIndex + 1] + frame[targetIndex + 3]
        path.cubicTo(cp1X, cp1Y, cp2X, cp2Y, frame[targetIndex], frame[targetIndex + 1])
    }
    path.close()
    // With even-odd filling, each nested shape flips between filled and empty, so the rectangle
    // and the two ovals cut alternating bands inside the outline.
    path.addRect(Rect(-4.450000f, yOffset + 0.270000f, 7.950000f, yOffset + 8.290000f))
    yOffset += 4.280000f
    path.addOval(Rect(Offset(1.750000f, yOffset), 2.990000f))
    path.addOval(Rect(Offset(1.750000f, yOffset), 1.390000f))

    // The path is authored in dp-sized units, so scaling by the pixel size of 1 dp maps it onto
    // the screen. The origin offset is converted the same way before the scale is applied.
    val inverseDensity = 1f.dp.toPx()
    withTransform({
        translate(
            center.x + PADLOCK_ORIGIN_X * inverseDensity,
            center.y + PADLOCK_ORIGIN_Y * inverseDensity,
        )
        scale(inverseDensity, inverseDensity, Offset.Zero)
    }) {
        drawPath(path, color)
        // Inside the scale, the raw dp number of outlineWidth becomes the right pixel width once
        // scaled.
        drawPath(path, outlineColor, style = Stroke(CameraFocusIndicatorDefaults.outlineWidth.value))
    }
}

/**
 * Writes into out the keyframe blend for a frame number on the FocusPadlockTimes timeline; values
 * outside the timeline are clamped to the first or last keyframe.
 */
private fun interpolatePadlock(frame: Float, out: FloatArray) {
    val lastIndex = FocusPadlockTimes.lastIndex
    when {
        frame <= 0f -> FocusPadlockFrames[0].copyInto(out)
        frame >= FocusPadlockTimes[lastIndex] -> FocusPadlockFrames[lastIndex].copyInto(out)
        else -> {
            var segment = 0
            // A linear scan for the segment that contains the frame; the bound keeps segment + 1
            // inside the arrays. For example, frame 17 stops at segment 1, which spans 14 to 20.
            while (segment < lastIndex - 1 && frame >= FocusPadlockTimes[segment + 1]) segment++
            val span = FocusPadlockTimes[segment + 1] - FocusPadlockTimes[segment]
            // The raw fraction, 0.5 for frame 17 above, goes through that segment's easing before
            // the two keyframes are blended.
            val mix = FocusPadlockEasings[segment]
                .transform(((frame - FocusPadlockTimes[segment]) / span).coerceIn(0f, 1f))
            val start = FocusPadlockFrames[segment]
            val end = FocusPadlockFrames[segment + 1]
            // Every float, whether a coordinate or a control offset, is blended linearly with the
            // same eased fraction.
            out.indices.forEach { i -> out[i] = start[i] + (end[i] - start[i]) * mix }
        }
    }
}

/**
 * Clamps the value into [margin, extent − margin]; when the extent is narrower than two margins it
 * returns the midpoint. For example, margin 10 with extent 15 gives 7.5, and with extent 100 it
 * clamps to 10..90.
 */
internal fun Float.clampInside(margin: Float, extent: Float): Float {
    val upper = extent - margin
    if (upper < margin) return extent / 2f
    return coerceIn(margin, upper)
}

private const val PADLOCK_DURATION = 500f
/**
 * The padlock's local origin offset in dp, applied around the lock button centre before the dp
 * scale.
 */
private const val PADLOCK_ORIGIN_X = -1.750000f
private const val PADLOCK_ORIGIN_Y = 0.090000f
/**
 * Point 12 of each keyframe, so its y coordinate sits at float index 73.
 */
private const val PADLOCK_BODY_TOP_INDEX = 12
private const val PADLOCK_BODY_TOP = -1.330000f
/**
 * Must equal the last entry of FocusPadlockTimes, so a progress of 1 reaches the final keyframe.
 */
private const val PADLOCK_FRAME_COUNT = 30f
private const val VERTICAL_DRAG_RATIO = 0.58f
private const val SUN_RAY_COUNT = 8
/**
 * The width and height of the bracket path's coordinate space; the path's far edges reach 70.5 and
 * 71.
 */
private const val FOCUS_BRACKET_VIEWPORT_WIDTH = 71f
private const val FOCUS_BRACKET_VIEWPORT_HEIGHT = 72f
/**
 * In viewport units; the stroke is drawn at twice this so that half of it shows outside the fill.
 */
private const val FOCUS_BRACKET_OUTLINE = 0.33f
/**
 * SVG path data in the 71 × 72 viewport: four closed subpaths, one for each corner.
 */
private const val FOCUS_BRACKET_PATH = "M20.5,1H2H0.5V2.5V21H2V2.5H20.5V1ZM20.5,69.5H2V51H0.5V69.5V71H2H20.5V69.5ZM50.5,71V69.5H69V51H70.5V69.5V71H69H50.5ZM50.5,2.5V1H69H70.5V2.5V21H69V2.5H50.5Z"
