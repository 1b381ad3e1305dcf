package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.calculateTargetValue
import androidx.compose.animation.core.spring
import androidx.compose.animation.splineBasedDecay
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified
import io.github.dortalor.coui.kmp.utils.CouiHapticEffect
import io.github.dortalor.coui.kmp.utils.rememberCouiHaptic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.roundToInt
import kotlin.math.sign
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.TimeSource

/** Shortest time between two detent haptics, so a fast fling does not buzz on every row. */
internal val NumberPickerHapticInterval: Duration = 30.milliseconds

/** Scales the release velocity before the fling; the wheel flings at the finger's own speed. */
internal val numberPickerFlingVelocityRatio: Float = 1f

// Thickness of the lines around the selection band, the same as a divider's.
private val NumberPickerDividerThickness = 0.33.dp

// Flings slower than this (in dp per second) only settle.
private val NumberPickerMinFlingVelocity = 50.dp

// Label of the extra "left out" item a wheel offers when it allows ignoring the selection.
private const val IgnoredLabel = "--"

private val NumberPickerSettleSpring = spring<Float>(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = Spring.StiffnessMediumLow)
private val NumberPickerFollowSpring = spring<Float>(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = Spring.StiffnessHigh)

/**
 * The columns of a picker side by side, each at its own width, the group centred in the row (see
 * [NumberPickerRowMeasurePolicy]).
 */
@Composable
internal fun NumberPickerRow(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    Layout(content = content, modifier = modifier, measurePolicy = NumberPickerRowMeasurePolicy)
}

/**
 * Draws the two lines that frame the selection band across the whole picker, one row of
 * [NumberPickerDefaults.itemHeight] around the vertical centre.
 */
internal fun Modifier.numberPickerDividers(color: Color): Modifier = drawWithContent {
    drawContent()
    val half = NumberPickerDefaults.itemHeight.toPx() / 2f
    val thickness = NumberPickerDividerThickness.toPx()
    val centerY = size.height / 2f
    for (y in floatArrayOf(centerY - half, centerY + half)) {
        drawLine(color, Offset(0f, y), Offset(size.width, y), thickness)
    }
}

/**
 * How a column's labels sit in it: the outer columns take the row's spare width, so the first
 * hugs its end and the last its start; a lone column or a middle one is centred.
 */
internal fun numberPickerColumnAlignment(index: Int, count: Int): Alignment.Horizontal = when {
    count <= 1 -> Alignment.CenterHorizontally
    index == 0 -> Alignment.End
    index == count - 1 -> Alignment.Start
    else -> Alignment.CenterHorizontally
}

/**
 * One wheel of a picker over the values of [range]. [label] formats each value and [unit], when
 * set, follows the selected one. With [includeInfinite] a wheel that has more items than it shows
 * wraps around; [allowSelectionIgnore] adds a last item that reports
 * [NumberPickerDefaults.IgnoredValue]. Holding above or below the centre steps every
 * [stepInterval] ms.
 */
