/*
 * Draws an exposure control: a fixed-size rounded panel, a horizontally scrolling ScaleBar of
 * value labels, and an optional reset button in the top-start corner. The selection is hoisted.
 * `selectedIndex` comes in from the caller, and every change goes back out through
 * `onSelectedIndexChange`, whether it comes from a drag, accessibility or the reset button.
 * ScaleBar keeps scroll position in a remembered ScaleBarState and refreshes its count, spacing
 * and callback on each recomposition. A LaunchedEffect either jumps or animates that state to the
 * caller's index. Pointer input feeds drag deltas and release velocity into the same state. The
 * Canvas then draws ticks, a centre indicator and the label nearest the centre from it.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitHorizontalTouchSlopOrCancellation
import androidx.compose.foundation.gestures.horizontalDrag
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.sp
import io.github.dortalor.coui.kmp.effect.MaterialBlurBlendMode
import io.github.dortalor.coui.kmp.effect.MaterialBlurProvider
import io.github.dortalor.coui.kmp.effect.MaterialBlurSpec
import io.github.dortalor.coui.kmp.icon.COUIIcons
import io.github.dortalor.coui.kmp.icon.basic.Reset
import io.github.dortalor.coui.kmp.utils.CouiHapticEffect
import io.github.dortalor.coui.kmp.utils.rememberCouiHaptic
import kotlinx.coroutines.launch
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * Fraction of the font size treated as the height of a digit's ink, used to centre the digits in
 * the value band; a 20px font gives a 14px digit box.
 */
private const val DIGIT_INK_RATIO = 0.7f

/**
 * Maps f through half a cosine wave: f=0 gives cos(π)/2+0.5=0, f=0.5 gives 0.5 and f=1 gives 1, so
 * motion starts and ends slowly and is fastest mid-way.
 */
private val AccelerateDecelerateEasing = Easing { f ->
    cos((f + 1f) * PI.toFloat()) / 2f + 0.5f
}

/**
 * Stateless wrapper that never stores the index itself. `defaultIndex` falls back to the middle
 * label, for example 6 for 13 values, and the reset button reports that index.
 */
@Composable
fun ExposureBar(
    selectedIndex: Int,
    onSelectedIndexChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    values: List<String> = ExposureBarDefaults.values,
    defaultIndex: Int = values.size / 2,
    showResetButton: Boolean = true,
    materialBlur: MaterialBlurProvider? = null,
    colors: ExposureBarColors = ExposureBarDefaults.exposureBarColors(),
) {
    val shape = remember { RoundedCornerShape(ExposureBarDefaults.cornerRadius) }
    val density = LocalDensity.current
    // Rebuilt only when density or colours change, so the Dp blur radius is converted to pixels
    // once per density.
    val blurSpec = remember(density, colors) {
        MaterialBlurSpec(
            blurRadiusPx = with(density) { ExposureBarDefaults.blurRadius.toPx() },
            mixColor = colors.blurMixColor,
            blendColor = colors.blurBlendColor,
            blendMode = MaterialBlurBlendMode.GlowOverlay,
        )
    }
    // When a blur provider is given, its modifier replaces both the solid fill and the border
    // rather than layering over them.
    val backgroundModifier = materialBlur?.materialBlur(blurSpec, shape)
        ?: Modifier
            .background(colors.containerColor, shape)
            .border(ExposureBarDefaults.borderWidth, colors.borderColor, shape)

    // The background and inner shadow come after the fixed width and height, so they cover exactly
    // that box.
    Box(
        modifier = modifier
            .width(ExposureBarDefaults.width)
            .height(ExposureBarDefaults.height)
            .then(backgroundModifier)
            .cameraInnerShadow(CameraInnerShadows.panel, ExposureBarDefaults.cornerRadius),
        contentAlignment = Alignment.TopStart,
    ) {
        // Ticks and label are drawn only inside the horizontal margin; the reset button below
        // overlaps this area.
        ScaleBar(
            labels = values,
            selectedIndex = selectedIndex,
            onSelectedIndexChange = onSelectedIndexChange,
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = ExposureBarDefaults.scaleBarHorizontalMargin),
            enabled = enabled,
            majorTickInterval = ExposureBarDefaults.majorTickInterval,
            valueTextSize = ExposureBarDefaults.valueTextSize,
            colors = colors.scaleBarColors,
        )

        if (showResetButton) {
            // Enabled only when the whole bar is enabled and the selection differs from the
            // default, so a reset never reports the index already shown.
            ExposureResetButton(
                resetEnabled = enabled && selectedIndex != defaultIndex,
                onReset = { onSelectedIndexChange(defaultIndex) },
                colors = colors,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(
                        start = ExposureBarDefaults.resetButtonMarginStart,
                        top = ExposureBarDefaults.resetButtonMarginTop,
                    ),
            )
        }
    }
}

