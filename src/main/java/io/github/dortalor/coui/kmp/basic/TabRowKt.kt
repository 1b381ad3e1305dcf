/*
 * Builds the body of two tab-style rows in Compose: an underline tab row and a segmented button
 * row. TabRowContent measures each tab's label, icon and badge, turns those widths into an
 * underline geometry, and moves a TabStripScroller whose clamped value syncScrollerWithLazyList
 * copies into the LazyRow. Launched effects place the strip for the selected tab, follow pager
 * drags and run the selection animation. The draw modifier reads the shared state
 * (selectionAnimation, targetIndex, previousIndex, fromLeft/fromRight and pagerPosition) to paint
 * the track and indicator. segmentButtonRowContent measures labels, fits their widths, derives
 * each segment's start and end in pixels, and centres the selected segment. It then draws the
 * container and indicator behind a LazyRow of segment items.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Indication
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.WindowInfo
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlin.ranges.coerceIn
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Dp
import io.github.dortalor.coui.kmp.squircle.addSquircleRect
import io.github.dortalor.coui.kmp.squircle.isSquircleEnabled
import io.github.dortalor.coui.kmp.theme.COUIRoundCorner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Fixed width that a tab with an icon adds to its spec, rounded to whole pixels with the current
 * density.
 */
private val TabIconSize = 24.dp
/**
 * Extra gap added to a badge's own width before rounding to pixels.
 */
private val BadgeHorizontalOffset = 2.dp

