/*
 * Draws an overlay scroll bar for a ScrollState, LazyListState or LazyGridState, each wrapped in a
 * ScrollBarAdapter that reports scroll offset, content size and viewport size and can scroll to an
 * offset. Both public bars delegate to the private ScrollBar. It measures a thin strip, records
 * the main-axis container size and gives a SliderAdapter the track size left after padding. The
 * thumb is then drawn from the slider's position and thumbSize. Pointer input on the strip along
 * the bar's edge sets hover state and moves the slider position by dragging. An alpha value
 * controlled by ScrollBarFadeOut shows the bar when content first overflows, on each scroll, and
 * while it is hovered or dragged, then schedules it to fade.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Keyed on the state, so recompositions reuse one adapter and a new state object gets a new one;
 * the two overloads below follow the same rule.
 */
@Composable
fun rememberScrollBarAdapter(scrollState: ScrollState): ScrollBarAdapter {
    return remember(scrollState) { ScrollStateAdapter(scrollState) }
}

@Composable
fun rememberScrollBarAdapter(scrollState: LazyListState): ScrollBarAdapter {
    return remember(scrollState) { LazyListAdapter(scrollState) }
}

@Composable
fun rememberScrollBarAdapter(scrollState: LazyGridState): ScrollBarAdapter {
    return remember(scrollState) { LazyGridAdapter(scrollState) }
}

/**
 * contentPadding top and bottom shrink the track; in a right-to-left layout this bar is drawn at
 * the left edge instead of the right.
 */
@Composable
fun VerticalScrollBar(
    adapter: ScrollBarAdapter,
    modifier: Modifier = Modifier,
    reverseLayout: Boolean = false,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    colors: ScrollBarColors = ScrollBarDefaults.scrollBarColors(),
    thumbWidth: Dp = ScrollBarDefaults.ThumbWidth,
    cornerRadius: Dp = ScrollBarDefaults.CornerRadius,
    thumbMinLength: Dp = ScrollBarDefaults.ThumbMinLength,
    endPadding: Dp = ScrollBarDefaults.EndPadding
) {
    ScrollBar(
        adapter = adapter,
        isVertical = true,
        modifier = modifier,
        reverseLayout = reverseLayout,
        trackPadding = contentPadding,
        colors = colors,
        thumbWidth = thumbWidth,
        cornerRadius = cornerRadius,
        thumbMinLength = thumbMinLength,
        endPadding = endPadding
    )
}

/**
 * The left and right of trackPadding are always read left-to-right, and this bar always sits at
 * the bottom edge whatever the layout direction.
 */
@Composable
fun HorizontalScrollBar(
    adapter: ScrollBarAdapter,
    modifier: Modifier = Modifier,
    reverseLayout: Boolean = false,
    trackPadding: PaddingValues = PaddingValues(0.dp),
    colors: ScrollBarColors = ScrollBarDefaults.scrollBarColors(),
    thumbWidth: Dp = ScrollBarDefaults.ThumbWidth,
    cornerRadius: Dp = ScrollBarDefaults.CornerRadius,
    thumbMinLength: Dp = ScrollBarDefaults.ThumbMinLength,
    endPadding: Dp = ScrollBarDefaults.EndPadding
) {
    ScrollBar(
        adapter = adapter,
        isVertical = false,
        modifier = modifier,
        reverseLayout = reverseLayout,
        trackPadding = trackPadding,
        colors = colors,
        thumbWidth = thumbWidth,
        cornerRadius = cornerRadius,
        thumbMinLength = thumbMinLength,
        endPadding = endPadding
    )
}

