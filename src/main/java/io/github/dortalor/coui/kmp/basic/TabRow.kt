/*
 * Builds two tab rows in Compose: an underline row with a sliding indicator, and a segmented row
 * with a contour and a pill indicator. For the underline row, TabRow turns strings into TabRowItem
 * values and calls TabRowItems, which picks colors, text styles and height, tracks pager drags,
 * and passes it all to TabRowContent. computeUnderlineTabGeometry turns measured content specs
 * into slot positions and indicator spans, which UnderlineTab and drawTabRowDecorations then read.
 * For the segmented row, SegmentButtonRow syncs a SegmentButtonState with the caller's index,
 * placeSegmentContent records layout into that state, and drawIndicator reads it back.
 * computeSegmentWidths shares the free width among segments.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.foundation.Indication
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.util.lerp
import io.github.dortalor.coui.kmp.effect.couiPressScale
import io.github.dortalor.coui.kmp.squircle.addSquircleRect
import io.github.dortalor.coui.kmp.theme.COUIRoundCorner
import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.utils.COUILayoutGrid
import io.github.dortalor.coui.kmp.utils.CouiHapticEffect
import io.github.dortalor.coui.kmp.utils.rememberCouiHaptic
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

// region --- 内部常量---
private const val DEFAULT_TAB_MAX_WIDTH_RATIO = 0.7f
internal const val FLING_FRAME_INTERVAL_SEC = 1f / 120f // 假设120Hz刷新率
internal const val FLING_SCROLL_THRESHOLD = 1500
internal const val HORIZONTAL_SPRING_BACK_TENSION_MULTIPLE = 3.2f
internal const val INDICATOR_BASE_DURATION = 150
internal const val INDICATOR_DURATION_PER_TAB = 50
internal const val INDICATOR_MAX_DURATION = 300

internal val TabTrackLight = Color(0x0F000000)
internal val TabTrackDark = Color(0x19FFFFFF)
internal val TabIndicatorDisabled = Color(0xFFD9D9D9)
private val TabIconSize = 24.dp
private val TabIconBottomMargin = 8.dp
private val BadgeHorizontalOffset = 2.dp
private val BadgeTopOffsetDot = 5.dp
private val BadgeTopOffsetNumber = 1.dp
internal val MinimumFlingVelocity = 50.dp
private val IndicatorHeight = 2.dp
private val TrackHeight = 2.dp
/**
 * Inset on each side of the bottom track; the track is skipped when the row is no wider than twice
 * this value.
 */
private val TrackHorizontalPadding = 24.dp
/**
 * The indicator is widened to at least this width, keeping its centre, before it is clipped to the
 * padding.
 */
private val IndicatorMinWidth = 32.dp
/**
 * Longest edge fade; each side's fade grows with scroll distance until it reaches this length.
 */
private val FadingEdgeLength = 58.dp

/**
 * When tabs with fixed spacing and margins fit in this width, computeUnderlineTabGeometry spreads
 * the spare width evenly instead of using the base spacing.
 */
private val ContentMinWidth = 360.dp
/**
 * The two spacings are chosen by the screen tier of the row's own size; the three margins below by
 * the tier of the row width and window height.
 */
private val SmallTabSpacing = 20.dp
private val MediumTabSpacing = 24.dp
private val SmallHorizontalMargin = 16.dp
private val MediumHorizontalMargin = 24.dp
private val LargeHorizontalMargin = 40.dp

internal val IndicatorEasing = CubicBezierEasing(0.33f, 0f, 0.67f, 1f)
private val TextColorEasing = CubicBezierEasing(0.3f, 0f, 0.1f, 1f)
/**
 * Milliseconds for the text color tween in SegmentTab.
 */
private val TextColorAnimationDuration = 300
/**
 * Inner horizontal padding of each SegmentTab, applied after the press scale and click handling.
 */
private val SegmentPaddingHorizontal = 12.dp
private val IndicatorShadowOffsetY = 2.dp
internal val SegmentContainerLight = Color(0x0F000000)
internal val SegmentContainerDark = Color(0x1FFFFFFF)
internal val SegmentIndicatorLight = Color(0xB2FFFFFF)
internal val SegmentIndicatorDark = Color(0x33FFFFFF)
// endregion

// region --- 主组件 ---
/**
 * TabRow 是一个标签行组件。
 *
 * 它将 [tabs] 中的文本转换为 [TabRowItem]，
 * 并连同 [pagerState] 与 [listState] 一起交给 [TabRowItems] 显示。
 */
@Composable
fun TabRow(
    tabs: List<String>,
    selectedTabIndex: Int,
    onTabSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: TabRowColors = TabRowDefaults.underlineColors(),
    minWidth: Dp = TabRowDefaults.TabRowMinWidth,
    maxWidth: Dp = TabRowDefaults.TabRowMaxWidth,
    height: Dp = Dp.Unspecified,
    cornerRadius: Dp = TabRowDefaults.TabRowCornerRadius,
    itemSpacing: Dp = Dp.Unspecified,
    horizontalMargin: Dp = Dp.Unspecified,
    contentAlignment: Alignment = Alignment.Center,
    listState: LazyListState? = null,
    interactionSource: MutableInteractionSource? = null,
    indication: Indication = LocalIndication.current,
    pagerState: PagerState? = null,
) {
    // remember compares keys with equals, so an equal list passed again reuses the same items;
    // each item carries only text, so icon and badge stay null.
    val items = remember(tabs) { tabs.map { TabRowItem(text = it) } }
    TabRowItems(
        items = items,
        selectedTabIndex = selectedTabIndex,
        onTabSelected = onTabSelected,
        modifier = modifier,
        enabled = enabled,
        colors = colors,
        minWidth = minWidth,
        maxWidth = maxWidth,
        height = height,
        cornerRadius = cornerRadius,
        itemSpacing = itemSpacing,
        horizontalMargin = horizontalMargin,
        contentAlignment = contentAlignment,
        listState = listState,
        interactionSource = interactionSource,
        indication = indication,
        pagerState = pagerState
    )
}
// endregion