/**
 * Circular button that fades between full and disabled alpha over 200 ms, and on click spins its
 * icon one full turn in 300 ms while reporting the reset.
 */
@Composable
private fun ExposureResetButton(
    resetEnabled: Boolean,
    onReset: () -> Unit,
    colors: ExposureBarColors,
    modifier: Modifier = Modifier,
) {
    val scope = rememberCoroutineScope()
    val rotation = remember { Animatable(0f) }
    val alpha by animateFloatAsState(
        targetValue = if (resetEnabled) 1f else ExposureBarDefaults.resetDisabledAlpha,
        animationSpec = tween(durationMillis = 200),
    )
    // Keeps the click lambda calling the latest `onReset` without rebuilding the clickable when
    // the caller passes a new lambda.
    val currentOnReset by rememberUpdatedState(onReset)
    // Ripple is switched off with `indication = null`; the icon spin is the only press feedback.
    val interactionSource = remember { MutableInteractionSource() }

    Box(
        modifier = modifier
            .size(ExposureBarDefaults.resetButtonSize)
            .graphicsLayer { this.alpha = alpha }
            .background(colors.resetButtonColor, CircleShape)
            .cameraInnerShadow(
                CameraInnerShadows.menuIcon,
                ExposureBarDefaults.resetButtonSize / 2,
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = resetEnabled,
                role = Role.Button,
            ) {
                // The spin runs in its own coroutine, so `currentOnReset` below fires at once
                // without waiting 300 ms.
                scope.launch {
                    // After one spin the value rests at 360, so without snapping back to 0 a
                    // second tap would animate 360→360 and not move.
                    rotation.snapTo(0f)
                    rotation.animateTo(
                        targetValue = 360f,
                        animationSpec = tween(
                            durationMillis = 300,
                            easing = AccelerateDecelerateEasing,
                        ),
                    )
                }
                currentOnReset()
            },
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = COUIIcons.Basic.Reset,
            contentDescription = null,
            modifier = Modifier
                .size(ExposureBarDefaults.resetIconSize)
                .graphicsLayer { rotationZ = rotation.value },
            tint = colors.resetIconColor,
        )
    }
}

/**
 * Scrollable tick ruler with one tick per label. It reports the index that ends up under the
 * centre indicator and shows that label as text.
 */
