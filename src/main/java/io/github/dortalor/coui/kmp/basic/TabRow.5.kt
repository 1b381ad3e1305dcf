package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified
import io.github.dortalor.coui.kmp.utils.COUILayoutGrid
import kotlin.math.max

// ============================================================================
//  Layout defaults
// ============================================================================

/** Minimum width the tab content is laid out against before it starts distributing slack */
private val ContentMinWidth = 360.dp

/** Tab spacing on small screens */
private val SmallTabSpacing = 20.dp

/** Tab spacing on medium and larger screens */
private val MediumTabSpacing = 24.dp

/** Horizontal margins per screen tier */
private val SmallHorizontalMargin = 16.dp
private val MediumHorizontalMargin = 24.dp
private val LargeHorizontalMargin = 40.dp

/**
 * Emits a press interaction on touch down and calls [onDown], without waiting for a click.
 */
@Composable
fun Modifier.tabTouchDownPress(
    interactionSource: MutableInteractionSource,
    enabled: Boolean,
    onDown: () -> Unit = {},
): Modifier {
    // Read through updated state so a new onDown lambda takes effect without restarting the
    // pointerInput block.
    val latestOnDown by rememberUpdatedState(onDown)

    return pointerInput(interactionSource, enabled) {
        // Returning early leaves the modifier with no gesture handling. Because enabled is a key,
        // toggling it restarts this block.
        if (!enabled) return@pointerInput
        awaitEachGesture {
            // requireUnconsumed = false still reacts when a child has already consumed the down
            // event.
            val down = awaitFirstDown(requireUnconsumed = false)
            latestOnDown()
            val press = PressInteraction.Press(down.position)
            interactionSource.tryEmit(press)
            // A null result means the gesture was cancelled, so the press is closed with Cancel
            // instead of Release.
            val up = waitForUpOrCancellation()
            interactionSource.tryEmit(
                if (up != null) PressInteraction.Release(press) else PressInteraction.Cancel(press),
            )
        }
    }
}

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
    if (specs.isEmpty()) {
        return UnderlineTabGeometry(0, emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), 0)
    }

    // Unbounded constraints count as zero width, so the width arithmetic below never starts from
    // Constraints.Infinity.
    val totalWidthPx = if (widthPx == Constraints.Infinity) 0 else widthPx
    val totalHeight = if (heightPx == Constraints.Infinity) 0.dp else heightPx.toDp()
    val baseSpacingPx = if (itemSpacing.isSpecified) {
        itemSpacing.roundToPx()
    } else {
        val contentWidth = totalWidthPx.toDp()
        // The spacing tier uses the measured height, while the margin tier below uses
        // windowHeight.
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

    val maxAllowedWidth = when {
        // By default one tab may take at most 70% of the panel, e.g. 400px gives 280px.
        maxWidth == Dp.Unspecified -> (totalWidthPx * 0.7f).toInt()
        maxWidth == Dp.Infinity -> Int.MAX_VALUE
        else -> maxWidth.roundToPx()
    }
    val minTabWidthLimit = if (minWidth.isSpecified) minWidth.roundToPx() else 0

    val cappedTextWidths = specs.map { spec ->
        val lockWidth = spec.iconWidth + spec.textWidth + spec.badgeWidth
        // Icon and badge are kept whole; only the text shrinks to fit the cap, and never below 0.
        if (lockWidth <= maxAllowedWidth) {
            spec.textWidth
        } else {
            max(0, maxAllowedWidth - spec.iconWidth - spec.badgeWidth)
        }
    }

    val inherentBoxWidths = specs.mapIndexed { i, spec ->
        spec.iconWidth + cappedTextWidths[i] + spec.badgeWidth
    }

    // minWidth only widens the box. The content keeps its inherent width and is aligned inside the
    // box further down.
    val finalBoxWidths = inherentBoxWidths.map { max(it, minTabWidthLimit) }
    val sumFinalBoxWidths = finalBoxWidths.sum()

    // With fixed spacing and margins the content either fits within the minimum content width
    // (slack is distributed evenly), fits within the panel (content is centered), or overflows
    // (content starts at the margin and scrolls).
    val minimumFillerContentWidth = ContentMinWidth.roundToPx()
    val fixedCompositeWidthIfUsingFixedSpacing =
        horizontalMarginPx * 2 + sumFinalBoxWidths + ((specs.size - 1) * baseSpacingPx)
    val effectiveSpacingPx: Int
    val paddingStart: Int

    // The order matters: the minimum-content case is tested before the fits-panel case, so small
    // rows spread out instead of just centering.
    if (fixedCompositeWidthIfUsingFixedSpacing <= minimumFillerContentWidth) {
        if (totalWidthPx >= minimumFillerContentWidth) {
            // ---------------------------------------------------------
            // Panel is at least the minimum content width: spread the slack of the minimum
            // content width over N+1 gaps and center that width in the panel.
            // ---------------------------------------------------------
            val evenGapsDist = inherentBoxWidths.size + 1
            val slackWidth = minimumFillerContentWidth - sumFinalBoxWidths
            effectiveSpacingPx = max(slackWidth / evenGapsDist, baseSpacingPx)
            // The tabs span sum + N*spacing, which equals minContent - spacing when the slack
            // divides evenly. Example: 360px min, three 60px boxes, 400px panel gives spacing
            // 180/4 = 45, tabs 315px, padding (400 - 315) / 2 = 42.
            paddingStart = (totalWidthPx - (minimumFillerContentWidth - effectiveSpacingPx)) / 2
        } else {
            // ---------------------------------------------------------
            // Panel is narrower than the minimum content width: spread the slack of the panel
            // width over N+1 gaps.
            // ---------------------------------------------------------
            val evenGapsDist = inherentBoxWidths.size + 1
            val slackWidth = totalWidthPx - sumFinalBoxWidths
            effectiveSpacingPx = max(slackWidth / evenGapsDist, baseSpacingPx)
            // Half a spacing here plus the first tab's own half spacing makes the leading gap one
            // full spacing, matching the N+1 gaps.
            paddingStart = effectiveSpacingPx / 2
        }
    } else if (fixedCompositeWidthIfUsingFixedSpacing <= totalWidthPx) {
        // ---------------------------------------------------------
        // Content fits the panel: center it with the base spacing
        // ---------------------------------------------------------
        val slackWidth = totalWidthPx - sumFinalBoxWidths - (baseSpacingPx * specs.size)
        // Each tab carries half a spacing on both sides, so N tabs use N spacings in total. Half
        // of the remaining slack goes before them.
        paddingStart = slackWidth / 2
        effectiveSpacingPx = baseSpacingPx
    } else {
        // ---------------------------------------------------------
        // Content overflows: start at the margin, less the half spacing each tab carries
        // ---------------------------------------------------------
        effectiveSpacingPx = baseSpacingPx
        // This makes the first content box start exactly at the margin. The value may go negative
        // and is clamped below.
        paddingStart = horizontalMarginPx - effectiveSpacingPx / 2
    }

    // Integer division drops an odd pixel, e.g. spacing 45 gives halfSpace 22, so each tab carries
    // 44.
    val halfSpace = effectiveSpacingPx / 2
    // Negative padding from the overflow branch is clamped to 0.
    val finalPaddingStart = max(0, paddingStart)

    val tabLefts = mutableListOf<Int>()
    val tabWidths = mutableListOf<Int>()
    val offsets = mutableListOf<TabSlot>()
    val underlineLefts = mutableListOf<Int>()
    val underlineRights = mutableListOf<Int>()
    var currentX = 0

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
        // The content is shifted by halfSpace because the tab box starts half a spacing before its
        // content box.
        val localXOffset = offsetInTab.x + halfSpace

        offsets.add(
            TabSlot(
                contentStartX = localXOffset,
                iconWidthPx = spec.iconWidth,
                textWidthPx = cappedTextWidths[i],
            ),
        )

        // The underline spans the text when there is any, otherwise the whole content box.
        if (cappedTextWidths[i] > 0) {
            // The underline skips the icon and starts at the text.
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

    // The scroll distance is the panel width less the leading and trailing padding, floored at 0.
    val maxAutoScroll = max(0, totalWidthPx - (finalPaddingStart * 2))

    return UnderlineTabGeometry(
        paddingStartPx = finalPaddingStart,
        tabLeftEdgesPx = tabLefts,
        tabWidthsPx = tabWidths,
        contentOffsets = offsets,
        underlineLefts = underlineLefts,
        underlineRights = underlineRights,
        maxAutoScrollDistance = maxAutoScroll,
    )
}

// ============================================================================
//  Badge width estimation
// ============================================================================

private fun tabBadgeWidth(badge: Int): Dp {
    return when {
        // Zero or a negative count is sized as a dot badge.
        badge <= 0 -> BadgeDefaults.dotDiameter
        badge < 10 -> BadgeDefaults.smallWidth
        badge < 100 -> BadgeDefaults.mediumWidth
        badge < 1000 -> BadgeDefaults.largeWidth
        else -> BadgeDefaults.mediumWidth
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
    minWidth: Dp = TabRowDefaults.tabRowWithContourMinWidth,
    maxWidth: Dp = TabRowDefaults.tabRowWithContourMaxWidth,
    height: Dp = TabRowDefaults.tabRowWithContourHeight,
    cornerRadius: Dp = TabRowDefaults.tabRowWithContourCornerRadius,
    contourPadding: Dp = TabRowDefaults.tabRowWithContourPadding,
    itemSpacing: Dp = 0.dp,
    contentAlignment: Alignment = Alignment.Center,
    listState: androidx.compose.foundation.lazy.LazyListState? = null,
    interactionSource: androidx.compose.foundation.interaction.MutableInteractionSource? = null,
    indication: androidx.compose.foundation.Indication? = null,
) {
    // All layout, selection and interaction handling is delegated to SegmentButtonRow unchanged.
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