@Composable
fun TabRowItems(
    items: List<TabRowItem>,
    selectedTabIndex: Int,
    onTabSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: TabRowColors = TabRowDefaults.underlineColors(),
    minWidth: Dp = TabRowDefaults.TabRowMinWidth,
    maxWidth: Dp = TabRowDefaults.TabRowMaxWidth,
    height: Dp = Dp.Unspecified,
    cornerRadius: Dp = TabRowDefaults.TabRowCornerRadius,
    itemSpacing: Dp = Dp.Unspecified,
    horizontalMargin: Dp = Dp.Unspecified,
    contentAlignment: Alignment = Alignment.Center,
    listState: LazyListState? = null,
    interactionSource: MutableInteractionSource? = null,
    indication: Indication? = LocalIndication.current,
    pagerState: PagerState? = null,
) {
    // Wrapped in State so long-lived handlers further down always call the latest callback without
    // being recreated when the lambda changes.
    val currentOnTabSelected = rememberUpdatedState(onTabSelected)
    val density = LocalDensity.current
    val layoutDirection = LocalLayoutDirection.current

    val windowInfo = LocalWindowInfo.current
    val textMeasurer = rememberTextMeasurer()

    val baseTextStyle = COUITheme.textStyles.bodyM
    // Both styles are rebuilt only when the theme body style changes; selected text uses medium
    // weight and unselected text normal weight.
    val unselectedStyle = remember(baseTextStyle) { 
        baseTextStyle.copy(fontWeight = FontWeight.Normal) 
    }
    val selectedStyle = remember(baseTextStyle) { 
        baseTextStyle.copy(fontWeight = FontWeight.Medium) 
    }

    val rawTabRowContainerColor = colors.backgroundColor(selected = false)
    // A disabled row draws its indicator in the disabled color, not the selected background color.
    val rawIndicatorColor = if (enabled) colors.backgroundColor(selected = true) else colors.disabledIndicatorColor()
    
    val contentColor = colors.contentColor(selected = false)
    val selectedContentColor = colors.contentColor(selected = true)
    val disabledContentColor = colors.disabledContentColor()

    val actualListState = listState ?: rememberLazyListState()

    // Rows that mix icons with text need the taller height unless one is given.
    val rowHeight = when {
        // Dp.Unspecified is NaN, so any explicit height wins. If not, a row with at least one item
        // that has both an icon and text gets the icon height, while icon-only items with empty
        // text keep the normal height.
        !height.value.isNaN() -> height
        items.any { it.icon != null && it.text.isNotEmpty() } -> TabRowDefaults.TabRowIconHeight
        else -> TabRowDefaults.TabRowHeight
    }

    // Kept as a state object, not only as a delegated variable, so TabRowContent can read and
    // write the same flag.
    val pagerDraggingState = remember { mutableStateOf(false) }
    var isPagerDragging by pagerDraggingState
    // Seeded from selectedTabIndex only on first composition; after that only the pager effects
    // below update it.
    var pagerSettledIndex by remember { mutableIntStateOf(selectedTabIndex) }
    // The page the indicator shows during a drag; passed down as a state object so the content can
    // change it too.
    val pagerVisualIndexState = remember { mutableIntStateOf(selectedTabIndex) }
    var pagerVisualIndex by pagerVisualIndexState
    
    // While the pager is dragged, keep showing the page it settled on last.
    val effectiveIndex = if (isPagerDragging) pagerSettledIndex else selectedTabIndex

    if (pagerState != null) {
        // Listens to the pager's own interaction source. On drag start it records the current page
        // as both the settled and the visual index. On stop or cancel it clears the flag and puts
        // the visual index back to the settled page.
        LaunchedEffect(pagerState) {
            pagerState.interactionSource.interactions.collect { interaction ->
                when (interaction) {
                    is DragInteraction.Start -> {
                        isPagerDragging = true
                        pagerSettledIndex = pagerState.currentPage
                        pagerVisualIndex = pagerState.currentPage
                    }
                    is DragInteraction.Stop, is DragInteraction.Cancel -> {
                        isPagerDragging = false
                        pagerVisualIndex = pagerSettledIndex
                    }
                }
            }
        }
        
        // A drag can end in a fling that keeps the pager moving after DragInteraction.Stop, so the
        // settled page is taken only once scrolling has stopped. snapshotFlow also emits the value
        // it starts with, so an idle pager records its current page at once.
        LaunchedEffect(pagerState) {
            snapshotFlow { pagerState.isScrollInProgress }.collect { isScrolling ->
                if (!isScrolling) {
                    isPagerDragging = false
                    pagerSettledIndex = pagerState.currentPage
                }
            }
        }
    }

    // fillMaxWidth comes before the caller's modifier and the row height comes after it.
    // BoxWithConstraints lets TabRowContent read the incoming constraints.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .then(modifier)
            .height(rowHeight)
    ) { TabRowContent(density, items, effectiveIndex, minWidth, maxWidth, itemSpacing, horizontalMargin, contentAlignment, textMeasurer, unselectedStyle, selectedStyle, windowInfo, pagerState, actualListState, selectedTabIndex, contentColor, selectedContentColor, disabledContentColor, enabled, layoutDirection, rawTabRowContainerColor, rawIndicatorColor, pagerDraggingState, pagerVisualIndexState, currentOnTabSelected, cornerRadius, interactionSource, indication) }
}

/**
 * 绘制标签栏的轨道、下划线指示器以及可滚动时的边缘渐隐
 */