// Content of the TabRow's BoxWithConstraints: measures the tabs, keeps the strip scroller
// in sync with the list, draws the indicator and lays out the tab items.
@Composable
internal fun BoxWithConstraintsScope.TabRowContent(
    density: Density,
    tabs: List<TabRowItem>,
    selectedTabIndex: Int,
    minWidth: Dp,
    tabMaxWidth: Dp,
    itemSpacing: Dp,
    horizontalMargin: Dp,
    alignment: Alignment,
    measurer: TextMeasurer,
    unselectedStyle: TextStyle,
    selectedStyle: TextStyle,
    info: WindowInfo,
    pagerState: PagerState?,
    lazyListState: LazyListState,
    initialPage: Int,
    unselectedLabelColor: Color,
    selectedLabelColor: Color,
    disabledLabelColor: Color,
    enabled: Boolean,
    direction: LayoutDirection,
    containerColor: Color,
    indicatorColor: Color,
    pagerDragging: MutableState<Boolean>,
    pagerColorIndex: MutableIntState,
    onTabSelected: State<(Int) -> Unit>,
    cornerRadius: Dp,
    interactionSource: MutableInteractionSource?,
    indication: Indication?,
) {
    // Raw pixel constraints of the enclosing BoxWithConstraints. Both feed the geometry, and
    // maxWidth also restarts the placement effect further down.
    val maxWidth = constraints.maxWidth
    val maxHeight = constraints.maxHeight
    // Window container height in dp, handed to the geometry as windowHeight.
    val containerHeightDp = with(density) { info.containerSize.height.toDp() }
    // Geometry is rebuilt only when one of these keys changes. Text measurement is the costly
    // step, so the measurer, both styles and density are keys to keep widths from going stale.
    val geometry = remember(
        tabs,
        selectedTabIndex,
        maxWidth,
        maxHeight,
        containerHeightDp,
        minWidth,
        tabMaxWidth,
        itemSpacing,
        horizontalMargin,
        alignment,
        measurer,
        unselectedStyle,
        selectedStyle,
        density,
    ) {
        // One spec per tab in list order, so spec i, tab i and slotLefts[i] of the geometry all
        // describe the same slot.
        val specs = tabs.mapIndexed { index, tab ->
            val style = if (index == selectedTabIndex) selectedStyle else unselectedStyle
            TabContentSpec(
                textWidth = if (tab.text.isEmpty()) {
                    0
                } else {
                    measurer.measure(tab.text, style, maxLines = 1).size.width
                },
                iconWidth = if (tab.icon != null) with(density) { TabIconSize.roundToPx() } else 0,
                badgeWidth = if (tab.badge != null) {
                    // Badge width comes from tabBadgeWidth plus the offset, in dp, then rounded
                    // once to pixels.
                    with(density) { (tabBadgeWidth(tab.badge) + BadgeHorizontalOffset).roundToPx() }
                } else {
                    0
                },
            )
        }
        // Runs inside the density scope so the dp arguments can be converted while the pixel sizes
        // are passed as they are.
        with(density) {
            computeUnderlineTabGeometry(
                specs = specs,
                widthPx = maxWidth,
                heightPx = maxHeight,
                windowHeight = containerHeightDp,
                minWidth = minWidth,
                maxWidth = tabMaxWidth,
                itemSpacing = itemSpacing,
                horizontalMargin = horizontalMargin,
                contentAlignment = alignment,
            )
        }
    }
    // Long-running effects keyed only on the scroller read the latest geometry through this State
    // without being restarted.
    val stableGeometry = rememberUpdatedState(geometry)

    // Composition-bound scope used by the selection animation and by the drag and press handlers
    // to launch work beyond a single callback.
    val coroutineScope = rememberCoroutineScope()

    // Created once; range, canScroll and maxOverScroll are reassigned on every recomposition so
    // they follow the latest geometry and window width.
    val scroller = remember { TabStripScroller() }
    scroller.range = geometry.scrollRange.toFloat()
    scroller.canScroll = geometry.scrollable
    // Overscroll may reach up to the window container width in pixels.
    scroller.maxOverScroll = info.containerSize.width

    // The click animation: progress runs from the tab being left (previousIndex, whose underline
    // starts at fromLeft..fromRight) to targetIndex.
    val selectionAnimation = remember { Animatable(1f) }
    // Starts at initialPage, not at selectedTabIndex.
    val targetIndex = remember { mutableIntStateOf(initialPage) }
    // -1 means there is no tab being left yet.
    val previousIndex = remember { mutableIntStateOf(-1) }
    val fromLeft = remember { mutableFloatStateOf(0f) }
    val fromRight = remember { mutableFloatStateOf(0f) }

    val pagerPosition = remember(pagerState) {
        derivedStateOf {
            if (pagerState == null || !pagerDragging.value) {
                // NaN stands for "no pager position" when there is no pager or it is not being
                // dragged.
                Float.NaN
            } else {
                // A fractional page position, for example page 2 with offset fraction 0.3 gives
                // 2.3.
                pagerState.currentPage + pagerState.currentPageOffsetFraction
            }
        }
    }

    // Strip offset in pixels: the left of the first visible slot plus its scroll offset. With
    // slotLefts [0, 120, 260], first visible index 1 and offset 30 this gives 150. getOrElse falls
    // back to 0 when the index has no slot.
    val scrollOffsetPx = remember(geometry, lazyListState) {
        derivedStateOf {
            val firstVisibleIndex = lazyListState.firstVisibleItemIndex
            val firstVisibleOffset = lazyListState.firstVisibleItemScrollOffset
            ((geometry.slotLefts.getOrElse(firstVisibleIndex) { 0 } + firstVisibleOffset).toFloat())
        }
    }

    // Only the part of the scroller value outside 0..range. With range 400, a value of 450 gives
    // 50, -20 gives -20, and anything inside the range gives 0.
    val scrollOverflow = remember {
        derivedStateOf {
            scroller.value - scroller.value.coerceIn(0f, scroller.range)
        }
    }

    // Keyed on the scroller and list state only; geometry changes are read through stableGeometry
    // instead of restarting the collector.
    LaunchedEffect(scroller, lazyListState) {
        syncScrollerWithLazyList(scroller, lazyListState, stableGeometry)
    }
    // This restarts when the available width or the tab list changes, so the strip is placed
    // again for the selected tab against the new layout.
    LaunchedEffect(maxWidth, tabs) {
        // Any running fling or animation is stopped first, otherwise it would overwrite the jump
        // on its next frame.
        scroller.stop()
        // The selected index is passed as a float position, the same kind of value the pager
        // position uses.
        scroller.value = stableGeometry.value.scrollTargetFor(targetIndex.intValue.toFloat())
    }
    // Keeps the scroller and pagerColorIndex following pagerPosition while the pager is dragged.
    LaunchedEffect(scroller) {
        TabRowPagerSync(pagerPosition, scroller, stableGeometry, pagerColorIndex)
    }
    // Rerun the selection animation whenever the selected tab changes.
    LaunchedEffect(selectedTabIndex) {
        TabIndicatorAnimation(
            selectedTabIndex = selectedTabIndex,
            progress = selectionAnimation,
            strip = scroller,
            scope = coroutineScope,
            currentGeometry = stableGeometry,
            targetIndex = targetIndex,
            pagerDragging = pagerDragging,
            previousIndex = previousIndex,
            fromLeft = fromLeft,
            fromRight = fromRight,
        )
    }

    val labelColor = remember(
        selectedLabelColor,
        unselectedLabelColor,
        disabledLabelColor,
        enabled,
        tabs,
    ) {
        TabRowLabelColorProvider(
            enabled = enabled,
            items = tabs,
            disabledColor = disabledLabelColor,
            selectedColor = selectedLabelColor,
            normalColor = unselectedLabelColor,
            progress = selectionAnimation,
            pagerPositionDelegate = pagerPosition,
            pagerColorIndexDelegate = pagerColorIndex,
            targetIndexDelegate = targetIndex,
            previousIndexDelegate = previousIndex,
        )
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .graphicsLayer {
                // An offscreen layer is used only when the strip can scroll; a fixed strip keeps
                // the default strategy.
                compositingStrategy = if (geometry.scrollable) {
                    CompositingStrategy.Offscreen
                } else {
                    CompositingStrategy.Auto
                }
            }
            .drawWithContent {
                // State objects rather than their values are passed, so they are read while
                // drawing and the decorations can follow animation and scrolling frame by frame.
                drawTabRowDecorations(
                    geometry = geometry,
                    direction = direction,
                    trackColor = containerColor,
                    indicatorProgress = selectionAnimation,
                    indicatorColor = indicatorColor,
                    pagerPosition = pagerPosition,
                    startLeft = fromLeft,
                    targetIndex = targetIndex,
                    startRight = fromRight,
                    scrollOffset = scrollOffsetPx,
                    extraOffset = scrollOverflow,
                )
            },
    ) {
        // Each horizontal drag delta goes to dragTabStrip together with the layout direction,
        // moving the scroller rather than the list.
        val draggableState = rememberDraggableState { delta ->
            dragTabStrip(scroller, direction, delta)
        }
        // Handlers are remembered and rebuilt only when the objects they capture change.
        val dragStart = remember(scroller) { TabDragStart(scroller) }
        val dragEnd = remember(scroller, coroutineScope, direction, density) {
            TabDragEnd(scroller, coroutineScope, direction, density)
        }
        val pressHandler = remember(scroller, coroutineScope) { TabPressGestureHandler(scroller, coroutineScope) }
        // weightIndex is tied to the selected tab, the same index whose label was measured with
        // selectedStyle.
        val itemContent = TabRowItemContent(
            items = tabs,
            geometry = geometry,
            selectedTabIndex = selectedTabIndex,
            enabled = enabled,
            currentOnTabSelectedDelegate = onTabSelected,
            density = density,
            labelColor = labelColor,
            weightIndex = selectedTabIndex,
            selectedStyle = selectedStyle,
            normalStyle = unselectedStyle,
            cornerRadius = with(density) { cornerRadius.toPx() },
            interactionSource = interactionSource,
            indication = indication,
        )
        // userScrollEnabled is false, so the list moves only through the scroller: drags update it
        // and syncScrollerWithLazyList copies its clamped value here.
        LazyRow(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = with(density) { geometry.padding.toDp() })
                .clipToBounds()
                .pointerInput(scroller, pressHandler)
                .draggable(
                    state = draggableState,
                    orientation = Orientation.Horizontal,
                    enabled = geometry.scrollable,
                    onDragStarted = { offset -> dragStart(this, offset) },
                    onDragStopped = { velocity -> dragEnd(this, velocity) },
                )
                .graphicsLayer {
                    // The overscrolled part of the strip is shown by shifting the whole row.
                    val overflow = scrollOverflow.value
                    // In LTR an overflow of 50 px shifts the row 50 px left; in RTL the sign is
                    // flipped so it shifts right.
                    translationX = if (direction == LayoutDirection.Rtl) overflow else -overflow
                },
            state = lazyListState,
            verticalAlignment = Alignment.CenterVertically,
            userScrollEnabled = false,
            overscrollEffect = null,
        ) {
            // Item content type comes from TabRowItemContentType built over the whole tab list.
            items(count = tabs.size, contentType = TabRowItemContentType(tabs)) { index ->
                itemContent(this, index)
            }
        }
    }
}