@Composable
internal fun NumberPickerWheel(
    value: Int,
    onValueChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    range: IntRange,
    label: (Int) -> String,
    unit: String? = null,
    visibleItemCount: Int = 3,
    includeInfinite: Boolean = true,
    stepInterval: Long = NumberPickerDefaults.LongPressStepInterval,
    colors: NumberPickerColors = NumberPickerDefaults.colors(),
    textStyle: TextStyle,
    itemHeight: Dp = NumberPickerDefaults.itemHeight,
    width: Dp = NumberPickerDefaults.MinWidth,
    alignment: Alignment.Horizontal = Alignment.CenterHorizontally,
    unselectedTextSize: Dp = NumberPickerDefaults.UnselectedTextSize,
    allowSelectionIgnore: Boolean = false,
) {
    val valueCount = (range.last - range.first + 1).coerceAtLeast(0)
    val itemCount = valueCount + if (allowSelectionIgnore) 1 else 0
    val ignoredIndex = if (allowSelectionIgnore) valueCount else -1
    val canWrap = includeInfinite && itemCount > visibleItemCount
    val selectedIndex = when {
        allowSelectionIgnore && value == NumberPickerDefaults.IgnoredValue -> ignoredIndex
        else -> (value - range.first).coerceIn(0, (valueCount - 1).coerceAtLeast(0))
    }

    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    val position = remember { Animatable(selectedIndex.toFloat()) }
    val tracker = remember { NumberPickerTracker(selectedIndex) }
    val animationJob = remember { mutableStateOf<Job?>(null) }
    val pressed = remember { mutableStateOf(false) }
    val haptic = rememberCouiHaptic()
    val playClick = rememberNumberPickerClickSound()
    val maxFlingVelocity = LocalViewConfiguration.current.maximumFlingVelocity
    val minFlingVelocity = with(density) { NumberPickerMinFlingVelocity.toPx() }
    val rowPx = with(density) { itemHeight.toPx() }

    val latestCanWrap = rememberUpdatedState(canWrap)
    val latestItemCount = rememberUpdatedState(itemCount)
    val latestPerformHaptic = rememberUpdatedState { effect: CouiHapticEffect, _: Float -> haptic(effect) }
    val latestMaxFlingVelocity = rememberUpdatedState(maxFlingVelocity)
    val latestPlayClick = rememberUpdatedState(playClick)
    val latestOnValueChange = rememberUpdatedState(onValueChange)
    val latestIgnoredIndex = rememberUpdatedState(ignoredIndex)
    val latestRangeStart = rememberUpdatedState(range.first)
    val latestStepInterval = rememberUpdatedState(stepInterval)
    val latestRowPx = rememberUpdatedState(rowPx)

    // Reports each detent the wheel passes while it moves under the finger or an animation.
    LaunchedEffect(position, tracker) {
        snapshotFlow { position.value }.collect(
            NumberPickerWheelFlowCollector(
                position = position,
                tracker = tracker,
                latestRowPx = latestRowPx,
                latestMaxFlingVelocity = latestMaxFlingVelocity,
                latestPerformHaptic = latestPerformHaptic,
                latestPlayClick = latestPlayClick,
                latestOnValueChange = latestOnValueChange,
                latestCanWrap = latestCanWrap,
                latestItemCount = latestItemCount,
                latestIgnoredIndex = latestIgnoredIndex,
                latestRangeStart = latestRangeStart,
            ),
        )
    }
    // A value set from outside moves the wheel without reporting it back.
    // Keyed on the press too, so a value the parent kept (such as a clamped date) is shown again
    // once the finger lifts.
    LaunchedEffect(selectedIndex, itemCount, canWrap, pressed.value) {
        if (pressed.value || itemCount == 0) return@LaunchedEffect
        val inRange = canWrap || position.value in 0f..(itemCount - 1).toFloat()
        if (selectedIndex == tracker.reported && inRange) return@LaunchedEffect
        animationJob.value?.cancel()
        val target = nearestPositionOf(selectedIndex, position.value, itemCount, canWrap)
        tracker.rebase(selectedIndex) { position.animateTo(target, NumberPickerSettleSpring) }
    }

    val textMeasurer = rememberTextMeasurer()
    val layoutDirection = LocalLayoutDirection.current
    val selectedLabel = if (selectedIndex == ignoredIndex) IgnoredLabel else label(range.first + selectedIndex)
    // Remembered, since a new handler instance would restart the gesture detection mid-drag.
    val pointerHandler = remember(visibleItemCount, maxFlingVelocity, minFlingVelocity, density) {
        NumberPickerWheelPointerInput(
            visibleItemCount = visibleItemCount,
            scope = scope,
            position = position,
            maxFlingVelocity = maxFlingVelocity,
            minFlingVelocity = minFlingVelocity,
            pressed = pressed,
            animationJob = animationJob,
            latestCanWrap = latestCanWrap,
            latestItemCount = latestItemCount,
            tracker = tracker,
            latestPerformHaptic = latestPerformHaptic,
            latestMaxFlingVelocity = latestMaxFlingVelocity,
            latestPlayClick = latestPlayClick,
            latestOnValueChange = latestOnValueChange,
            latestIgnoredIndex = latestIgnoredIndex,
            latestRangeStart = latestRangeStart,
            latestStepInterval = latestStepInterval,
            density = density,
        )
    }
    val pointerInput = if (enabled && itemCount > 0) Modifier.pointerInput(Unit, pointerHandler) else Modifier

    Canvas(
        modifier = modifier
            .width(width)
            .height(itemHeight * visibleItemCount)
            .clipToBounds()
            .semantics { contentDescription = if (unit.isNullOrEmpty()) selectedLabel else "$selectedLabel $unit" }
            .then(pointerInput),
    ) {
        if (itemCount == 0) return@Canvas
        val selectedSize = if (textStyle.fontSize.isSpecified) textStyle.fontSize else NumberPickerDefaults.SelectedTextSize.toSp()
        val unselectedSize = unselectedTextSize.toSp()
        val centerY = size.height / 2f
        val current = position.value
        val first = floor(current).toInt() - visibleItemCount / 2 - 1
        for (slot in first..first + visibleItemCount + 2) {
            if (!canWrap && slot !in 0 until itemCount) continue
            val index = Math.floorMod(slot, itemCount)
            val y = centerY + (slot - current) * rowPx
            // 0 in the selection band, 1 a whole row or more away from it.
            val fraction = (abs(y - centerY) / rowPx).coerceIn(0f, 1f)
            val text = if (index == ignoredIndex) IgnoredLabel else label(range.first + index)
            val style = textStyle.copy(
                color = lerp(colors.selectedTextColor, colors.unselectedTextColor, fraction),
                fontSize = androidx.compose.ui.unit.lerp(selectedSize, unselectedSize, fraction),
            )
            val layout = textMeasurer.measure(text, style, maxLines = 1)
            val x = alignment.align(layout.size.width, size.width.roundToInt(), layoutDirection).toFloat()
            drawText(layout, topLeft = Offset(x, y - layout.size.height / 2f))
        }
        if (!unit.isNullOrEmpty()) {
            val unitLayout = textMeasurer.measure(
                unit,
                textStyle.copy(color = colors.selectedTextColor, fontSize = NumberPickerDefaults.UnitTextSize.toSp()),
                maxLines = 1,
            )
            val labelWidth = textMeasurer.measure(selectedLabel, textStyle.copy(fontSize = selectedSize), maxLines = 1).size.width
            val labelX = alignment.align(labelWidth, size.width.roundToInt(), layoutDirection)
            drawText(unitLayout, topLeft = Offset((labelX + labelWidth).toFloat(), centerY - unitLayout.size.height / 2f))
        }
    }
}