internal fun ContentDrawScope.drawTabRowDecorations(
    geometry: UnderlineTabGeometry,
    direction: LayoutDirection,
    trackColor: Color,
    indicatorProgress: Animatable<Float, AnimationVector1D>,
    indicatorColor: Color,
    pagerPosition: State<Float>,
    startLeft: MutableFloatState,
    targetIndex: MutableIntState,
    startRight: MutableFloatState,
    scrollOffset: State<Float>,
    extraOffset: State<Float>,
) {
    // Content is drawn first, so the track and indicator sit above the tabs and the DstIn fades
    // below mask content and indicator together.
    drawContent()
    if (geometry.isEmpty()) return

    val padding = geometry.padding.toFloat()
    val isRtl = direction == LayoutDirection.Rtl
    val trackPadding = TrackHorizontalPadding.toPx()
    val trackHeight = TrackHeight.toPx()

    // 底部轨道
    if (trackColor.alpha > 0f) {
        // Example: at density 3 the padding is 72px, so on a 1080px row the track runs from x=72
        // to x=1008, 2dp high at the bottom edge.
        val doublePadding = 2f * trackPadding
        if (size.width > doublePadding) {
            drawRect(
                color = trackColor,
                topLeft = Offset(trackPadding, size.height - trackHeight),
                size = Size(size.width - doublePadding, trackHeight),
            )
        }
    }

    // 指示器位置：有分页位置时跟随分页插值，否则按动画进度从起点插值到目标标签
    val position = pagerPosition.value
    val left: Float
    val right: Float
    // NaN means there is no pager position. Otherwise the indicator follows the pager: position
    // 1.25 gives fromIndex 1, toIndex 2 and fraction 0.25, so left = left1 + 0.25 × (left2 −
    // left1). On the last page toIndex equals fromIndex, and negative positions clamp to page 0.
    if (!position.isNaN()) {
        val fromIndex = floor(position).toInt().coerceIn(0, geometry.lastIndex)
        val toIndex = (fromIndex + 1).coerceAtMost(geometry.lastIndex)
        val fraction = (position - fromIndex).coerceIn(0f, 1f)
        left = lerp(geometry.indicatorLeft(fromIndex), geometry.indicatorLeft(toIndex), fraction)
        right = lerp(geometry.indicatorRight(fromIndex), geometry.indicatorRight(toIndex), fraction)
    } else {
        // Without a pager the indicator moves from the span captured in startLeft/startRight to
        // the target tab's span as progress goes from 0 to 1.
        val progress = indicatorProgress.value
        left = lerp(startLeft.floatValue, geometry.indicatorLeft(targetIndex.intValue), progress)
        right = lerp(startRight.floatValue, geometry.indicatorRight(targetIndex.intValue), progress)
    }

    // halfWidth is taken after widening to the minimum width, so a 20px text span at density 3
    // (minimum 96px) draws 96px wide around the same centre.
    val halfWidth = max(right - left, IndicatorMinWidth.toPx()) / 2f
    val scroll = scrollOffset.value + extraOffset.value
    // Geometry positions are relative to the content start, so padding is added to convert them to
    // row coordinates, and the scroll is subtracted below.
    val center = (left + right) / 2f + padding
    // Clamping to [padding, width − padding] cuts off any part of the indicator that is scrolled
    // under the padding; if nothing is left, end ≤ start and nothing is drawn.
    var start = max(center - halfWidth - scroll, padding)
    var end = min(center + halfWidth - scroll, size.width - padding)
    if (end > start) {
        // RTL 下镜像指示器
        if (isRtl) {
            // Mirrors the span across the row: on a 1000px row, start 100 and end 200 become 800
            // and 900.
            val mirroredStart = size.width - end
            end = size.width - start
            start = mirroredStart
        }
        val indicatorHeight = IndicatorHeight.toPx()
        drawRect(
            color = indicatorColor,
            topLeft = Offset(start, size.height - indicatorHeight),
            size = Size(end - start, indicatorHeight),
        )
    }

    // 可滚动时按滚动距离渐隐两侧边缘
    if (geometry.scrollable) {
        // Example: with a 174px fade and 87px scrolled, the leading fade covers half its length.
        // The trailing fraction uses the content still hidden past the viewport, so it shrinks to
        // zero at the end of the content.
        val fadeLength = FadingEdgeLength.toPx()
        val scrolledFraction = (scroll / fadeLength).coerceIn(0f, 1f)
        val remainingFraction =
            ((geometry.contentWidth - scroll - geometry.viewportWidth) / fadeLength).coerceIn(0f, 1f)
        // In RTL the scrolled side is on the right, so the two fractions swap sides.
        val leftFade = if (isRtl) remainingFraction else scrolledFraction
        val rightFade = if (isRtl) scrolledFraction else remainingFraction

        if (leftFade > 0f) {
            // DstIn multiplies what is already drawn by the gradient's alpha. The gradient is
            // transparent at the padding edge and opaque at fadeEnd, and it clamps past startX, so
            // the strip from x=0 to the padding is cleared as well.
            val fadeEnd = leftFade * fadeLength + padding
            drawRect(
                brush = Brush.horizontalGradient(
                    listOf(Color.Transparent, Color.Black),
                    startX = padding,
                    endX = fadeEnd,
                ),
                size = Size(fadeEnd, size.height),
                blendMode = BlendMode.DstIn,
            )
        }
        if (rightFade > 0f) {
            // Mirror of the left fade: opaque at fadeStart, transparent at the inner edge of the
            // right padding.
            val fadeStart = size.width - padding - fadeLength * rightFade
            drawRect(
                brush = Brush.horizontalGradient(
                    listOf(Color.Black, Color.Transparent),
                    startX = fadeStart,
                    endX = size.width - padding,
                ),
                topLeft = Offset(fadeStart, 0f),
                size = Size(size.width - fadeStart, size.height),
                blendMode = BlendMode.DstIn,
            )
        }
    }
}

/**
 * 拖动标签条，LTR 下取反拖动距离
 */
