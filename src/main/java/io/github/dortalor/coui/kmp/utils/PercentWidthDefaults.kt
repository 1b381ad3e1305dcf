/*
 * Computes a content width and an equal leading and trailing padding that place content on a
 * layout grid measured against the parent width. resolve adapts the requested span and margin to
 * the hierarchy flag and screen tier. It sizes the content from the spanned columns plus a
 * type-specific padding. It then either fits the content between the margins or shifts it inward
 * by whole columns.
 */
package io.github.dortalor.coui.kmp.utils

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object PercentWidthDefaults {
    const val AUTO_GRID_NUMBER: Int = -1
    val ListSpecialPadding: Dp = 24.dp
    val CardSpecialPadding: Dp = 16.dp
    fun resolve(
        parentWidth: Dp,
        windowWidth: Dp,
        windowHeight: Dp,
        gridNumber: Int = AUTO_GRID_NUMBER,
        type: PercentWidthType = PercentWidthType.Default,
        marginType: GridMarginType = GridMarginType.Large,
        parentChildHierarchy: Boolean = false,
    ): PercentWidthResult {
        val actualMarginType = when (marginType) {
            GridMarginType.Large -> COUILayoutGrid.MarginType.Large
            GridMarginType.Small -> COUILayoutGrid.MarginType.Small
        }

        // Grid queries pass parentWidth as their window width, so columns, margins, gutters and
        // spans follow the parent's size; only the tier check below uses the real window width.
        val deviceCols = COUILayoutGrid.columnCount(
            windowWidth = parentWidth,
            windowHeight = windowHeight,
        )
        val windowSize = COUILayoutGrid.screenTier(windowWidth, windowHeight)
        val adaptedGridNumber = when {
            // In a parent-child hierarchy on a large-tier window, the caller's gridNumber is
            // replaced by the full column count.
            parentChildHierarchy && windowSize == COUILayoutGrid.ScreenTier.Large -> deviceCols
            else -> gridNumber
        }
        val systemMargin = COUILayoutGrid.margin(
            windowWidth = parentWidth,
            windowHeight = windowHeight,
            marginType = actualMarginType,
        )
        // Hierarchy Default content uses a fixed margin: 40dp when the parent width itself is
        // large tier, else 24dp.
        val adaptedMargin = when {
            parentChildHierarchy && type == PercentWidthType.Default && COUILayoutGrid.screenTier(parentWidth, windowHeight) == COUILayoutGrid.ScreenTier.Large -> 40.dp
            parentChildHierarchy && type == PercentWidthType.Default -> 24.dp
            else -> systemMargin
        }

        val effectiveGridNum = when {
            // AUTO_GRID_NUMBER lets the grid pick a default span; explicit spans are capped, e.g.
            // 8 requested on a 4-column grid spans 4.
            adaptedGridNumber == AUTO_GRID_NUMBER ->
                COUILayoutGrid.defaultGridNumbers(
                    windowWidth = parentWidth,
                    windowHeight = windowHeight,
                )
            else -> adaptedGridNumber.coerceAtMost(deviceCols)
        }
        // A non-positive span, such as a gridNumber of 0, gives the full parent width with no
        // padding.
        if (effectiveGridNum <= 0) return PercentWidthResult(parentWidth, 0.dp, 0.dp)

        val specialPadding = when (type) {
            PercentWidthType.Default -> 0.dp
            PercentWidthType.List -> ListSpecialPadding
            PercentWidthType.CardList -> CardSpecialPadding
        }

        val spannedColumnsWidth = COUILayoutGrid.spanWidth(
            span = effectiveGridNum,
            windowWidth = parentWidth,
            windowHeight = windowHeight,
            marginType = actualMarginType,
        )
        // The special padding is added on both sides, e.g. a List span grows by 48dp.
        val calcWidth = spannedColumnsWidth + (specialPadding * 2)

        // Half the unused columns, rounded down, e.g. 12 columns with span 7 gives 2.
        val offsetColumns = (deviceCols - effectiveGridNum) / 2
        val geometricColumnWidth = COUILayoutGrid.columnWidth(
            windowWidth = parentWidth,
            windowHeight = windowHeight,
            marginType = actualMarginType,
        )
        val gutter = COUILayoutGrid.gutter(
            windowWidth = parentWidth,
            windowHeight = windowHeight,
        )
        // Start the padded content at the grid margin, pulled back by the special padding, then
        // moved one column plus gutter per offset column.
        val geometricOffset = (systemMargin - specialPadding) + (geometricColumnWidth + gutter) * offsetColumns
        val absoluteMaxWidth = parentWidth - (adaptedMargin * 2)

        // Content wider than the space between the adapted margins, or any hierarchy Default
        // content, takes exactly that space.
        val isCentered = (calcWidth > absoluteMaxWidth) ||
            (parentChildHierarchy && type == PercentWidthType.Default)

        val finalWidth =
            if (isCentered) absoluteMaxWidth else calcWidth
        // If the columns plus the offset on both sides would exceed the parent, padding falls back
        // to the adapted margin less the special padding.
        val finalPadding = when {
            parentChildHierarchy && type == PercentWidthType.CardList -> adaptedMargin - specialPadding

            parentChildHierarchy && type == PercentWidthType.Default -> adaptedMargin

            // 正常的栅格居中/偏移逻辑
            spannedColumnsWidth + (geometricOffset * 2) > parentWidth -> adaptedMargin - specialPadding
            else -> geometricOffset
        }

        // Leading and trailing padding are the same value; widths and paddings below zero become
        // zero.
        return PercentWidthResult(
            contentWidth = finalWidth.coerceAtLeast(0.dp),
            leadingPadding = finalPadding.coerceAtLeast(0.dp),
            trailingPadding = finalPadding.coerceAtLeast(0.dp),
        )
    }
}
