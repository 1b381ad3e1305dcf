package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.Indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import io.github.dortalor.coui.kmp.theme.COUITheme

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
    interactionSource: MutableInteractionSource,
    indication: Indication,
    modifier: Modifier = Modifier
) {
    // Content lambdas read the latest callback through this state, so a new lambda from the caller
    // does not need to recreate them.
    val currentOnTabSelected = rememberUpdatedState(onTabSelected)

    val isDark = COUITheme.colorScheme.isDark()

    val shadowColors = SegmentButtonDefaults.segmentButtonColors()
    val indicatorShadowColor = shadowColors.indicatorShadowColor
    val indicatorShadowEndColor = shadowColors.indicatorShadowEndColor

    val backgroundColor = colors.backgroundColor(false)
    val selectedBackgroundColor = colors.backgroundColor(true)

    val density = LocalDensity.current
    val textMeasurer = rememberTextMeasurer()
    val textStyle = SegmentButtonDefaults.textStyle()

    // Without a caller-supplied list state, the row keeps its own.
    val scrollState = listState ?: rememberLazyListState()

    // Created once and kept across recompositions, so animation progress survives parameter
    // changes.
    val state = remember { SegmentButtonState() }
    val coroutineScope = rememberCoroutineScope()

    // Runs after every successful composition. It compares against paramIndex, the last index the
    // caller passed, rather than against selected, so a selection made inside the row is not
    // overridden until the caller supplies a different index. The animation starts only if the
    // indicator is not already headed to that tab.
    SideEffect {
        if (selectedTabIndex != state.paramIndex) {
            state.paramIndex = selectedTabIndex
            state.selected = selectedTabIndex
            if (state.indicatorTarget != selectedTabIndex) {
                state.animateTo(selectedTabIndex, coroutineScope)
            }
        }
    }

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .then(modifier)
            .height(height),
    ) {
        // maxWidth here is the function parameter, not the BoxWithConstraints scope's maxWidth.
        // The scope itself goes in last as this.
        SegmentButtonRowContent(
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
