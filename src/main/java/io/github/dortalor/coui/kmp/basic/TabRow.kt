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

// region --- 内部常量---
private const val DEFAULT_TAB_MAX_WIDTH_RATIO = 0.7f
/**
 * One frame at 120 Hz: 1 / 120 ≈ 0.00833 seconds.
 */
private const val FLING_FRAME_INTERVAL_SEC = 1f / 120f // 假设120Hz刷新率
private const val FLING_SCROLL_THRESHOLD = 1500
private const val HORIZONTAL_SPRING_BACK_TENSION_MULTIPLE = 3.2f
private const val INDICATOR_BASE_DURATION = 150
private const val INDICATOR_DURATION_PER_TAB = 50
private const val INDICATOR_MAX_DURATION = 300

/**
 * Values marked internal are read from other files in the module, so renaming them affects more
 * than this file; the private ones are used only here.
 */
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
private val TrackHorizontalPadding = 24.dp
private val IndicatorMinWidth = 32.dp
private val FadingEdgeLength = 58.dp

private val ContentMinWidth = 360.dp
private val SmallTabSpacing = 20.dp
private val MediumTabSpacing = 24.dp
private val SmallHorizontalMargin = 16.dp
private val MediumHorizontalMargin = 24.dp
private val LargeHorizontalMargin = 40.dp

/**
 * Control points are symmetric about the curve's midpoint, giving an ease-in-out that starts and
 * ends equally slowly.
 */
internal val IndicatorEasing = CubicBezierEasing(0.33f, 0f, 0.67f, 1f)
private val TextColorEasing = CubicBezierEasing(0.3f, 0f, 0.1f, 1f)
private val TextColorAnimationDuration = 300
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
    minWidth: Dp = TabRowDefaults.tabRowMinWidth,
    maxWidth: Dp = TabRowDefaults.tabRowMaxWidth,
    height: Dp = Dp.Unspecified,
    cornerRadius: Dp = TabRowDefaults.tabRowCornerRadius,
    itemSpacing: Dp = Dp.Unspecified,
    horizontalMargin: Dp = Dp.Unspecified,
    contentAlignment: Alignment = Alignment.Center,
    listState: LazyListState? = null,
    interactionSource: MutableInteractionSource? = null,
    indication: Indication = LocalIndication.current,
    pagerState: PagerState? = null,
) {
    // Keyed on tabs, so the items list is rebuilt only when tabs changes by equality, and every
    // other recomposition hands TabRowItems the same list instance.
    val items = remember(tabs) { tabs.map { TabRowItem(text = it) } }
    // Every parameter is forwarded unchanged; the only work done here is wrapping each string as
    // the text of a TabRowItem.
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