internal fun dragTabStrip(scroller: TabStripScroller, direction: LayoutDirection, delta: Float) {
    scroller.drag(if (direction != LayoutDirection.Rtl) -delta else delta)
}

/**
 * Draws one underline tab. Its width and inner offsets come from the precomputed TabSlot, so
 * label, icon and badge line up with the indicator spans from computeUnderlineTabGeometry.
 */
@Composable
internal fun UnderlineTab(
    item: TabRowItem,
    isSelected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    width: Dp,
    tab: TabSlot,
    labelColor: (Boolean) -> Color,
    style: TextStyle,
    cornerRadius: Dp,
    interactionSource: MutableInteractionSource?,
    indication: Indication?,
) {
    // The same source feeds the pressed-color state, tabTouchDownPress and selectable, so the
    // pressed color shows from touch down, not only once a click is recognised.
    val hostInteractionSource = interactionSource ?: remember { MutableInteractionSource() }
    val isPressed by hostInteractionSource.collectIsPressedAsState()
    val haptic = rememberCouiHaptic()
    // clip comes before the pointer and selection modifiers, so the indication is drawn inside the
    // rounded shape.
    val tabModifier = Modifier
        .fillMaxHeight()
        .width(width)
        .clip(RoundedCornerShape(cornerRadius))
        .tabTouchDownPress(
            interactionSource = hostInteractionSource,
            enabled = enabled,
            onDown = remember(isSelected, haptic) {
                {
                    // Haptic feedback fires on touch down, and only for a tab that is not already
                    // selected.
                    if (!isSelected) {
                        haptic(CouiHapticEffect.Switch)
                    }
                }
            },
        )
        .selectable(
            selected = isSelected,
            enabled = enabled,
            onClick = onClick,
            role = Role.Tab,
            interactionSource = hostInteractionSource,
            indication = indication,
        )

    Layout(
        modifier = tabModifier,
        content = {
            Text(
                text = item.text,
                style = style,
                color = labelColor(isPressed && !isSelected),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            if (item.icon != null) {
                Icon(
                    imageVector = item.icon,
                    contentDescription = null,
                    modifier = Modifier.size(TabIconSize),
                    tint = labelColor(isPressed && !isSelected),
                )
            }
            if (item.badge != null) {
                Badge(count = item.badge)
            }
        },
        // Children come in order: text, then the optional icon, then the optional badge.
        measurePolicy = remember(item, tab) {
            // Remembered per item and slot, so a new policy is made only when the tab's content or
            // geometry changes.
            MeasurePolicy { measurables, constraints ->
                var i = 0
                // Text gets exactly the capped width from the geometry, so a label longer than
                // that is cut off with an ellipsis instead of widening the tab.
                val textPlaceable = measurables[i++].measure(
                    Constraints
                        .fixedWidth(tab.textWidth)
                        .copy(minHeight = 0, maxHeight = constraints.maxHeight),
                )
                // Icon and badge are measured without constraints at their own sizes; the badge
                // index follows the icon only when an icon exists.
                val iconPlaceable =
                    if (item.icon != null) measurables[i++].measure(Constraints()) else null
                val badgePlaceable =
                    if (item.badge != null) measurables[i].measure(Constraints()) else null
                // The tab fills the width set by the width modifier, and children are positioned
                // from slot offsets rather than from their measured sizes.
                layout(constraints.maxWidth, constraints.maxHeight) {
                    // contentStart already includes the half spacing and the alignment offset, so
                    // x starts where the content box begins.
                    var x = tab.contentStart
                    if (iconPlaceable != null) {
                        val iconOffset =
                            if (item.text.isNotEmpty()) TabIconBottomMargin.roundToPx() else 0
                        // With text the icon is lifted by half the bottom margin: height 168px,
                        // icon 72px and margin 24px give iconY = (168 − 72 − 24) / 2 = 36.
                        val iconY = (constraints.maxHeight - iconPlaceable.height - iconOffset) / 2
                        iconPlaceable.placeRelative(x, iconY)
                        x += tab.iconWidth
                    }
                    val textY = (constraints.maxHeight - textPlaceable.height) / 2
                    textPlaceable.placeRelative(x, textY)
                    x += tab.textWidth
                    if (badgePlaceable != null) {
                        // A number badge (count > 0) sits 1dp from the top and a dot (count ≤ 0)
                        // 5dp, each 2dp past the end of the text. placeRelative mirrors all
                        // positions in RTL.
                        val badgeY =
                            (if ((item.badge ?: 0) > 0) BadgeTopOffsetNumber else BadgeTopOffsetDot).roundToPx()
                        badgePlaceable.placeRelative(x + BadgeHorizontalOffset.roundToPx(), badgeY)
                    }
                }
            }
        },
    )
}

/**
 * Emits a press interaction on touch down and calls [onDown], without waiting for a click.
 */
@Composable
fun Modifier.tabTouchDownPress(
    interactionSource: MutableInteractionSource,
    enabled: Boolean,
    onDown: () -> Unit = {},
): Modifier {
    // Read through State so the pointer block, keyed only on the source and enabled, is not
    // restarted when the callback changes.
    val latestOnDown by rememberUpdatedState(onDown)

    return pointerInput(interactionSource, enabled) {
        // When disabled no gestures are handled; enabled is a key, so toggling it restarts the
        // block.
        if (!enabled) return@pointerInput
        awaitEachGesture {
            // requireUnconsumed = false makes the press register even if another handler has
            // already consumed the down event.
            val down = awaitFirstDown(requireUnconsumed = false)
            latestOnDown()
            val press = PressInteraction.Press(down.position)
            // tryEmit is needed because the pointer scope restricts suspension, so the suspending
            // emit cannot be called here.
            interactionSource.tryEmit(press)
            // A null result means the gesture was cancelled, so Cancel is sent instead of Release;
            // either way the pressed state built from this source ends.
            val up = waitForUpOrCancellation()
            interactionSource.tryEmit(
                if (up != null) PressInteraction.Release(press) else PressInteraction.Cancel(press),
            )
        }
    }
}

/**
 * Computes slot widths, content offsets and indicator spans for the underline row. Widths are
 * capped, raised to the minimum, then one of four spacing cases is chosen.
 */
fun Density.computeUnderlineTabGeometry(
    specs: List<TabContentSpec>,
    widthPx: Int,
    heightPx: Int,
    windowHeight: Dp,
    minWidth: Dp,
    maxWidth: Dp,
    itemSpacing: Dp,
    horizontalMargin: Dp,
    contentAlignment: Alignment,
): UnderlineTabGeometry {
    // No tabs gives geometry with zero padding, empty lists and zero viewport.
    if (specs.isEmpty()) {
        return UnderlineTabGeometry(0, emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), 0)
    }

    // An unbounded width counts as 0 so that the ratio and tier calculations below get a finite
    // value.
    val totalWidthPx = if (widthPx == Constraints.Infinity) 0 else widthPx
    val totalHeight = if (heightPx == Constraints.Infinity) 0.dp else heightPx.toDp()
    // Spacing tier uses the row's own height, but the margin tier below uses the window height.
    val baseSpacingPx = if (itemSpacing.isSpecified) {
        itemSpacing.roundToPx()
    } else {
        val contentWidth = totalWidthPx.toDp()
        if (COUILayoutGrid.screenTier(contentWidth, totalHeight) == COUILayoutGrid.ScreenTier.Small) {
            SmallTabSpacing.roundToPx()
        } else {
            MediumTabSpacing.roundToPx()
        }
    }
    val horizontalMarginPx = if (horizontalMargin.isSpecified) {
        horizontalMargin.roundToPx()
    } else {
        when (COUILayoutGrid.screenTier(totalWidthPx.toDp(), windowHeight)) {
            COUILayoutGrid.ScreenTier.Small -> SmallHorizontalMargin.roundToPx()
            COUILayoutGrid.ScreenTier.Medium -> MediumHorizontalMargin.roundToPx()
            COUILayoutGrid.ScreenTier.Large -> LargeHorizontalMargin.roundToPx()
        }
    }

    // An unspecified maximum is 70% of the row: 1080px gives 756px. Infinity removes the cap.
    val maxAllowedWidth = when {
        maxWidth == Dp.Unspecified -> (totalWidthPx * DEFAULT_TAB_MAX_WIDTH_RATIO).toInt()
        maxWidth == Dp.Infinity -> Int.MAX_VALUE
        else -> maxWidth.roundToPx()
    }
    val minTabWidthLimit = if (minWidth.isSpecified) minWidth.roundToPx() else 0

    // Only the text shrinks to fit the cap: cap 756, icon 72, badge 30 and text 800 give 756 − 72
    // − 30 = 654, never below 0.
    val cappedTextWidths = specs.map { spec ->
        val lockWidth = spec.iconWidth + spec.textWidth + spec.badgeWidth
        if (lockWidth <= maxAllowedWidth) {
            spec.textWidth
        } else {
            max(0, maxAllowedWidth - spec.iconWidth - spec.badgeWidth)
        }
    }

    val inherentBoxWidths = specs.mapIndexed { i, spec ->
        spec.iconWidth + cappedTextWidths[i] + spec.badgeWidth
    }

    // Boxes are raised to the minimum width, while inherentBoxWidths keeps the content size so it
    // can be aligned inside the wider box.
    val finalBoxWidths = inherentBoxWidths.map { max(it, minTabWidthLimit) }
    val sumFinalBoxWidths = finalBoxWidths.sum()

    // With fixed spacing and margins the content either fits within the minimum content width
    // (slack is distributed evenly), fits within the panel (content is centered), or overflows
    // (content starts at the margin and scrolls).
    val minimumFillerContentWidth = ContentMinWidth.roundToPx()
    // Width the row would need with the base spacing between tabs and the margins at both ends,
    // used to choose one of the cases below.
    val fixedCompositeWidthIfUsingFixedSpacing =
        horizontalMarginPx * 2 + sumFinalBoxWidths + ((specs.size - 1) * baseSpacingPx)
    val effectiveSpacingPx: Int
    val paddingStart: Int

    if (fixedCompositeWidthIfUsingFixedSpacing <= minimumFillerContentWidth) {
        if (totalWidthPx >= minimumFillerContentWidth) {
            // ---------------------------------------------------------
            // Panel is at least the minimum content width: spread the slack of the minimum
            // content width over N+1 gaps and center that width in the panel.
            // ---------------------------------------------------------
            val evenGapsDist = inherentBoxWidths.size + 1
            // Example at density 3 (minimum 1080px): row 1200px with three 200px boxes, slack 480
            // over 4 gaps gives spacing 120, and paddingStart = (1200 − 960) / 2 = 120, so the
            // 960px of tabs span 120 to 1080.
            val slackWidth = minimumFillerContentWidth - sumFinalBoxWidths
            effectiveSpacingPx = max(slackWidth / evenGapsDist, baseSpacingPx)
            paddingStart = (totalWidthPx - (minimumFillerContentWidth - effectiveSpacingPx)) / 2
        } else {
            // ---------------------------------------------------------
            // Panel is narrower than the minimum content width: spread the slack of the panel
            // width over N+1 gaps.
            // ---------------------------------------------------------
            val evenGapsDist = inherentBoxWidths.size + 1
            // Example: row 900px with three 200px boxes and base 72: slack 300 / 4 = 75,
            // paddingStart 37.
            val slackWidth = totalWidthPx - sumFinalBoxWidths
            effectiveSpacingPx = max(slackWidth / evenGapsDist, baseSpacingPx)
            paddingStart = effectiveSpacingPx / 2
        }
    } else if (fixedCompositeWidthIfUsingFixedSpacing <= totalWidthPx) {
        // ---------------------------------------------------------
        // Content fits the panel: center it with the base spacing
        // ---------------------------------------------------------
        val slackWidth = totalWidthPx - sumFinalBoxWidths - (baseSpacingPx * specs.size)
        // Spacing is counted N times, not N − 1, because each tab carries half a gap on both
        // sides. Row 1500px, three 300px boxes, base 72: slack 1500 − 900 − 216 = 384 gives
        // paddingStart 192 on both sides.
        paddingStart = slackWidth / 2
        effectiveSpacingPx = baseSpacingPx
    } else {
        // ---------------------------------------------------------
        // Content overflows: start at the margin, less the half spacing each tab carries
        // ---------------------------------------------------------
        effectiveSpacingPx = baseSpacingPx
        // The first tab's leading half gap is subtracted, so its content starts exactly at the
        // margin: 72 − 36 = 36, plus 36 inside the tab.
        paddingStart = horizontalMarginPx - effectiveSpacingPx / 2
    }

    // Integer halving: with odd spacing each tab is one pixel narrower than base + box.
    val halfSpace = effectiveSpacingPx / 2
    val finalPaddingStart = max(0, paddingStart)

    val tabLefts = mutableListOf<Int>()
    val tabWidths = mutableListOf<Int>()
    val offsets = mutableListOf<TabSlot>()
    val underlineLefts = mutableListOf<Int>()
    val underlineRights = mutableListOf<Int>()
    var currentX = 0

    // Slot positions start at 0; padding is added only when drawing, as drawTabRowDecorations
    // does.
    specs.forEachIndexed { i, spec ->
        val currentTabWidth = finalBoxWidths[i] + (halfSpace * 2)
        tabLefts.add(currentX)
        tabWidths.add(currentTabWidth)

        // Place the content box inside the (possibly widened) tab box
        val offsetInTab = contentAlignment.align(
            IntSize(inherentBoxWidths[i], 0),
            IntSize(finalBoxWidths[i], 0),
            LayoutDirection.Ltr,
        )
        val localXOffset = offsetInTab.x + halfSpace

        offsets.add(
            TabSlot(
                contentStart = localXOffset,
                iconWidth = spec.iconWidth,
                textWidth = cappedTextWidths[i],
            ),
        )

        // The underline spans the text when there is any, otherwise the whole content box.
        if (cappedTextWidths[i] > 0) {
            val txtStart = currentX + localXOffset + spec.iconWidth
            underlineLefts.add(txtStart)
            underlineRights.add(txtStart + cappedTextWidths[i])
        } else {
            val gridContentStart = currentX + localXOffset
            underlineLefts.add(gridContentStart)
            underlineRights.add(gridContentStart + inherentBoxWidths[i])
        }

        currentX += currentTabWidth
    }

    // Width between the paddings, used as the visible width in the fade calculation.
    val maxAutoScroll = max(0, totalWidthPx - (finalPaddingStart * 2))

    return UnderlineTabGeometry(
        padding = finalPaddingStart,
        slotLefts = tabLefts,
        slotWidths = tabWidths,
        tabs = offsets,
        indicatorLefts = underlineLefts,
        indicatorRights = underlineRights,
        viewportWidth = maxAutoScroll,
    )
}

