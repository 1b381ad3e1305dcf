/*
 * Draws a horizontal strip of mode labels over a centered pill whose width follows the label under
 * the strip's center, and turns taps and horizontal drags into mode changes. Labels are measured
 * into text layouts and turned into a ModeBarGeometry of item centers. Drawing, hit testing and
 * capsule sizing all read the shared CameraModeBarState's center, target and previous index. A
 * gesture calls beginDrag, drag and endDrag in that order, or tapTo for a tap, and the state
 * reports a settled index through onCommit. External selection changes slide the strip with
 * slideTo unless a drag is running.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import io.github.dortalor.coui.kmp.effect.MaterialBlurBlendMode
import io.github.dortalor.coui.kmp.effect.MaterialBlurProvider
import io.github.dortalor.coui.kmp.effect.MaterialBlurSpec
import io.github.dortalor.coui.kmp.utils.CouiHapticEffect
import io.github.dortalor.coui.kmp.utils.rememberCouiHaptic
import kotlin.math.abs
import kotlin.math.roundToInt

// 模式条手势阈值。
private const val MODE_BAR_DIRECTION_VELOCITY = 3.0f

/** 判定为上滑所需的最小垂直位移（像素）。 */
private const val MODE_BAR_VERTICAL_SWIPE_PX = 30.0f

/** 判定为上滑时允许的最大水平位移（像素）。 */
private const val MODE_BAR_VERTICAL_SWIPE_MAX_DX_PX = 150.0f

/** 手指位移换算为中心位移的阻力系数。 */
private const val MODE_BAR_DRAG_RATIO = 0.67f

/** 开始拖动所需的最小（换算后）位移（像素）。 */
private const val MODE_BAR_MIN_DRAG_PX = 10.0f

private const val MODE_BAR_FAST_FLING_VELOCITY = 5500.0f

private const val MODE_BAR_FLING_MULTIPLIER = 3

private const val MODE_BAR_SWITCH_HYSTERESIS_PX = 28.0f

/**
 * Ease-out curve used by highlightFraction: the selected color rises steeply once a label enters
 * the highlight range and levels off as it nears the center.
 */
private val ModeBarHighlightEasing = CubicBezierEasing(0.0f, 0.0f, 0.1f, 1.0f)

/**
 * A damping ratio just under 1 lets the spring settle with at most a slight overshoot.
 */
internal val ModeBarSlideSpring: SpringSpec<Float> = spring(
    dampingRatio = 0.95f,
    stiffness = 438.65f,
)