/**
 * Scrolls the list to wherever the strip scroller is, within its range: the slot holding that
 * offset becomes the first visible item, scrolled by the rest.
 */
private suspend fun syncScrollerWithLazyList(
    scroller: TabStripScroller,
    lazyListState: LazyListState,
    geometry: State<UnderlineTabGeometry>,
) {
    // snapshotFlow emits the clamped value only when it changes; overscroll beyond the range does
    // not move the list, since the translation above shows it.
    snapshotFlow { scroller.value.coerceIn(0f, scroller.range) }.collect { value ->
        val current = geometry.value
        // With no slots there is nothing to scroll to, and slotLefts[index] below would have no
        // entry.
        if (current.isEmpty()) return@collect
        val offset = value.roundToInt()
        // Picks the last slot starting at or before the offset. With slotLefts [0, 120, 260] and
        // offset 150 it is index 1, scrolled by 30. coerceAtLeast(0) covers an offset left of the
        // first slot.
        val index = current.slotLefts.indexOfLast { it <= offset }.coerceAtLeast(0)
        lazyListState.scrollToItem(index, offset - current.slotLefts[index])
    }
}

// Named apart from TabRow.kt's file class (TabRowKt) so the two do not clash on the JVM.
object TabRowSegmentContent {
    // --- Segment Button Row 参数 ---