// ============================================================================
//  Badge width estimation
// ============================================================================

internal fun tabBadgeWidth(badge: Int): Dp {
    // Width estimate for the badge: a dot when the count is 0 or less, otherwise one width per
    // digit count; counts of 1000 or more use the medium width.
    return when {
        badge <= 0 -> BadgeDefaults.DotDiameter
        badge < 10 -> BadgeDefaults.SmallWidth
        badge < 100 -> BadgeDefaults.MediumWidth
        badge < 1000 -> BadgeDefaults.LargeWidth
        else -> BadgeDefaults.MediumWidth
    }
}

// ============================================================================
//  Public API
// ============================================================================

/**
 * Tab bar with a contour, laid out as a segment button row.
 *
 * @param tabs Tab titles
 * @param selectedTabIndex Currently selected tab index
 * @param onTabSelected Called when the user selects another tab
 * @param colors [TabRowColors]
 * @param minWidth Minimum overall width
 * @param maxWidth Maximum overall width
 * @param cornerRadius Outer corner radius
 * @param contourPadding Contour padding
 * @param itemSpacing Spacing between tabs
 */
@Composable
fun TabRowWithContour(
    tabs: List<String>,
    selectedTabIndex: Int,
    onTabSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
    colors: TabRowColors = TabRowDefaults.tabRowColors(),
    minWidth: Dp = TabRowDefaults.TabRowWithContourMinWidth,
    maxWidth: Dp = TabRowDefaults.TabRowWithContourMaxWidth,
    height: Dp = TabRowDefaults.TabRowWithContourHeight,
    cornerRadius: Dp = TabRowDefaults.TabRowWithContourCornerRadius,
    contourPadding: Dp = TabRowDefaults.TabRowWithContourPadding,
    itemSpacing: Dp = 0.dp,
    contentAlignment: Alignment = Alignment.Center,
    listState: androidx.compose.foundation.lazy.LazyListState? = null,
    interactionSource: androidx.compose.foundation.interaction.MutableInteractionSource? = null,
    indication: androidx.compose.foundation.Indication? = null,
) {
    // Passes everything to SegmentButtonRow; this row has no pager parameter, and indication
    // defaults to none.
    SegmentButtonRow(
        tabs = tabs,
        selectedTabIndex = selectedTabIndex,
        onTabSelected = onTabSelected,
        modifier = modifier,
        colors = colors,
        minWidth = minWidth,
        maxWidth = maxWidth,
        height = height,
        cornerRadius = cornerRadius,
        contourPadding = contourPadding,
        itemSpacing = itemSpacing,
        contentAlignment = contentAlignment,
        listState = listState,
        interactionSource = interactionSource,
        indication = indication,
    )
}

