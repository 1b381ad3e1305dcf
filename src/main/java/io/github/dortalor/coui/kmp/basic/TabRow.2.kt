package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.Indication
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import io.github.dortalor.coui.kmp.theme.COUITheme

@Composable
fun TabRowItems(
    items: List<TabRowItem>,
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
    indication: Indication? = LocalIndication.current,
    pagerState: PagerState? = null,
) {
    // Long-lived handlers read this state, so they always call the latest onTabSelected without
    // being recreated.
    val currentOnTabSelected = rememberUpdatedState(onTabSelected)
    val density = LocalDensity.current
    val layoutDirection = LocalLayoutDirection.current

    val windowInfo = LocalWindowInfo.current
    val textMeasurer = rememberTextMeasurer()

    val baseTextStyle = COUITheme.textStyles.bodyM
    // These are keyed on the theme style, so the weight copies are rebuilt only when that style
    // changes.
    val unselectedStyle = remember(baseTextStyle) { 
        baseTextStyle.copy(fontWeight = FontWeight.Normal) 
    }
    val selectedStyle = remember(baseTextStyle) { 
        baseTextStyle.copy(fontWeight = FontWeight.Medium) 
    }

    val rawTabRowContainerColor = colors.backgroundColor(isIndicator = false)
    // When disabled, the indicator always uses the disabled color, whatever the selection state.
    val rawIndicatorColor = if (enabled) colors.backgroundColor(isIndicator = true) else colors.disabledIndicatorColor
    
    val contentColor = colors.contentColor(isSelected = false)
    val selectedContentColor = colors.contentColor(isSelected = true)
    val disabledContentColor = colors.disabledContentColor

    val actualListState = listState ?: rememberLazyListState()

    // Rows that mix icons with text need the taller height unless one is given.
    val rowHeight = when {
        // Dp.Unspecified is NaN, so any explicit height wins over both defaults.
        !height.value.isNaN() -> height
        items.any { it.icon != null && it.text.isNotEmpty() } -> TabRowDefaults.tabRowIconHeight
        else -> TabRowDefaults.tabRowHeight
    }

    // The state objects themselves are passed to TabRowContent so it can read and write them. The
    // delegated properties below only serve this function.
    val pagerDraggingState = remember { mutableStateOf(false) }
    var isPagerDragging by pagerDraggingState
    // These are seeded from selectedTabIndex only on first composition. Later changes reach them
    // only through the pager effects.
    var pagerSettledIndex by remember { mutableIntStateOf(selectedTabIndex) }
    val pagerVisualIndexState = remember { mutableIntStateOf(selectedTabIndex) }
    var pagerVisualIndex by pagerVisualIndexState
    
    // While the pager is dragged, keep showing the page it settled on last.
    val effectiveIndex = if (isPagerDragging) pagerSettledIndex else selectedTabIndex

    if (pagerState != null) {
        LaunchedEffect(pagerState) {
            pagerState.interactionSource.interactions.collect { interaction ->
                when (interaction) {
                    is DragInteraction.Start -> {
                        // The page where the drag began is captured, so the indicator stays put
                        // while the drag is in progress.
                        isPagerDragging = true
                        pagerSettledIndex = pagerState.currentPage
                        pagerVisualIndex = pagerState.currentPage
                    }
                    is DragInteraction.Stop, is DragInteraction.Cancel -> {
                        isPagerDragging = false
                        // The visual index snaps back to the last settled page when the drag ends
                        // or is cancelled.
                        pagerVisualIndex = pagerSettledIndex
                    }
                }
            }
        }
        
        // snapshotFlow emits the current value first, so an idle pager records its current page as
        // soon as the effect starts. A fling that ends after DragInteraction.Stop updates the
        // settled index here.
        LaunchedEffect(pagerState) {
            snapshotFlow { pagerState.isScrollInProgress }.collect { isScrolling ->
                if (!isScrolling) {
                    isPagerDragging = false
                    pagerSettledIndex = pagerState.currentPage
                }
            }
        }
    }

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .then(modifier)
            .height(rowHeight)
    ) { TabRowContent(density, items, effectiveIndex, minWidth, maxWidth, itemSpacing, horizontalMargin, contentAlignment, textMeasurer, unselectedStyle, selectedStyle, windowInfo, pagerState, actualListState, selectedTabIndex, contentColor, selectedContentColor, disabledContentColor, enabled, layoutDirection, rawTabRowContainerColor, rawIndicatorColor, pagerDraggingState, pagerVisualIndexState, currentOnTabSelected, cornerRadius, interactionSource, indication, this) }
}