    private val SegmentPaddingHorizontal: Dp = 20.dp

    /**
     * Vertical shift of the indicator shadow, converted to pixels while drawing.
     */
    private val IndicatorShadowOffsetY: Dp = 2.dp

    // Content of the segment button row's BoxWithConstraints: measures the labels,
    // computes segment widths and offsets, and draws the container and indicator.
    @Composable
    internal fun segmentButtonRowContent(
        density: Density,
        maxWidth: Dp,
        labels: List<String>,
        measurer: TextMeasurer,
        style: TextStyle,
        listState: LazyListState,
        selectedIndex: Int,
        scope: CoroutineScope,
        horizontalPadding: Dp,
        cornerRadius: Dp,
        backgroundColor: Color,
        borderColor: Color,
        indicatorColor: Color,
        isEnabled: Boolean,
        shadowColor: Color,
        minWidth: Dp,
        itemSpacing: Dp,
        segmentState: SegmentButtonState,
        selectedState: State<(Int) -> Unit>,
        colors: TabRowColors,
        alignment: Alignment,
        source: MutableInteractionSource?,
        indication: Indication?,
        boxWithConstraintsScope: BoxWithConstraintsScope
    ) {
        // Width left for segments after the horizontal padding on both sides.
        val availablePx = with(density) { (boxWithConstraintsScope.maxWidth - horizontalPadding * 2).toPx() }
        val minWidthPx = with(density) { minWidth.roundToPx() }
        // An infinite maximum becomes Int.MAX_VALUE, so segment widths get no upper cap.
        val maxWidthPx = if (maxWidth == Dp.Infinity) Int.MAX_VALUE else with(density) { maxWidth.roundToPx() }
        val itemSpacingPx = with(density) { itemSpacing.roundToPx() }
        val segmentPaddingPx = with(density) { SegmentPaddingHorizontal.roundToPx() }
        val horizontalPaddingPx = with(density) { horizontalPadding.roundToPx() }

        // Natural width of each label plus its padding, then fitted into the space left after spacing
        val widths = remember(labels, availablePx, minWidthPx, maxWidthPx, itemSpacingPx, segmentPaddingPx, measurer, style) {
            // A 60 px label at density 2 becomes 60 + 40 * 2 = 140 px, raised to minWidthPx when
            // it is smaller.
            val naturalWidths = labels.map { label ->
                maxOf(measurer.measure(label, style, maxLines = 1).size.width + segmentPaddingPx * 2, minWidthPx)
            }
            // Gaps are removed from the space first: n labels have n - 1 gaps, so 3 labels with 8
            // px spacing leave availablePx - 16. maxOf keeps an empty list from adding space back.
            computeSegmentWidths(
                naturalWidths,
                availablePx - itemSpacingPx * maxOf(0, labels.size - 1),
                minWidthPx,
                maxWidthPx
            )
        }

        // Offset of each segment inside the scrolling row
        val offsets = remember(widths, itemSpacingPx) {
            // Running sum of widths and gaps: widths [100, 140] with 8 px spacing give offsets [0,
            // 108].
            buildList {
                var offset = 0
                for (width in widths) {
                    add(offset)
                    offset += width + itemSpacingPx
                }
            }
        }

        // With 16 px padding, offsets [0, 108] become starts [16, 124], and with widths [100, 140]
        // the ends are [116, 264].
        val starts = remember(offsets, horizontalPaddingPx) {
            FloatArray(offsets.size) { (horizontalPaddingPx + offsets[it]).toFloat() }
        }

        val ends = remember(starts, widths) {
            FloatArray(starts.size) { starts[it] + widths[it] }
        }

        // Adds the trailing padding to the last end, for example 264 + 16 = 280. It is 0 when
        // there are no segments.
        val contentWidth = if (ends.isEmpty()) 0f else ends.last() + horizontalPaddingPx

        // -1 until the first scroll, kept per listState, and it decides between jumping and
        // animating.
        val lastScrolledIndex = remember(listState) { mutableIntStateOf(-1) }
        LaunchedEffect(selectedIndex, availablePx, listState, widths) {
            // Skips an index with no segment (including an empty label list) and skips scrolling
            // again to the index already scrolled to, even when the effect reruns because
            // availablePx or widths changed.
            if (selectedIndex !in widths.indices || lastScrolledIndex.intValue == selectedIndex) return@LaunchedEffect
            // Center the selected segment in the visible area
            val centerOffset = ((widths[selectedIndex] - availablePx) / 2f).toInt()
            // The first placement jumps without animation; later selections animate.
            if (lastScrolledIndex.intValue == -1) {
                listState.scrollToItem(selectedIndex, centerOffset)
            } else {
                listState.animateScrollToItem(selectedIndex, centerOffset)
            }
            lastScrolledIndex.intValue = selectedIndex
        }

        var isPressed by remember { mutableStateOf(false) }
        // Each change of the press state is forwarded to segmentState, which acts on the given
        // scope.
        LaunchedEffect(isPressed) {
            segmentState.pressIndicator(isPressed, scope)
        }

        // Same offset calculation as the tab row, using the segment offsets instead of slotLefts.
        val scrollOffset = remember(offsets, listState) {
            derivedStateOf {
                val index = listState.firstVisibleItemIndex
                (offsets.getOrElse(index) { 0 } + listState.firstVisibleItemScrollOffset).toFloat()
            }
        }

        // Remembered once so segment items get a stable lambda; its writes to isPressed restart
        // the press effect above.
        val onPressedChange: (Boolean) -> Unit = remember { { pressed: Boolean -> isPressed = pressed } }

        // One Path kept across draws and handed to drawIndicator each frame.
        val indicatorPath = remember { Path() }
        val squircleEnabled = isSquircleEnabled()

        Box(
            modifier = Modifier
                .fillMaxSize()
                .layout { measurable, constraints ->
                    val placeable = measurable.measure(constraints)
                    // The layout scope is itself a Density; it is captured for use inside the
                    // placement block.
                    val layoutDensity: Density = this
                    // The Box keeps the measured size of its child; segment content is placed from
                    // starts, ends and contentWidth.
                    layout(placeable.width, placeable.height) {
                        placeSegmentContent(
                            segmentState,
                            layoutDensity,
                            starts,
                            ends,
                            contentWidth,
                            placeable,
                            horizontalPaddingPx,
                            horizontalPadding
                        )
                    }
                }
                .drawWithCache {
                    // Radius is capped at half the height. For example 12 dp + 4 dp = 16 dp
                    // resolves to at most 15 px on a 30 px tall box.
                    val radius = minOf((cornerRadius + horizontalPadding).toPx(), size.height / 2f)
                    // Built inside drawWithCache's build block, so it is rebuilt only when the
                    // cache is invalidated, such as on a size change, rather than every frame.
                    val containerPath = Path()
                    containerPath.addSquircleRect(
                        size.width,
                        size.height,
                        radius,
                        COUIRoundCorner.UnspecifiedWeight,
                        squircleEnabled
                    )
                    val shadowOffsetPx = IndicatorShadowOffsetY.toPx()
                    val cornerRadiusPx = cornerRadius.toPx()
                    // Drawn behind the content, so the container and indicator sit under the
                    // segment labels.
                    onDrawBehind {
                        drawIndicator(
                            backgroundColor,
                            containerPath,
                            segmentState,
                            contentWidth,
                            cornerRadiusPx,
                            indicatorPath,
                            squircleEnabled,
                            scrollOffset,
                            shadowOffsetPx,
                            borderColor,
                            indicatorColor,
                            isEnabled,
                            shadowColor
                        )
                    }
                }
        ) {
            // Unlike the tab row, user scrolling stays enabled here. spacedBy uses the same
            // itemSpacing that produced itemSpacingPx for the offsets.
            LazyRow(
                modifier = Modifier.fillMaxSize().padding(horizontalPadding),
                state = listState,
                horizontalArrangement = Arrangement.spacedBy(itemSpacing),
                verticalAlignment = Alignment.CenterVertically,
                overscrollEffect = null
            ) {
                // Widths are passed in so each segment item takes the fitted width computed above.
                val itemContent = SegmentItemContent(
                    labels, selectedIndex, selectedState, density, colors, style, alignment, source,
                    indication, onPressedChange, widths,
                )
                items(labels.size) { index -> itemContent(this, index) }
            }
        }
    }
}