// Segment-button row: lays out the tabs inside a BoxWithConstraints, keeps the selected
// index in a remembered state and animates the indicator towards it.
@Composable
private fun SegmentButtonRow(
    tabs: List<String>,
    selectedTabIndex: Int,
    onTabSelected: (Int) -> Unit,
    colors: TabRowColors,
    minWidth: Dp,
    maxWidth: Dp,
    height: Dp,
    cornerRadius: Dp,
    contourPadding: Dp,
    itemSpacing: Dp,
    contentAlignment: Alignment,
    listState: LazyListState?,
    interactionSource: MutableInteractionSource?,
    indication: Indication?,
    modifier: Modifier = Modifier
) {
    val currentOnTabSelected = rememberUpdatedState(onTabSelected)

    val isDark = COUITheme.colorScheme.isDark

    // Shadow colors come from the segment button defaults, not from the colors parameter.
    val shadowColors = SegmentButtonDefaults.segmentButtonColors()
    val indicatorShadowColor = shadowColors.indicatorShadowColor
    val indicatorShadowEndColor = shadowColors.indicatorShadowEndColor

    val backgroundColor = colors.backgroundColor(false)
    val selectedBackgroundColor = colors.backgroundColor(true)

    val density = LocalDensity.current
    val textMeasurer = rememberTextMeasurer()
    val textStyle = SegmentButtonDefaults.textStyle()

    val scrollState = listState ?: rememberLazyListState()

    // Holds selection, indicator target and layout across recompositions; SideEffect and the
    // content both act on it.
    val state = remember { SegmentButtonState() }
    val coroutineScope = rememberCoroutineScope()

    // Runs after each composition is applied. Comparing against paramIndex means only a new index
    // from the caller is pushed into the state, and an animation is started only if the indicator
    // is not already heading to that index.
    SideEffect {
        if (selectedTabIndex != state.paramIndex) {
            state.paramIndex = selectedTabIndex
            state.selected = selectedTabIndex
            if (state.indicatorTarget != selectedTabIndex) {
                state.animateTo(selectedTabIndex, coroutineScope)
            }
        }
    }

    // The BoxWithConstraints scope is passed as the last argument so the content can read the
    // constraints.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .then(modifier)
            .height(height),
    ) {
        TabRowSegmentContent.segmentButtonRowContent(
            density,
            maxWidth,
            tabs,
            textMeasurer,
            textStyle,
            scrollState,
            selectedTabIndex,
            coroutineScope,
            contourPadding,
            cornerRadius,
            backgroundColor,
            indicatorShadowColor,
            indicatorShadowEndColor,
            isDark,
            selectedBackgroundColor,
            minWidth,
            itemSpacing,
            state,
            currentOnTabSelected,
            colors,
            contentAlignment,
            interactionSource,
            indication,
            this
        )
    }
}