/** The item a wheel at [position] shows in its selection band. */
private fun wheelIndex(position: Float, itemCount: Int, canWrap: Boolean): Int {
    if (itemCount <= 0) return 0
    val nearest = position.roundToInt()
    return if (canWrap) Math.floorMod(nearest, itemCount) else nearest.coerceIn(0, itemCount - 1)
}

/** The position of item [index] closest to [from], going round the shorter way on a wrapping wheel. */
private fun nearestPositionOf(index: Int, from: Float, itemCount: Int, canWrap: Boolean): Float {
    if (!canWrap || itemCount <= 0) return index.toFloat()
    val base = floor(from / itemCount) * itemCount
    return listOf(base - itemCount, base, base + itemCount)
        .map { it + index }
        .minBy { abs(it - from) }
}

private fun valueOf(index: Int, ignoredIndex: Int, rangeStart: Int): Int =
    if (index == ignoredIndex) NumberPickerDefaults.IgnoredValue else rangeStart + index

/** Keeps a drag inside the items unless the wheel wraps. */
internal fun clampPosition(canWrap: State<Boolean>, itemCount: State<Int>, position: Float): Float =
    if (canWrap.value) position else position.coerceIn(0f, (itemCount.value - 1).coerceAtLeast(0).toFloat())

/** Moves the wheel towards where the finger has dragged it. */
internal fun animateToPosition(
    position: Animatable<Float, AnimationVector1D>,
    target: Float,
): suspend CoroutineScope.() -> Unit = { position.animateTo(target, NumberPickerFollowSpring) }

/** Runs [block] as the wheel's one animation, cancelling the one before. */
internal fun launchAnimation(
    scope: CoroutineScope,
    animationJob: MutableState<Job?>,
    block: suspend CoroutineScope.() -> Unit,
) {
    animationJob.value?.cancel()
    animationJob.value = scope.launch(block = block)
}

/**
 * Reports the item that has come into the selection band at [nextPosition]: a detent haptic and
 * click (at most once per [NumberPickerHapticInterval]) and the new value.
 */