/** 相机模式条：可横向拖动、点击切换的模式标签，选中项位于中心胶囊内。 */
@Composable
fun CameraModeBar(
    modes: List<String>,
    selectedIndex: Int,
    onSelectedIndexChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    materialBlur: MaterialBlurProvider? = null,
    colors: CameraModeBarColors = CameraModeBarDefaults.cameraModeBarColors(),
) {
    // Throws IllegalArgumentException on an empty list, which keeps count - 1 at zero or more for
    // the coerceIn calls below.
    require(modes.isNotEmpty()) { "CameraModeBar needs at least one mode" }

    val count = modes.size
    val density = LocalDensity.current
    val layoutDirection = LocalLayoutDirection.current
    val haptic = rememberCouiHaptic()
    val scope = rememberCoroutineScope()
    val textMeasurer = rememberTextMeasurer()
    // Rebuilt only when density changes, because cameraTextSize depends on its fontScale.
    val textStyle = remember(density) {
        TextStyle(
            fontSize = cameraTextSize(
                size = CameraModeBarDefaults.textSize,
                fontScale = density.fontScale,
            ),
            fontWeight = FontWeight.Medium,
        )
    }
    // Labels are limited to the capsule's inner width.
    val textConstraintWidth = with(density) {
        (
            CameraModeBarDefaults.capsuleMaxWidth -
                CameraModeBarDefaults.capsulePadding * 2
            ).roundToPx()
    }
    // Each label is laid out once as a single ellipsized line, so a label wider than the capsule's
    // inner width is cut with an ellipsis. The layouts are measured again only when the modes,
    // style, width or measurer change.
    val textLayouts = remember(modes, textStyle, textConstraintWidth, textMeasurer) {
        modes.map { mode ->
            textMeasurer.measure(
                text = mode,
                style = textStyle,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                constraints = Constraints(maxWidth = textConstraintWidth.coerceAtLeast(0)),
            )
        }
    }
    val itemGapPx = with(density) { CameraModeBarDefaults.itemGap.toPx() }
    // The measured label widths and the gap become item centers, and the state, hit test and
    // drawing all work in that center space.
    val geometry = remember(textLayouts, itemGapPx) {
        ModeBarGeometry.of(
            widths = textLayouts.map { layout -> layout.size.width.toFloat() },
            gap = itemGapPx,
        )
    }

    // Created once per composition; the callbacks below are reassigned on every recomposition so
    // the state always calls the latest lambdas.
    val dragState = remember { CameraModeBarState() }
    val currentOnSelectedIndexChange by rememberUpdatedState(onSelectedIndexChange)
    val currentHaptic by rememberUpdatedState(haptic)
    // An out-of-range index is pinned to the ends, e.g. selectedIndex 7 with 3 modes becomes 2.
    val clampedSelectedIndex = selectedIndex.coerceIn(0, count - 1)
    val currentClampedSelectedIndex by rememberUpdatedState(clampedSelectedIndex)
    // Committing the index that is already selected does not report it again to the caller.
    dragState.onCommit = { index ->
        if (index != currentClampedSelectedIndex) currentOnSelectedIndexChange(index)
    }
    dragState.onTargetDragged = { currentHaptic(CouiHapticEffect.Strength) }
    // The identity check runs during composition; a new geometry, after a text or gap change,
    // snaps the state to the selection without animating.
    if (dragState.geometry !== geometry) {
        dragState.geometry = geometry
        dragState.jumpTo(clampedSelectedIndex)
    }

    // Keyed on the raw selectedIndex. A change that arrives during a drag is skipped and is not
    // replayed after the drag ends. The slide receives the composition scope rather than this
    // effect's coroutine.
    LaunchedEffect(selectedIndex) {
        val i = selectedIndex.coerceIn(0, count - 1)
        if (i != dragState.target && !dragState.dragging) dragState.slideTo(scope, i)
    }

    val shape = CircleShape
    val blurSpec = remember(density, colors) {
        with(density) {
            MaterialBlurSpec(
                blurRadiusPx = CameraModeBarDefaults.blurRadius.toPx(),
                mixColor = colors.blurMixColor,
                blendColor = colors.blurBlendColor,
                blendMode = MaterialBlurBlendMode.GlowOverlay,
            )
        }
    }
    // With a blur provider the pill gets blur plus an inner shadow whose corner radius is half the
    // capsule height, matching CircleShape. Without one it falls back to a flat capsule color.
    val capsuleModifier = materialBlur?.materialBlur(spec = blurSpec, shape = shape)
        ?.cameraInnerShadow(
            spec = CameraInnerShadows.panel,
            cornerRadius = CameraModeBarDefaults.capsuleHeight / 2,
        )
        ?: Modifier.background(colors.capsuleColor, shape)

    Box(
        modifier
            .fillMaxWidth()
            .height(CameraModeBarDefaults.height)
            .selectableGroup()
            .semantics {
                // Announce the currently targeted mode.
                stateDescription = modes[dragState.target.coerceIn(0, count - 1)]
            }
            .pointerInput(enabled, geometry, layoutDirection) {
                // Returning here installs no gesture loop, so a disabled bar ignores taps and
                // drags.
                if (!enabled) return@pointerInput
                // In RTL the finger's displacement is mirrored into the LTR item-center space.
                val sign = if (layoutDirection == LayoutDirection.Rtl) -1f else 1f
                val hitExtensionPx = CameraModeBarDefaults.touchExtension.toPx()

                awaitEachGesture {
                    // Downs that a child already consumed still start tracking here.
                    val down = awaitFirstDown(requireUnconsumed = false)
                    val velocityTracker = VelocityTracker().also { tracker ->
                        tracker.addPosition(down.uptimeMillis, down.position)
                    }
                    // Re-read when the drag actually begins, so drag offsets are applied to the
                    // center at drag start.
                    var captureCenter = dragState.center
                    var displaced = false
                    var dragging = false

                    while (true) {
                        val event = awaitPointerEvent()
                        // If the tracked pointer leaves the event, the gesture ends at once.
                        val current =
                            event.changes.find { it.id == down.id } ?: return@awaitEachGesture

                        // Release: a drag is finished with the final velocity, and otherwise the
                        // release can count as a tap.
                        if (current.changedToUp()) {
                            if (dragging) {
                                current.consume()
                                velocityTracker.addPosition(
                                    current.uptimeMillis,
                                    current.position,
                                )
                                // The velocity is mirrored like the displacement so endDrag always
                                // works in the LTR item space.
                                dragState.endDrag(scope, sign * velocityTracker.calculateVelocity().x)
                            } else if (!displaced && !current.isConsumed &&
                                current.uptimeMillis - down.uptimeMillis <
                                viewConfiguration.longPressTimeoutMillis
                            ) {
                                current.consume()
                                // Maps the tap into item-center space. Example: width 400, center
                                // 120, tap at x 260 gives 120 + 60 = 180 in LTR and 120 - 60 = 60
                                // in RTL.
                                val worldX = dragState.center +
                                    sign * (current.position.x - size.width / 2f)
                                val tapped = geometry.hitTest(
                                    position = worldX,
                                    extension = hitExtensionPx,
                                )
                                // A negative result means no item was hit. Taps during an
                                // animation are dropped.
                                if (tapped >= 0 && !dragState.animating) dragState.tapTo(scope, tapped)
                            }
                            return@awaitEachGesture
                        }

                        // Another handler consumed the pointer: end the gesture.
                        if (current.isConsumed) {
                            // Zero velocity lets the state settle from the current center without
                            // a fling.
                            if (dragging) dragState.endDrag(scope, velocity = 0f)
                            return@awaitEachGesture
                        }

                        velocityTracker.addPosition(current.uptimeMillis, current.position)
                        val dx = current.position.x - down.position.x
                        val dy = current.position.y - down.position.y
                        // Movement past touch slop on either axis disqualifies the gesture as a
                        // tap, even if no drag starts.
                        if (abs(dx) > viewConfiguration.touchSlop ||
                            abs(dy) > viewConfiguration.touchSlop
                        ) {
                            displaced = true
                        }

                        // Example: dx 20 and dy -40 is an upward swipe, so the gesture ends
                        // unconsumed. Downward swipes never end it here.
                        if (!dragging) {
                            // An upward vertical swipe ends the gesture without claiming it.
                            val verticalUpSwipe = dy < 0f &&
                                abs(dy) > MODE_BAR_VERTICAL_SWIPE_PX &&
                                abs(dx) < MODE_BAR_VERTICAL_SWIPE_MAX_DX_PX &&
                                abs(dy) >= abs(dx)
                            if (verticalUpSwipe) return@awaitEachGesture
                            // Drag needs |dx| above about 14.9 px, since 10 / 0.67 ≈ 14.93.
                            if (abs(dx * MODE_BAR_DRAG_RATIO) < MODE_BAR_MIN_DRAG_PX) continue
                            // The drag starts from the committed selection.
                            dragState.beginDrag(currentClampedSelectedIndex)
                            captureCenter = dragState.center
                            dragging = true
                        }

                        // Once dragging, every move is consumed so outer handlers do not scroll
                        // with it.
                        current.consume()
                        // Example: dx 30 in LTR moves the center 20.1 px lower, sliding the strip
                        // toward the right with the finger. Overscroll is limited by a quarter of
                        // the bar width.
                        dragState.drag(
                            rawCenter = captureCenter - dx * sign * MODE_BAR_DRAG_RATIO,
                            velocity = sign * velocityTracker.calculateVelocity().x,
                            rubberBandLimit = size.width / 4f,
                        )
                    }
                }
            },
    ) {
        // The capsule's width follows the text width at the current center.
        Box(
            Modifier
                .align(Alignment.Center)
                .layout { measurable, constraints ->
                    val paddingPx = CameraModeBarDefaults.capsulePadding.toPx()
                    // The width is taken from the geometry at the live center, so the pill
                    // stretches between label widths as the strip moves.
                    val width = geometry.textWidthAt(dragState.center) + paddingPx * 2
                    val widthPx = width.roundToInt().coerceAtLeast(0)
                    val heightPx = CameraModeBarDefaults.capsuleHeight.roundToPx()
                    val placeable = measurable.measure(Constraints.fixed(widthPx, heightPx))
                    layout(widthPx, heightPx) { placeable.place(0, 0) }
                }
                .then(capsuleModifier),
        )

        Canvas(
            Modifier
                .matchParentSize()
                // Offscreen so the DstOut edge fade only erases this layer.
                .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen },
        ) {
            val centerX = size.width / 2f
            val rtl = layoutDirection == LayoutDirection.Rtl
            val currentCenter = dragState.center
            val strokeWidthPx = CameraModeBarDefaults.textStrokeWidth.toPx()
            val highlightStartPx = CameraModeBarDefaults.highlightStartDistance.toPx()
            val highlightEndPx = CameraModeBarDefaults.highlightEndDistance.toPx()
            val activeIndex = dragState.target
            val previousIndex = dragState.previous

            for (index in 0 until count) {
                val layoutResult = textLayouts[index]
                val absolute = geometry.centers[index] - currentCenter
                // Example: centerX 200, item center 300 and current center 250 give absolute 50,
                // so the label sits at 250 in LTR and 150 in RTL.
                val mirrored = if (rtl) centerX - absolute else centerX + absolute
                val left = mirrored - layoutResult.size.width / 2f
                val right = mirrored + layoutResult.size.width / 2f
                // Labels fully outside the bar are not drawn.
                if (right < 0f || left > size.width) continue

                val topLeft = Offset(
                    x = left,
                    y = (size.height - layoutResult.size.height) / 2f,
                )
                // Only the target and the previous index can highlight, so during a switch the
                // outgoing and incoming labels cross-fade by their distance from center.
                val highlight = if (index == activeIndex || index == previousIndex) {
                    highlightFraction(
                        distance = abs(absolute),
                        startPx = highlightStartPx,
                        endPx = highlightEndPx,
                    )
                } else {
                    0f
                }

                // The outline is drawn under every label.
                drawText(
                    textLayoutResult = layoutResult,
                    color = colors.textStrokeColor,
                    topLeft = topLeft,
                    drawStyle = Stroke(strokeWidthPx),
                )
                // A fully highlighted label skips the base fill and shows only the outline and the
                // selected color.
                if (highlight < 1f) {
                    drawText(
                        textLayoutResult = layoutResult,
                        color = colors.textColor,
                        topLeft = topLeft,
                    )
                }
                if (highlight > 0f) {
                    drawText(
                        textLayoutResult = layoutResult,
                        color = colors.selectedTextColor,
                        topLeft = topLeft,
                        alpha = highlight,
                    )
                }
            }

            // Capped at half the width so the left and right fades never overlap.
            val fadeWidth = CameraModeBarDefaults.edgeFadeWidth
                .toPx()
                .coerceAtMost(centerX)
            if (fadeWidth > 0f) {
                // With DstOut the opaque source erases the text below it, so labels vanish at the
                // bar edge and are intact at fadeWidth.
                drawRect(
                    brush = Brush.horizontalGradient(
                        colorStops = arrayOf(
                            0f to Color.Black,
                            1f to Color.Transparent,
                        ),
                        startX = 0f,
                        endX = fadeWidth,
                    ),
                    blendMode = BlendMode.DstOut,
                    size = Size(width = fadeWidth, height = size.height),
                )
                drawRect(
                    brush = Brush.horizontalGradient(
                        colorStops = arrayOf(
                            0f to Color.Transparent,
                            1f to Color.Black,
                        ),
                        startX = size.width - fadeWidth,
                        endX = size.width,
                    ),
                    topLeft = Offset(size.width - fadeWidth, 0f),
                    size = Size(width = fadeWidth, height = size.height),
                    blendMode = BlendMode.DstOut,
                )
            }
        }
    }
}

/**
 * Example with maxFontScale 1.3, size 14 and fontScale 2: 14 × 1.3 / 2 = 9.1 sp, which the system
 * scales back to 18.2, or 14 × 1.3. With fontScale 1 the size stays 14 sp.
 */
internal fun cameraTextSize(size: Dp, fontScale: Float): TextUnit =
    // Divides out the system font scale so the effective scale is capped at maxFontScale.
    (size.value * minOf(fontScale, CameraModeBarDefaults.maxFontScale) /
        fontScale).sp

// 0 at startPx or farther, easing up to 1 at endPx or closer.
private fun highlightFraction(
    distance: Float,
    startPx: Float,
    endPx: Float,
): Float {
    if (distance >= startPx) return 0f
    // Example: start 40, end 10, distance 25 gives progress 0.5 before easing. If start equals
    // end, the division gives infinity and the next line returns 1.
    val progress = (startPx - distance) / (startPx - endPx)
    // Distances at or inside endPx are fully highlighted without easing.
    if (progress >= 1f) return 1f
    return ModeBarHighlightEasing.transform(progress)
}