@Composable
private fun ScrollBar(
    adapter: ScrollBarAdapter,
    isVertical: Boolean,
    modifier: Modifier = Modifier,
    reverseLayout: Boolean = false,
    trackPadding: PaddingValues = PaddingValues(0.dp),
    colors: ScrollBarColors = ScrollBarDefaults.scrollBarColors(),
    thumbWidth: Dp = ScrollBarDefaults.ThumbWidth,
    cornerRadius: Dp = ScrollBarDefaults.CornerRadius,
    thumbMinLength: Dp = ScrollBarDefaults.ThumbMinLength,
    endPadding: Dp = ScrollBarDefaults.EndPadding
) {
    val density = LocalDensity.current
    // Only a vertical bar switches sides for right-to-left; a horizontal bar ignores layout
    // direction.
    val isRtl = isVertical && LocalLayoutDirection.current == LayoutDirection.Rtl
    val thumbColor = if (colors.thumbColor == Color.Unspecified) COUITheme.colorScheme.dragHandle else colors.thumbColor
    val minLengthPx = with(density) { thumbMinLength.toPx() }
    val coroutineScope = rememberCoroutineScope()
    // The start and end insets on the main axis; the horizontal case forces left-to-right, so the
    // start inset is always the left one, matching thumb offsets measured from the left.
    val trackStartPaddingPx = with(density) {
        if (isVertical) trackPadding.calculateTopPadding().toPx()
        else trackPadding.calculateLeftPadding(LayoutDirection.Ltr).toPx()
    }
    val trackEndPaddingPx = with(density) {
        if (isVertical) trackPadding.calculateBottomPadding().toPx()
        else trackPadding.calculateRightPadding(LayoutDirection.Ltr).toPx()
    }
    val totalTrackPaddingPx = trackStartPaddingPx + trackEndPaddingPx
    // Written by the measure policy with the maximum main-axis size; it stays 0 until the first
    // measure, and drawing is skipped while it is 0.
    val containerSize = remember { mutableIntStateOf(0) }
    // Rebuilt whenever any key changes; the 0 passed in is replaced by the track size set in the
    // effect below.
    val sliderAdapter = remember(adapter, minLengthPx, reverseLayout, isVertical, coroutineScope) {
        SliderAdapter(adapter, 0, minLengthPx, reverseLayout, isVertical, coroutineScope)
    }
    LaunchedEffect(sliderAdapter, containerSize.intValue, totalTrackPaddingPx) {
        // For example, a container of 800 px with 16 px top and 24 px bottom padding gives a track
        // of 760 px; the floor of 0 covers padding larger than the container.
        sliderAdapter.trackSize = (containerSize.intValue - totalTrackPaddingPx.roundToInt()).coerceAtLeast(0)
    }
    val hovered = remember { mutableStateOf(false) }
    val alpha = remember { mutableFloatStateOf(0f) }
    val dragging = remember { mutableStateOf(false) }
    val highlighted = hovered.value || dragging.value
    val fadeOut = remember {
        ScrollBarFadeOut(coroutineScope) { alpha.floatValue = it }
    }
    // While highlighted, the end padding shrinks by the gap between the default and drag paddings,
    // floored at zero, so the widened thumb moves toward the edge.
    val targetEndPadding = if (highlighted) (endPadding - (ScrollBarDefaults.EndPadding - ScrollBarDefaults.DragEndPadding)).coerceAtLeast(0.dp) else endPadding
    val targetThickness = if (highlighted) ScrollBarDefaults.DragThumbWidth else thumbWidth
    // Runs once per slider adapter: it waits until the track is measured and the thumb is shorter
    // than the track, meaning the content overflows, then shows the bar and schedules the first
    // fade.
    LaunchedEffect(sliderAdapter) {
        snapshotFlow { sliderAdapter.trackSize > 0 && sliderAdapter.thumbSize < sliderAdapter.trackSize }.first { it }
        if (!highlighted) {
            alpha.floatValue = 1f
            fadeOut.schedule(ScrollBarDefaults.InitialFadeDelayMillis)
        }
    }
    // Restarts each time highlighted flips: entering cancels a pending fade and holds full alpha;
    // leaving schedules a fade only if the bar is still visible.
    LaunchedEffect(highlighted) {
        if (highlighted) {
            fadeOut.cancel()
            alpha.floatValue = 1f
        } else if (alpha.floatValue > 0f) {
            fadeOut.schedule(ScrollBarDefaults.FadeDelayMillis)
        }
    }
    // drop(1) skips the value snapshotFlow emits at once, so composing alone does not flash the
    // bar; the check reads the state objects, because a captured highlighted would stay at its
    // launch value in this long-lived collector.
    LaunchedEffect(adapter) {
        snapshotFlow { adapter.scrollOffset }.drop(1).collect {
            if (!(hovered.value || dragging.value)) {
                alpha.floatValue = 1f
                fadeOut.schedule(ScrollBarDefaults.FadeDelayMillis)
            }
        }
    }
    Layout(
        content = {},
        modifier = modifier
            .scrollBarPointerInput(isVertical, sliderAdapter, trackStartPaddingPx, isRtl) {
                // The block restarts when orientation, slider adapter, start padding or direction
                // changes, so the touch width and strip test are computed again.
                val touchSize = ScrollBarDefaults.TouchTargetWidth.toPx()

                // Whether the position lies in the touch strip along the edge where the bar is drawn
                fun inStrip(position: Offset): Boolean {
                    if (!isVertical) return position.y >= size.height - touchSize
                    if (isRtl) return position.x <= touchSize
                    return position.x >= size.width - touchSize
                }

                // Hover tracking and press handling run side by side; both end when the pointer
                // input restarts.
                coroutineScope {
                    launch {
                        awaitPointerEventScope {
                            while (true) {
                                val event = awaitPointerEvent()
                                // Events with no changes are skipped; an Exit clears hover even
                                // when the last position was inside the strip.
                                val position = event.changes.firstOrNull()?.position ?: continue
                                hovered.value = event.type != PointerEventType.Exit && inStrip(position)
                            }
                        }
                    }
                    launch {
                        awaitEachGesture {
                            // A press counts even if another handler consumed it first; presses
                            // outside the strip return unconsumed, so other handlers can still use
                            // them.
                            val down = awaitFirstDown(requireUnconsumed = false)
                            if (!inStrip(down.position)) return@awaitEachGesture
                            down.consume()
                            dragging.value = true
                            fadeOut.cancel()
                            alpha.floatValue = 1f
                            // The finally block resets dragging when the pointer lifts, the drag
                            // is cancelled or the coroutine is cancelled, so the fade effect can
                            // start again.
                            try {
                                val pressPosition = (if (isVertical) down.position.y else down.position.x) - trackStartPaddingPx
                                // A press off the thumb centres the thumb on the press: with
                                // thumbSize 100 and a press at 400, position becomes 350; a press
                                // on the thumb keeps the position, so the drag moves from where it
                                // was grabbed.
                                if (pressPosition.roundToInt() !in sliderAdapter.thumbPixelRange) {
                                    sliderAdapter.position = pressPosition - sliderAdapter.thumbSize / 2
                                }
                                // Follows that one pointer until it lifts, adding each main-axis
                                // movement to the position and consuming the change.
                                drag(down.id) { change ->
                                    val delta = change.positionChange()
                                    sliderAdapter.position += (if (isVertical) delta.y else delta.x).toDouble()
                                    change.consume()
                                }
                            } finally {
                                dragging.value = false
                            }
                        }
                    }
                }
            }
            .drawBehind {
                // Nothing is drawn before the first measure, while fully faded, or when the thumb
                // fills the whole track because the content fits.
                if (containerSize.intValue == 0 || alpha.floatValue <= 0f || sliderAdapter.thumbSize >= sliderAdapter.trackSize) return@drawBehind
                val widthPx = targetThickness.toPx()
                // An unspecified radius gives fully round ends, half the current thickness.
                val cornerRadiusPx = when (cornerRadius) {
                    Dp.Unspecified -> widthPx / 2
                    else -> cornerRadius.toPx()
                }
                val startPaddingPx = trackStartPaddingPx
                val endPaddingPx = targetEndPadding.toPx()
                val cornerRadius = CornerRadius(cornerRadiusPx, cornerRadiusPx)
                // The x position used by vertical draws: inset by the end padding from the left in
                // right-to-left, otherwise from the right edge minus the thickness.
                val crossAxisPx = if (isRtl) endPaddingPx else this.size.width - widthPx - endPaddingPx
                // The track is drawn only when a track color is given, with its own alpha scaled
                // by the fade alpha.
                if (colors.trackColor != Color.Unspecified) {
                    val trackColor = colors.trackColor.copy(alpha = colors.trackColor.alpha * alpha.floatValue)
                    if (isVertical) drawRoundRect(trackColor, Offset(crossAxisPx, startPaddingPx), Size(widthPx, this.size.height - totalTrackPaddingPx), cornerRadius)
                    else drawRoundRect(trackColor, Offset(startPaddingPx, this.size.height - widthPx - endPaddingPx), Size(this.size.width - totalTrackPaddingPx, widthPx), cornerRadius)
                }
                val thumbStartPadding = ScrollBarDefaults.ThumbMarginStart.toPx()
                val thumbEndPadding = ScrollBarDefaults.ThumbMarginEnd.toPx()
                // The drawn thumb is inset by the two margins inside the slider's thumb slot: a
                // slot of 120 px with margins of 4 and 6 px draws 110 px; a slot no larger than
                // the margins draws nothing.
                val thumbSize = (sliderAdapter.thumbSize.toFloat() - thumbStartPadding - thumbEndPadding).coerceAtLeast(0f)
                if (thumbSize <= 0f) return@drawBehind
                // Position 0 puts the thumb at the track start, offset by the start padding and
                // the start margin.
                val thumbOffset = startPaddingPx + sliderAdapter.position.toFloat() + thumbStartPadding
                val color = thumbColor.copy(alpha = thumbColor.alpha * alpha.floatValue)
                if (isVertical) drawRoundRect(color, Offset(crossAxisPx, thumbOffset), Size(widthPx, thumbSize), cornerRadius)
                else drawRoundRect(color, Offset(thumbOffset, this.size.height - widthPx - endPaddingPx), Size(thumbSize, widthPx), cornerRadius)
            },
        measurePolicy = if (isVertical) {
            verticalMeasurePolicy({ containerSize.intValue = it }, density, endPadding, thumbWidth)
        } else {
            horizontalMeasurePolicy({ containerSize.intValue = it }, density, endPadding, thumbWidth)
        }
    )
}