internal fun report(
    tracker: NumberPickerTracker,
    currentPerformHaptic: State<(CouiHapticEffect, Float) -> Unit>,
    currentMaxFlingVelocity: State<Float>,
    currentPlayClick: State<() -> Unit>,
    currentOnValueChange: State<(Int) -> Unit>,
    currentCanWrap: State<Boolean>,
    currentItemCount: State<Int>,
    currentIgnoredIndex: State<Int>,
    currentRangeStart: State<Int>,
    nextPosition: Float,
    now: TimeSource.Monotonic.ValueTimeMark,
) {
    if (currentItemCount.value <= 0) return
    val index = wheelIndex(nextPosition, currentItemCount.value, currentCanWrap.value)
    if (index == tracker.reported) return
    tracker.reported = index
    if (tracker.takeHapticSlot(now)) {
        val strength = if (currentMaxFlingVelocity.value > 0f) tracker.speed / currentMaxFlingVelocity.value else 0f
        currentPerformHaptic.value(CouiHapticEffect.SteppingShort, strength)
        currentPlayClick.value()
    }
    currentOnValueChange.value(valueOf(index, currentIgnoredIndex.value, currentRangeStart.value))
}

/** Brings the wheel to rest on the nearest item and reports it if the motion did not. */
internal suspend fun settle(
    position: Animatable<Float, AnimationVector1D>,
    tracker: NumberPickerTracker,
    latestCanWrap: State<Boolean>,
    latestItemCount: State<Int>,
    latestPerformHaptic: State<(CouiHapticEffect, Float) -> Unit>,
    latestMaxFlingVelocity: State<Float>,
    latestPlayClick: State<() -> Unit>,
    latestOnValueChange: State<(Int) -> Unit>,
    latestIgnoredIndex: State<Int>,
    latestRangeStart: State<Int>,
) {
    val target = clampPosition(latestCanWrap, latestItemCount, position.value.roundToInt().toFloat())
    position.animateTo(target, NumberPickerSettleSpring)
    report(
        tracker = tracker,
        currentPerformHaptic = latestPerformHaptic,
        currentMaxFlingVelocity = latestMaxFlingVelocity,
        currentPlayClick = latestPlayClick,
        currentOnValueChange = latestOnValueChange,
        currentCanWrap = latestCanWrap,
        currentItemCount = latestItemCount,
        currentIgnoredIndex = latestIgnoredIndex,
        currentRangeStart = latestRangeStart,
        nextPosition = target,
        now = TimeSource.Monotonic.markNow(),
    )
}

/** The settle a release without a fling starts. */
internal fun settleAnimation(
    position: Animatable<Float, AnimationVector1D>,
    tracker: NumberPickerTracker,
    latestCanWrap: State<Boolean>,
    latestItemCount: State<Int>,
    latestPerformHaptic: State<(CouiHapticEffect, Float) -> Unit>,
    latestMaxFlingVelocity: State<Float>,
    latestPlayClick: State<() -> Unit>,
    latestOnValueChange: State<(Int) -> Unit>,
    latestIgnoredIndex: State<Int>,
    latestRangeStart: State<Int>,
): suspend CoroutineScope.() -> Unit = {
    settle(
        position, tracker, latestCanWrap, latestItemCount, latestPerformHaptic,
        latestMaxFlingVelocity, latestPlayClick, latestOnValueChange, latestIgnoredIndex, latestRangeStart,
    )
}

/** The settle a tap on the selection band starts. */
internal fun tapSettleAnimation(
    position: Animatable<Float, AnimationVector1D>,
    tracker: NumberPickerTracker,
    latestCanWrap: State<Boolean>,
    latestItemCount: State<Int>,
    latestPerformHaptic: State<(CouiHapticEffect, Float) -> Unit>,
    latestMaxFlingVelocity: State<Float>,
    latestPlayClick: State<() -> Unit>,
    latestOnValueChange: State<(Int) -> Unit>,
    latestIgnoredIndex: State<Int>,
    latestRangeStart: State<Int>,
): suspend CoroutineScope.() -> Unit = settleAnimation(
    position, tracker, latestCanWrap, latestItemCount, latestPerformHaptic,
    latestMaxFlingVelocity, latestPlayClick, latestOnValueChange, latestIgnoredIndex, latestRangeStart,
)