@Composable
fun ScaleBar(
    labels: List<String>,
    selectedIndex: Int,
    onSelectedIndexChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    showIndicator: Boolean = true,
    majorTickInterval: Int = ScaleBarDefaults.majorTickInterval,
    valueSuffix: String = "",
    valueTextSize: Dp = ScaleBarDefaults.valueTextSize,
    colors: ScaleBarColors = ScaleBarDefaults.scaleBarColors(),
) {
    // Guards `count - 1` in the clamps below and the `labels[...]` lookups; an empty list throws
    // IllegalArgumentException here.
    require(labels.isNotEmpty()) { "ScaleBar needs at least one label" }
    val count = labels.size
    val density = LocalDensity.current
    val layoutDirection = LocalLayoutDirection.current
    val haptic = rememberCouiHaptic()
    val scope = rememberCoroutineScope()
    val textMeasurer = rememberTextMeasurer()
    val tickWidthPx = with(density) { ScaleBarDefaults.tickWidth.toPx() }
    // Centre-to-centre spacing is the tick width plus a gap, and the smaller gap is used once the
    // label count exceeds `denseCount`.
    val tickGapPx = tickWidthPx + with(density) {
        if (count > ScaleBarDefaults.denseCount) {
            ScaleBarDefaults.smallTickGap.toPx()
        } else {
            ScaleBarDefaults.mediumTickGap.toPx()
        }
    }

    // Created once with a clamped index; later changes of `selectedIndex` reach the state only
    // through the LaunchedEffect below.
    val state = remember { ScaleBarState(selectedIndex.coerceIn(0, count - 1)) }
    // These writes run on every recomposition, so the state always works with the current count
    // and spacing. Tolerance is half a tick width rounded down, e.g. 3px gives 1.
    state.count = count
    state.interval = tickGapPx
    state.tolerance = floor(tickWidthPx / 2f)
    val currentOnSelectedIndexChange by rememberUpdatedState(onSelectedIndexChange)
    val currentHaptic by rememberUpdatedState(haptic)
    // Only index changes flagged as coming from the user trigger the haptic; both kinds are
    // reported to the caller.
    state.onIndexChange = { index, fromUser ->
        if (fromUser) currentHaptic(CouiHapticEffect.Strength)
        currentOnSelectedIndexChange(index)
    }

    // Restarts whenever the index, label count or spacing changes.
    LaunchedEffect(selectedIndex, count, tickGapPx) {
        val target = selectedIndex.coerceIn(0, count - 1)
        // A new count, new spacing or a bar not yet drawn (`laidOut` is set in the Canvas) makes
        // the state jump, since there is no valid position to animate from.
        if (state.syncedCount != count || state.syncedInterval != tickGapPx || !state.laidOut) {
            state.jumpTo(target)
            return@LaunchedEffect
        }
        // Skips animating while a finger is down so it does not fight the drag, and skips it when
        // the state already reported this index.
        if (target != state.reportedIndex && !state.dragging) {
            state.animateTo(scope, target)
        }
    }

    // Dividing by fontScale makes the text follow the Dp size regardless of system font scaling:
    // 12dp at fontScale 1.3 becomes about 9.23sp, which renders as 12dp.
    val valueStyle = remember(valueTextSize, density, colors.valueColor) {
        TextStyle(
            color = colors.valueColor,
            fontSize = (valueTextSize.value / density.fontScale).sp,
            fontWeight = FontWeight.Medium,
            fontFeatureSettings = "tnum",
        )
    }

    val dragModifier = modifier
        .fillMaxWidth()
        .height(ScaleBarDefaults.height)
        .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
        .run {
            semantics(mergeDescendants = false) {
                stateDescription = labels[state.nearestIndex()] + valueSuffix
                // The range end is at least 1 so a single label still gets a non-empty range; 13
                // labels give 0..12 with 11 steps.
                progressBarRangeInfo = ProgressBarRangeInfo(
                    current = state.nearestIndex().toFloat(),
                    range = 0f..(count - 1).coerceAtLeast(1).toFloat(),
                    steps = (count - 2).coerceAtLeast(0),
                )
                if (enabled) {
                    // Accessibility adjustments are rounded, clamped and sent straight to the
                    // caller, bypassing the state and its haptic.
                    setProgress { value ->
                        currentOnSelectedIndexChange(value.roundToInt().coerceIn(0, count - 1))
                        true
                    }
                }
            }
        }
        .pointerInput(enabled, layoutDirection) {
            // While disabled the block returns at once, so no gesture is ever handled; the
            // `enabled` key restarts it when that flips.
            if (!enabled) return@pointerInput
            // The Canvas mirrors x in RTL, so deltas and velocity are negated to keep drags moving
            // with the finger.
            val direction = if (layoutDirection == LayoutDirection.Rtl) -1f else 1f
            awaitEachGesture {
                // Accepts a down even if another handler consumed it, then stops running
                // animations and marks dragging so the LaunchedEffect holds off.
                val down = awaitFirstDown(requireUnconsumed = false)
                state.cancelAnimations()
                state.dragging = true
                val velocityTracker = VelocityTracker().apply {
                    addPosition(down.uptimeMillis, down.position)
                }
                // Only movement beyond the touch slop is applied here. A lift or cancel before the
                // slop is crossed returns null.
                val drag = awaitHorizontalTouchSlopOrCancellation(down.id) { change, overSlop ->
                    change.consume()
                    velocityTracker.addPosition(change.uptimeMillis, change.position)
                    state.move(direction * overSlop, byTouch = true)
                }
                // A tap or cancelled touch is released with zero velocity.
                if (drag == null) {
                    state.dragging = false
                    state.release(scope, 0f)
                    return@awaitEachGesture
                }
                // The `finally` block clears dragging and releases the state even when the drag
                // ends by cancellation, not only by a normal lift.
                try {
                    horizontalDrag(drag.id) { change ->
                        velocityTracker.addPosition(change.uptimeMillis, change.position)
                        state.move(direction * change.positionChange().x, byTouch = true)
                        change.consume()
                    }
                } finally {
                    state.dragging = false
                    state.release(scope, direction * velocityTracker.calculateVelocity().x)
                }
            }
        }

    Canvas(modifier = dragModifier) {
        // Set on every draw; the LaunchedEffect treats this flag as the sign that animating is
        // possible.
        state.laidOut = true
        val width = size.width
        val height = size.height
        val centerX = width / 2f
        val centerY = height / 2f
        val rtl = layoutDirection == LayoutDirection.Rtl
        val overscroll = state.overscroll
        // Half-width is floored to whole pixels but kept at 0.5px or more, so a 3px tick width
        // draws 2px-wide ticks.
        val tickHalf = floor(tickWidthPx / 2f).coerceAtLeast(0.5f)
        val fadeWidth = ScaleBarDefaults.fadeWidth.toPx()
        val tickTop = centerY + ScaleBarDefaults.tickTop.toPx()
        val tickBottom = centerY + ScaleBarDefaults.tickBottom.toPx()
        val boundsHalf = overscroll * 0.5f

        // Either branch widens each gap by |overscroll|/2. With 3 ticks, a gap of 10 and
        // overscroll 8, ticks sit at +8, +22, +36. With overscroll -8 they sit at -16, -2, +12.
        for (i in 0 until count) {
            val restOffset = if (boundsHalf > 0f) {
                // Positive overscroll widens every gap by half of its amount.
                (tickGapPx + boundsHalf) * i
            } else {
                i * tickGapPx + (count - 1 - i) * boundsHalf
            }
            // Every tick is shifted by the full overscroll and scroll offset.
            var x = centerX + overscroll + state.scroll + restOffset
            if (rtl) x = width - x
            // Skips ticks lying wholly outside the canvas.
            if (x < -tickHalf || x > width + tickHalf) continue
            // Alpha ramps linearly to 0 across the fade width at each edge; with a 20px fade width
            // a tick at x=5 keeps 25% alpha.
            val edgeFade = (
                when {
                    x < fadeWidth -> x / fadeWidth
                    x > width - fadeWidth -> (width - x) / fadeWidth
                    else -> 1f
                }
                ).coerceIn(0f, 1f)
            if (edgeFade <= 0f) continue
            // Index 0 and every `majorTickInterval`-th index after it get the major colour.
            val base = if (i % majorTickInterval == 0) {
                colors.majorTickColor
            } else {
                colors.minorTickColor
            }
            drawRect(
                color = base.copy(alpha = base.alpha * edgeFade),
                topLeft = Offset(x - tickHalf, tickTop),
                size = Size(tickHalf * 2f, tickBottom - tickTop),
            )
        }

        // The strip is cleared before the indicator is painted, so a translucent indicator colour
        // is not mixed with the ticks underneath.
        if (showIndicator) {
            val indicatorTop = centerY + ScaleBarDefaults.indicatorTop.toPx()
            val indicatorBottom = centerY + ScaleBarDefaults.indicatorBottom.toPx()
            val topLeft = Offset(centerX - tickHalf, indicatorTop)
            val size = Size(tickHalf * 2f, indicatorBottom - indicatorTop)
            drawRect(Color.Black, topLeft = topLeft, size = size, blendMode = BlendMode.Clear)
            drawRect(colors.indicatorColor, topLeft = topLeft, size = size)
        }

        // The label follows the scroll position via the nearest index, so it changes during a drag
        // before the caller updates `selectedIndex`.
        val text = labels[state.nearestIndex()] + valueSuffix
        val textLayout = textMeasurer.measure(text = text, style = valueStyle)
        val digitHeight = valueStyle.fontSize.toPx() * DIGIT_INK_RATIO
        // Centres the digit box in the value band; a 20px font and a 24px band put the digits 5px
        // below the band top.
        val digitTop = centerY + ScaleBarDefaults.valueBandTop.toPx() +
            (ScaleBarDefaults.valueBandHeight.toPx() - digitHeight) / 2f
        val textLeft = centerX - textLayout.size.width / 2f
        // Shifting by the first baseline puts the baseline on the bottom of the digit box, so the
        // ink rather than the line box is centred.
        val textTop = digitTop + digitHeight - textLayout.firstBaseline
        drawText(textLayout, topLeft = Offset(textLeft, textTop))
    }
}