/**
 * Records the maximum height as the container size during measurement and fills that height; the
 * width is the thumb width plus twice the end padding, clamped to the constraints, e.g. 4 dp plus
 * 2 × 6 dp at density 2 gives 32 px.
 */
private fun verticalMeasurePolicy(
    setContainerSize: (Int) -> Unit,
    density: Density,
    endPadding: Dp,
    thumbWidth: Dp
) = object : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        setContainerSize(constraints.maxHeight)
        val width = with(density) { (thumbWidth + endPadding * 2f).roundToPx() }
            .coerceIn(constraints.minWidth, constraints.maxWidth)
        return layout(width, constraints.maxHeight) {}
    }
}

/**
 * The horizontal version of the policy above: it records and fills the maximum width, and the
 * height is the thumb width plus twice the end padding, clamped to the constraints.
 */
private fun horizontalMeasurePolicy(
    setContainerSize: (Int) -> Unit,
    density: Density,
    endPadding: Dp,
    thumbWidth: Dp
) = object : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        setContainerSize(constraints.maxWidth)
        val height = with(density) { (thumbWidth + endPadding * 2f).roundToPx() }
            .coerceIn(constraints.minHeight, constraints.maxHeight)
        return layout(constraints.maxWidth, height) {}
    }
}

/**
 * Appends a ScrollBarPointerInputElement holding the four keys and the block.
 */