/** Moves the wheel one item in [direction] (-1 up, 1 down); a wheel that does not wrap stops at its ends. */
internal fun step(
    position: Animatable<Float, AnimationVector1D>,
    animationJob: MutableState<Job?>,
    latestCanWrap: State<Boolean>,
    latestItemCount: State<Int>,
    tracker: NumberPickerTracker,
    latestPerformHaptic: State<(CouiHapticEffect, Float) -> Unit>,
    latestMaxFlingVelocity: State<Float>,
    latestPlayClick: State<() -> Unit>,
    latestOnValueChange: State<(Int) -> Unit>,
    latestIgnoredIndex: State<Int>,
    latestRangeStart: State<Int>,
    scope: CoroutineScope,
    direction: Int,
) {
    val from = position.targetValue.roundToInt()
    val target = clampPosition(latestCanWrap, latestItemCount, (from + direction).toFloat())
    if (target == from.toFloat()) return
    launchAnimation(scope, animationJob) {
        position.animateTo(target, NumberPickerSettleSpring)
        settle(
            position, tracker, latestCanWrap, latestItemCount, latestPerformHaptic,
            latestMaxFlingVelocity, latestPlayClick, latestOnValueChange, latestIgnoredIndex, latestRangeStart,
        )
    }
}

/** The hold-to-scroll a press above or below the centre starts (see [runHoldRepeat]). */
internal fun holdJob(
    longPressTimeout: Long,
    holdScroll: Int,
    position: Animatable<Float, AnimationVector1D>,
    animationJob: MutableState<Job?>,
    latestCanWrap: State<Boolean>,
    latestItemCount: State<Int>,
    tracker: NumberPickerTracker,
    latestPerformHaptic: State<(CouiHapticEffect, Float) -> Unit>,
    latestMaxFlingVelocity: State<Float>,
    latestPlayClick: State<() -> Unit>,
    latestOnValueChange: State<(Int) -> Unit>,
    latestIgnoredIndex: State<Int>,
    latestRangeStart: State<Int>,
    scope: CoroutineScope,
    latestStepInterval: State<Long>,
): suspend CoroutineScope.() -> Unit = {
    runHoldRepeat(
        longPressTimeout = longPressTimeout,
        holdDirection = holdScroll,
        position = position,
        animationJob = animationJob,
        latestCanWrap = latestCanWrap,
        latestItemCount = latestItemCount,
        tracker = tracker,
        latestPerformHaptic = latestPerformHaptic,
        latestMaxFlingVelocity = latestMaxFlingVelocity,
        latestPlayClick = latestPlayClick,
        latestOnValueChange = latestOnValueChange,
        latestIgnoredIndex = latestIgnoredIndex,
        latestRangeStart = latestRangeStart,
        scope = scope,
        latestStepInterval = latestStepInterval,
    )
}

/**
 * Flings the wheel from [startFromPosition] with the release [velocity] (px/s, positive downwards)
 * and lets it come to rest on the item the decay reaches. A release against the last drag
 * direction only settles.
 */
internal fun fling(
    density: Float,
    tracker: NumberPickerTracker,
    position: Animatable<Float, AnimationVector1D>,
    latestCanWrap: State<Boolean>,
    latestItemCount: State<Int>,
    latestPerformHaptic: State<(CouiHapticEffect, Float) -> Unit>,
    latestMaxFlingVelocity: State<Float>,
    latestPlayClick: State<() -> Unit>,
    latestOnValueChange: State<(Int) -> Unit>,
    latestIgnoredIndex: State<Int>,
    latestRangeStart: State<Int>,
    scope: CoroutineScope,
    animationJob: MutableState<Job?>,
    velocity: Float,
    itemHeight: Float,
    startFromPosition: Float,
    fromDragDelta: Float,
) {
    val settleBlock = settleAnimation(
        position, tracker, latestCanWrap, latestItemCount, latestPerformHaptic,
        latestMaxFlingVelocity, latestPlayClick, latestOnValueChange, latestIgnoredIndex, latestRangeStart,
    )
    if (itemHeight <= 0f || fromDragDelta != 0f && sign(fromDragDelta) != sign(velocity)) {
        launchAnimation(scope, animationJob, settleBlock)
        return
    }
    // Dragging down lowers the position, so the wheel moves against the finger's velocity.
    val travelPx = splineBasedDecay<Float>(Density(density)).calculateTargetValue(0f, -velocity)
    val target = clampPosition(
        latestCanWrap,
        latestItemCount,
        (startFromPosition + travelPx / itemHeight).roundToInt().toFloat(),
    )
    launchAnimation(scope, animationJob) {
        position.snapTo(startFromPosition)
        position.animateTo(target, NumberPickerSettleSpring, initialVelocity = -velocity / itemHeight)
        settleBlock()
    }
}