/**
 * 将测量结果交给 [SegmentButtonState] 记录，并把内容放在原点
 */
internal fun Placeable.PlacementScope.placeSegmentContent(
    state: SegmentButtonState,
    density: Density,
    lefts: FloatArray,
    rights: FloatArray,
    contentWidth: Float,
    placeable: Placeable,
    paddingPx: Int,
    padding: Dp,
) {
    // Stores segment edges, content width, measured height and padding in the state so
    // indicatorRect can be computed from them at draw time.
    state.onLayout(
        density,
        lefts,
        rights,
        contentWidth,
        placeable.height.toFloat(),
        paddingPx.toFloat(),
        padding
    )
    // Placed at the origin, so the stored edges are already in row coordinates before the scroll
    // offset.
    placeable.place(0, 0)
}

/**
 * 绘制容器背景与选中指示器（含阴影），指示器位置按滚动偏移和布局方向换算
 */
internal fun DrawScope.drawIndicator(
    backgroundColor: Color,
    containerPath: Path,
    state: SegmentButtonState,
    progress: Float,
    cornerRadius: Float,
    indicatorShadowPath: Path,
    smooth: Boolean,
    offsetX: State<Float>,
    shadowSize: Float,
    shadowColor: Color,
    shadowSecondaryColor: Color,
    shadowEnabled: Boolean,
    indicatorColor: Color,
) {
    // The container path is filled only when the background is not fully transparent, but it is
    // still used as the clip below.
    if (backgroundColor.alpha > 0f) {
        drawPath(containerPath, backgroundColor)
    }
    // The state interpolates the rectangle for the current progress; an empty or inverted
    // rectangle draws nothing.
    val indicatorRect = state.indicatorRect(progress)
    if ((indicatorRect.right <= indicatorRect.left).not() && (indicatorRect.bottom <= indicatorRect.top).not()) {
        val currentOffset = offsetX.value
        // RTL mirrors across the width and adds the scroll offset, LTR subtracts it. Width 1000,
        // rect 100–300, offset 50: LTR 50–250, RTL 750–950.
        val actualIndicatorRect = if (layoutDirection == LayoutDirection.Rtl) {
            Rect(
                size.width - indicatorRect.right + currentOffset,
                indicatorRect.top,
                size.width - indicatorRect.left + currentOffset,
                indicatorRect.bottom
            )
        } else {
            Rect(
                indicatorRect.left - currentOffset,
                indicatorRect.top,
                indicatorRect.right - currentOffset,
                indicatorRect.bottom
            )
        }
        // The radius is capped at half the height so a thin indicator stays a pill.
        val actualCornerRadius = min(cornerRadius, actualIndicatorRect.height / 2f)
        // rewind clears the path but keeps the same object for reuse on each frame.
        indicatorShadowPath.rewind()
        indicatorShadowPath.addSquircleRect(
            actualIndicatorRect,
            actualCornerRadius,
            COUIRoundCorner.UnspecifiedWeight,
            smooth
        )

        // 指示器及其阴影只在容器轮廓内绘制
        clipPath(containerPath, ClipOp.Intersect) {
            drawSegmentIndicatorShadow(
                actualIndicatorRect,
                actualCornerRadius,
                indicatorShadowPath,
                size.height,
                shadowSize,
                shadowColor,
                shadowSecondaryColor,
                shadowEnabled
            )
            drawPath(
                path = indicatorShadowPath,
                color = indicatorColor
            )
        }
    }
}
@Composable
internal fun SegmentTab(
    text: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    minWidth: Dp,
    contentColor: Color,
    textStyle: TextStyle,
    alignment: Alignment,
    interactionSource: MutableInteractionSource?,
    indication: Indication?,
    onSelectedPressedChange : (Boolean) -> Unit,
) {
    val effectiveInteractionSource = interactionSource ?: remember { MutableInteractionSource() }
    val isPressed by effectiveInteractionSource.collectIsPressedAsState()
    val updatedOnSelectedPressedChange by rememberUpdatedState(onSelectedPressedChange)

    LaunchedEffect(isPressed, isSelected) {
        // 将“是否按下”的状态（Boolean）报告给父级。
        // 只有当当前项是被选中项且正被按下时，报告的值才为 true
        updatedOnSelectedPressedChange(isPressed && isSelected)
    }

    // When contentColor changes, for example on selection, the label fades to it over 300ms.
    val animatedTextColor by animateColorAsState(
        targetValue = contentColor,
        animationSpec = tween(
            durationMillis = TextColorAnimationDuration,
            easing = TextColorEasing
        ),
        label = "segmentTextColor"
    )

    // Press scale reacts to the shared source, which tabTouchDownPress updates on touch down.
    // Semantics are set here because clickable, unlike selectable, reports neither the tab role
    // nor the selected state.
    Box(
        modifier = Modifier
            .fillMaxHeight()
            .width(minWidth)
            .couiPressScale(isPressed)
            .tabTouchDownPress(
                effectiveInteractionSource,
                true
            )
            .clickable(
                interactionSource = effectiveInteractionSource,
                indication = indication,
                onClick = onClick
            )
            .semantics {
                this.role = Role.Tab
                this.selected = isSelected
            }
            .padding(horizontal = SegmentPaddingHorizontal),
        contentAlignment = alignment
    ) {
        Text(
            text = text,
            color = animatedTextColor,
            style = textStyle,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

private fun writeBooleanState(
    state: MutableState<Boolean>,
    value: Boolean
) {
    state.value = value
}
private fun readIntState(state: MutableIntState): Int {
    return state.intValue
}
private fun readBooleanState(state: MutableState<Boolean>): Boolean {
    return state.value
}

internal fun computeSegmentWidths(
    naturalWidths: List<Int>,
    availablePx: Float,
    minWidthPx: Int,
    maxWidthPx: Int
): List<Int> {
    // No segments gives an empty list.
    val count = naturalWidths.size
    if (count == 0) return emptyList()
    // If there is no room, or the even share is below the minimum, segments keep their natural
    // widths, capped at the maximum: 600px over 4 with a 180px minimum gives 150 < 180.
    if (availablePx <= 0f || availablePx / count < minWidthPx) return naturalWidths.map { it.coerceAtMost(maxWidthPx) }

    return distributeSegmentWidths(naturalWidths, availablePx).map { it.coerceAtMost(maxWidthPx) }
}

// Segments narrower than the current fair share keep their natural width; the space
// left over is split evenly among the wider ones. Any remainder goes to all but the
// widest segment.
private fun distributeSegmentWidths(naturalWidths: List<Int>, availablePx: Float): List<Int> {
    val count = naturalWidths.size
    var remainingWidth = availablePx
    var remainingItems = count
    val original = naturalWidths
    // Indices sorted by natural width, narrowest first, so narrow segments are settled before the
    // share is recalculated.
    val sorted = original.indices.sortedBy { original[it] }
    var baseIdealWidth = remainingWidth / count
    val allocatedWidths = FloatArray(count)
    var baseIfIndex = -1

    var i = 0
    while (i < count) {
        val currentIndex = sorted[i]
        val currentItemBaseWidth = original[currentIndex].toFloat()
        // A segment narrower than the current share keeps its natural width and gives the rest of
        // the share back to the pool.
        if (currentItemBaseWidth < baseIdealWidth) {
            allocatedWidths[currentIndex] = currentItemBaseWidth
            remainingWidth -= currentItemBaseWidth
            remainingItems--
        } else {
            // A second visit to the same index after recalculating means it is still too wide, so
            // it and all wider segments get the share and nothing is left.
            if (baseIfIndex == i) {
                while (i < count) {
                    allocatedWidths[sorted[i]] = baseIdealWidth
                    i++
                }
                remainingWidth = 0f
                break
            }
            // Recalculate the share from what is left and check the same index again without
            // moving on.
            baseIdealWidth = remainingWidth / remainingItems
            baseIfIndex = i
            continue
        }
        i++
    }

    // No recalculation happened, so every segment was narrower than the even share, and all get
    // that share: 600 over [100, 120, 150] gives [200, 200, 200].
    if (baseIfIndex == -1) return List(count) { baseIdealWidth.roundToInt() }

    // Leftover width remains when a recalculated share fitted every remaining segment. Example:
    // 600 over [100, 210, 220]: share 200, then 250; 100, 210 and 220 all fit, leaving 70, split
    // 35 each to the two narrowest, giving [135, 245, 220].
    if (remainingWidth > 0f) {
        val count = count - 1
        repeat(count) { index ->
            allocatedWidths[sorted[index]] += remainingWidth / count
        }
    }

    return List(count) { index -> allocatedWidths[index].roundToInt() }
}