private fun Modifier.scrollBarPointerInput(
    key1: Any?,
    key2: Any?,
    key3: Any?,
    key4: Any?,
    block: suspend PointerInputScope.() -> Unit
) = then(ScrollBarPointerInputElement(key1, key2, key3, key4, block))

/**
 * For example, content of 2000 and a viewport of 800 give 1200; content shorter than the viewport
 * gives 0.
 */
val ScrollBarAdapter.maxScrollOffset: Double
    get() = (contentSize - viewportSize).coerceAtLeast(0.0)

/**
 * The thumb's pixels on the track with the end excluded: a position of 349.6 and a thumbSize of
 * 100.4 give 350 until 450.
 */
internal val SliderAdapter.thumbPixelRange: IntRange
    get() {
        val thumbStart = position.roundToInt()
        return thumbStart until (thumbStart + thumbSize.roundToInt())
    }

/**
 * Counts visible items whose column (or row, in a horizontal grid) runs 0, 1, 2… in order,
 * stopping when the index restarts; columns 0, 1, 2, 0 give 3. If the first visible item is not in
 * slot 0, or nothing is visible, the result is 1.
 */
private val LazyGridState.slotsPerLine: Int
    get() {
        val info = layoutInfo
        var focusedLineSlot = 0
        for (itemInfo in info.visibleItemsInfo) {
            val line = if (info.orientation == Orientation.Vertical) itemInfo.column else itemInfo.row
            if (line == -1 || focusedLineSlot != line) break
            focusedLineSlot++
        }
        return focusedLineSlot.coerceAtLeast(1)
    }

/**
 * Whether [position] lies in the touch strip of [touchTargetPx] along the edge where the bar is
 * drawn: the bottom for a horizontal bar, the end edge for a vertical one.
 */
internal fun PointerInputScope.isPointInStrip(isVertical: Boolean, touchTargetPx: Float, rtl: Boolean, position: Offset): Boolean = when {
    !isVertical -> position.y >= size.height - touchTargetPx
    rtl -> position.x <= touchTargetPx
    else -> position.x >= size.width - touchTargetPx
}

