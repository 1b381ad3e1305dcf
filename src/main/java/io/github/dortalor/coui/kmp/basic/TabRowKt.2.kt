package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.Indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.squircle.addSquircleRect
import io.github.dortalor.coui.kmp.squircle.isSquircleEnabled
import io.github.dortalor.coui.kmp.theme.COUIRoundCorner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object TabRowKt {
    // --- Segment Button Row 参数 ---

    private val SegmentPaddingHorizontal: Dp = 20.dp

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
        selectedState: State<*>,
        colors: TabRowColors,
        alignment: Alignment,
        source: MutableInteractionSource,
        indication: Indication,
        boxWithConstraintsScope: BoxWithConstraintsScope
    ) {
        val availablePx = with(density) { (boxWithConstraintsScope.maxWidth - 2 * horizontalPadding).toPx() }
        val minWidthPx = with(density) { minWidth.roundToPx() }
        // An unbounded maxWidth means no upper cap, so it maps to Int.MAX_VALUE instead of being
        // converted to pixels.
        val maxWidthPx = if (maxWidth == Dp.Infinity) Int.MAX_VALUE else with(density) { maxWidth.roundToPx() }
        val itemSpacingPx = with(density) { itemSpacing.roundToPx() }
        val segmentPaddingPx = with(density) { SegmentPaddingHorizontal.roundToPx() }
        val horizontalPaddingPx = with(density) { horizontalPadding.roundToPx() }

        // Natural width of each label plus its padding, then fitted into the space left after spacing
        val widths = remember(labels, availablePx, minWidthPx, maxWidthPx, itemSpacingPx, segmentPaddingPx, measurer, style) {
            val naturalWidths = labels.map { label ->
                maxOf(measurer.measure(label, style, maxLines = 1).size.width + segmentPaddingPx * 2, minWidthPx)
            }
            computeSegmentWidths(
                naturalWidths,
                availablePx - itemSpacingPx * maxOf(0, labels.size - 1),
                minWidthPx,
                maxWidthPx
            )
        }

        // Offset of each segment inside the scrolling row
        val offsets = remember(widths, itemSpacingPx) {
            // Each segment's offset is the sum of the earlier widths plus spacing. For widths
            // [100, 80] and spacing 8, the offsets are [0, 108].
            buildList {
                var offset = 0
                for (width in widths) {
                    add(offset)
                    offset += width + itemSpacingPx
                }
            }
        }

        // Starts include the leading padding, so they line up with the LazyRow content padding
        // applied below.
        val starts = remember(offsets, horizontalPaddingPx) {
            FloatArray(offsets.size) { (horizontalPaddingPx + offsets[it]).toFloat() }
        }

        val ends = remember(starts, widths) {
            FloatArray(starts.size) { starts[it] + widths[it] }
        }

        // This adds trailing padding after the last end. With no segments the width is 0.
        val contentWidth = if (ends.isEmpty()) 0f else ends.last() + horizontalPaddingPx

        // -1 means nothing has been scrolled yet. A new listState resets it.
        val lastScrolledIndex = remember(listState) { mutableIntStateOf(-1) }
        LaunchedEffect(selectedIndex, availablePx, listState, widths) {
            // This skips stale or empty selections, and also skips a selection already scrolled
            // to, so width or space changes alone do not re-scroll.
            if (selectedIndex !in widths.indices || lastScrolledIndex.intValue == selectedIndex) return@LaunchedEffect
            // Center the selected segment in the visible area
            val centerOffset = ((widths[selectedIndex] - availablePx) / 2f).toInt()
            // The first scroll jumps straight there; later selection changes animate.
            if (lastScrolledIndex.intValue == -1) {
                listState.scrollToItem(selectedIndex, centerOffset)
            } else {
                listState.animateScrollToItem(selectedIndex, centerOffset)
            }
            lastScrolledIndex.intValue = selectedIndex
        }

        var isPressed by remember { mutableStateOf(false) }
        LaunchedEffect(isPressed) {
            // This launches in the outer scope, so restarting the effect on the next press change
            // does not cancel a running press animation.
            scope.launch { segmentState.animatePress(isPressed) }
        }

        val scrollOffset = remember(offsets, listState) {
            // Horizontal scroll distance is the first visible item's offset plus how far it has
            // scrolled. Indices past the list fall back to 0.
            derivedStateOf {
                val index = listState.firstVisibleItemIndex
                (offsets.getOrElse(index) { 0 } + listState.firstVisibleItemScrollOffset).toFloat()
            }
        }

        // Remembered once, so every item receives the same lambda instance across recompositions.
        val onPressedChange: (Boolean) -> Unit = remember { { pressed: Boolean -> isPressed = pressed } }

        // This path is reused for every indicator draw, not reallocated.
        val indicatorPath = remember { Path() }
        val squircleEnabled = isSquircleEnabled()

        Box(
            modifier = Modifier
                .fillMaxSize()
                .layout { measurable, constraints ->
                    val placeable = measurable.measure(constraints)
                    val layoutDensity: Density = this
                    layout(placeable.width, placeable.height) {
                        placeSegmentRow(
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
                    // The container corner is the indicator corner plus the padding around it,
                    // clamped to half the height. For example, 12 dp + 4 dp = 16 dp on a 28 dp row
                    // becomes 14 dp.
                    val radius = minOf((cornerRadius + horizontalPadding).toPx(), size.height / 2f)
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
                    onDrawBehind {
                        drawSegmentIndicator(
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
            // This padding and spacedBy(itemSpacing) must match horizontalPaddingPx and
            // itemSpacingPx used for the offsets, or the indicator drifts from the items.
            LazyRow(
                modifier = Modifier.fillMaxSize().padding(horizontalPadding),
                state = listState,
                horizontalArrangement = Arrangement.spacedBy(itemSpacing),
                verticalAlignment = Alignment.CenterVertically,
                overscrollEffect = null
            ) {
                // widths comes from the same labels list, so every index has a width.
                itemsIndexed(labels) { index, label ->
                    SegmentButtonItem(
                        label = label,
                        index = index,
                        selectedIndex = selectedIndex,
                        selectedState = selectedState,
                        density = density,
                        colors = colors,
                        style = style,
                        alignment = alignment,
                        interactionSource = source,
                        indication = indication,
                        onPressedChange = onPressedChange,
                        width = widths[index]
                    )
                }
            }
        }
    }
}
