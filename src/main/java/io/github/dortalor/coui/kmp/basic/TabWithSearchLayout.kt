/*
 * Lays out a tabs slot and a search-bar slot in one full-width row, taking sizes from
 * COUILayoutGrid column, margin and gutter values for the current width and window height. The
 * measure policy first picks a screen tier. On the Small tier the search bar spans the width minus
 * its insets and sits above the tabs. On other tiers the tabs take a 4- or 8-column span at the
 * start and the search bar follows after a margin and a gutter. Only the first child of each slot
 * is measured and placed.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.MultiContentMeasurePolicy
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Constraints
import io.github.dortalor.coui.kmp.utils.COUILayoutGrid

/**
 * 协调左侧标签与右侧搜索框的宽度分配；
 * 小屏时搜索框位于标签上方。
 *
 * @param tabs 左侧标签内容
 * @param searchBar 右侧搜索框内容
 */
@Composable
fun TabWithSearchLayout(
    tabs: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    searchBar: @Composable () -> Unit
) {
    // Every grid call gets this height, so the tier and the margins depend on both dimensions; the
    // width comes from the incoming constraints at measure time instead.
    val windowHeight = LocalWindowInfo.current.containerDpSize.height

    Layout(
        contents = listOf(tabs, searchBar),
        modifier = modifier.fillMaxWidth(),
        measurePolicy = remember(windowHeight) {
            object : MultiContentMeasurePolicy {
                override fun MeasureScope.measure(
                    measurables: List<List<Measurable>>,
                    constraints: Constraints
                ): MeasureResult {
                    val tabsMeasurables = measurables[0]
                    val searchBarMeasurables = measurables[1]
                    val maxWidthPx = constraints.maxWidth
                    val maxWidthDp = maxWidthPx.toDp()
                    val screenTier = COUILayoutGrid.screenTier(maxWidthDp, windowHeight)

                    val horizontalMarginPx = COUILayoutGrid.margin(maxWidthDp, windowHeight, COUILayoutGrid.MarginType.Small).roundToPx()
                    val gutterPx = COUILayoutGrid.gutter(maxWidthDp, windowHeight).roundToPx()

                    // Column widths use the Large margin type, while the offset margin above uses
                    // the Small type.
                    val getGridWidthPx = { columns: Int ->
                        COUILayoutGrid.gridWidth(columns, maxWidthDp, windowHeight, COUILayoutGrid.MarginType.Large).roundToPx()
                    }

                    // The start inset both narrows the measured search bar and shifts its x
                    // position.
                    val (searchBarStartPadding, searchBarEndPadding) = when (screenTier) {
                        COUILayoutGrid.ScreenTier.Small -> TabWithSearchLayoutDefaults.SearchBarPaddingStartCompact to TabWithSearchLayoutDefaults.SearchBarPaddingEndCompact
                        COUILayoutGrid.ScreenTier.Medium -> TabWithSearchLayoutDefaults.SearchBarPaddingStartMedium to TabWithSearchLayoutDefaults.SearchBarPaddingEndMedium
                        COUILayoutGrid.ScreenTier.Large -> TabWithSearchLayoutDefaults.SearchBarPaddingStartExpanded to TabWithSearchLayoutDefaults.SearchBarPaddingEndExpanded
                    }
                    val searchBarStartPaddingPx = searchBarStartPadding.roundToPx()
                    val searchBarEndPaddingPx = searchBarEndPadding.roundToPx()

                    if (screenTier == COUILayoutGrid.ScreenTier.Small) {
                        // Capped at the full width, so four columns plus two list paddings can
                        // never overflow the container.
                        val tabsPx = minOf(maxWidthPx, getGridWidthPx(4) + (TabWithSearchLayoutDefaults.ListSpecialPadding.roundToPx() * 2))
                        // Floored at zero because Constraints rejects negative sizes when the
                        // insets exceed the available width.
                        val searchBarWidthPx = maxOf(0, maxWidthPx - searchBarStartPaddingPx - searchBarEndPaddingPx)

                        val searchBarPlaceable = searchBarMeasurables.firstOrNull()?.measure(
                            Constraints(minWidth = searchBarWidthPx, maxWidth = searchBarWidthPx, minHeight = 0, maxHeight = constraints.maxHeight)
                        )
                        val tabsPlaceable = tabsMeasurables.firstOrNull()?.measure(
                            Constraints(minWidth = tabsPx, maxWidth = tabsPx, minHeight = 0, maxHeight = constraints.maxHeight)
                        )
                        // An empty slot yields a null placeable and adds zero height.
                        val searchBarHeight = searchBarPlaceable?.height ?: 0
                        val totalHeight = (tabsPlaceable?.height ?: 0) + searchBarHeight
                        return layout(maxWidthPx, totalHeight) {
                            searchBarPlaceable?.placeRelative(x = searchBarStartPaddingPx, y = 0)
                            tabsPlaceable?.placeRelative(x = 0, y = searchBarHeight)
                        }
                    } else {
                        val isLargeTier = screenTier == COUILayoutGrid.ScreenTier.Large
                        // The Large tier gives the tabs 8 columns and indents them by
                        // ExpandedHorizontalPadding; the Medium tier gives 4 columns and no
                        // indent.
                        val tabsGridSpan = if (isLargeTier) 8 else 4
                        val tabsHorizontalPaddingPx = if (isLargeTier) TabWithSearchLayoutDefaults.ExpandedHorizontalPadding.roundToPx() else 0

                        val tabsPx = maxOf(0, minOf(maxWidthPx, getGridWidthPx(tabsGridSpan) + horizontalMarginPx - tabsHorizontalPaddingPx))
                        val searchBarSlotWidthPx = minOf(maxWidthPx, getGridWidthPx(4) + horizontalMarginPx)
                        // Derived from the column span rather than from tabsPx, so the Large-tier
                        // indent does not move the search bar.
                        val searchBarSlotStartPx = getGridWidthPx(tabsGridSpan) + horizontalMarginPx + gutterPx
                        val searchBarWidthPx = maxOf(0, searchBarSlotWidthPx - searchBarStartPaddingPx - searchBarEndPaddingPx)

                        val tabsPlaceable = tabsMeasurables.firstOrNull()?.measure(
                            Constraints(minWidth = tabsPx, maxWidth = tabsPx, minHeight = 0, maxHeight = constraints.maxHeight)
                        )
                        val searchBarPlaceable = searchBarMeasurables.firstOrNull()?.measure(
                            Constraints(minWidth = searchBarWidthPx, maxWidth = searchBarWidthPx, minHeight = 0, maxHeight = constraints.maxHeight)
                        )
                        // The row takes the taller child's height and the tabs are centred in it.
                        // For example, a 56 px search bar and 48 px tabs put the tabs at y = (56 -
                        // 48) / 2 = 4, while the search bar stays at y = 0.
                        val totalHeight = maxOf(tabsPlaceable?.height ?: 0, searchBarPlaceable?.height ?: 0)
                        return layout(maxWidthPx, totalHeight) {
                            tabsPlaceable?.placeRelative(x = tabsHorizontalPaddingPx, y = (totalHeight - tabsPlaceable.height) / 2)
                            searchBarPlaceable?.placeRelative(x = searchBarSlotStartPx + searchBarStartPaddingPx, y = 0)
                        }
                    }
                }
            }
        }
    )
}