/**
 * A [ScrollBarAdapter] for a lazy list, which knows only the visible items: the content size is
 * estimated from their average size.
 */
internal class LazyListAdapter(private val state: LazyListState) : ScrollBarAdapter {
    /**
     * Takes the span from the first visible item's start to the last one's end, plus one spacing,
     * divided by the item count; five 100 px items with 8 px spacing span 532, plus 8 is 540, so
     * each averages 108.
     */
    private val averageItemSize: Double
        get() {
            val items = state.layoutInfo.visibleItemsInfo
            if (items.isEmpty()) return 0.0
            val first = items.first()
            val last = items.last()
            return (last.offset + last.size - first.offset + state.layoutInfo.mainAxisItemSpacing).toDouble() / items.size
        }

    /**
     * Uses the average as each earlier item's size: index 10 with a 30 px offset gives 10 × 108 +
     * 30 = 1110.
     */
    override val scrollOffset: Double
        get() = state.firstVisibleItemIndex * averageItemSize + state.firstVisibleItemScrollOffset

    /**
     * Item count times the average stride, less the trailing spacing, plus both content paddings:
     * 50 × 108 − 8 + 16 + 16 = 5424.
     */
    override val contentSize: Double
        get() = state.layoutInfo.totalItemsCount * averageItemSize - state.layoutInfo.mainAxisItemSpacing +
            state.layoutInfo.beforeContentPadding + state.layoutInfo.afterContentPadding

    override val viewportSize: Double
        get() = (state.layoutInfo.viewportEndOffset - state.layoutInfo.viewportStartOffset).toDouble()

    /**
     * The inverse of scrollOffset: 1110 / 108 gives index 10 and a remainder of 30; with nothing
     * visible the average is 0 and nothing scrolls, and the index is clamped to the last item.
     */
    override suspend fun scrollTo(scrollOffset: Double) {
        val itemSize = averageItemSize
        if (itemSize <= 0.0) return
        val index = (scrollOffset / itemSize).toInt().coerceIn(0, (state.layoutInfo.totalItemsCount - 1).coerceAtLeast(0))
        state.scrollToItem(index, (scrollOffset - index * itemSize).roundToInt().coerceAtLeast(0))
    }
}

/** A [ScrollBarAdapter] for a lazy grid, counting in lines of [slotsPerLine] items. */
internal class LazyGridAdapter(private val state: LazyGridState) : ScrollBarAdapter {
    /**
     * Groups visible items into lines by row (columns in a horizontal grid) and takes each line's
     * largest item; lines of 100 and 120 px with 8 px spacing average 118.
     */
    private val averageLineSize: Double
        get() {
            val info = state.layoutInfo
            val vertical = info.orientation == Orientation.Vertical
            val lines = info.visibleItemsInfo.groupBy { if (vertical) it.row else it.column }
            if (lines.isEmpty()) return 0.0
            val sizes = lines.values.map { line -> line.maxOf { if (vertical) it.size.height else it.size.width } }
            return sizes.average() + info.mainAxisItemSpacing
        }

    /**
     * Rounds up: 10 items at 3 per line make 4 lines.
     */
    private val lineCount: Int
        get() = (state.layoutInfo.totalItemsCount + state.slotsPerLine - 1) / state.slotsPerLine

    override val scrollOffset: Double
        get() = state.firstVisibleItemIndex / state.slotsPerLine * averageLineSize + state.firstVisibleItemScrollOffset

    override val contentSize: Double
        get() = lineCount * averageLineSize - state.layoutInfo.mainAxisItemSpacing +
            state.layoutInfo.beforeContentPadding + state.layoutInfo.afterContentPadding

    override val viewportSize: Double
        get() = (state.layoutInfo.viewportEndOffset - state.layoutInfo.viewportStartOffset).toDouble()

    /**
     * The inverse of scrollOffset, by line: it scrolls to the first item of the chosen line with
     * the remainder as the offset, and does nothing when no line is visible.
     */
    override suspend fun scrollTo(scrollOffset: Double) {
        val lineSize = averageLineSize
        if (lineSize <= 0.0) return
        val line = (scrollOffset / lineSize).toInt().coerceIn(0, (lineCount - 1).coerceAtLeast(0))
        state.scrollToItem(line * state.slotsPerLine, (scrollOffset - line * lineSize).roundToInt().coerceAtLeast(0))
    }
}
