/*
 * Renders a list of grouped dropdown entries in two forms: as popup content, and as a dialog
 * choice list with a radio button on each row. Both walk the entries by group index and item
 * index. Each row, header and divider is wrapped in `key` so it keeps its own composition when the
 * list changes. Every click goes back through one callback that takes the group index and the item
 * index. The popup shows horizontal groups as one row and draws dividers under vertical groups
 * only when there are enough items in total. The dialog leaves horizontal groups out and can take
 * selection state from a remembered holder instead of from each item.
 */
package io.github.dortalor.coui.kmp.popup

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.basic.DropdownColors
import io.github.dortalor.coui.kmp.basic.DropdownDefaults
import io.github.dortalor.coui.kmp.basic.DropdownEntry
import io.github.dortalor.coui.kmp.basic.DropdownGroupDivider
import io.github.dortalor.coui.kmp.basic.DropdownHeaderItem
import io.github.dortalor.coui.kmp.basic.DropdownHorizontalItems
import io.github.dortalor.coui.kmp.basic.DropdownImpl
import io.github.dortalor.coui.kmp.basic.RadioButton
import io.github.dortalor.coui.kmp.basic.RadioButtonDefaults
import io.github.dortalor.coui.kmp.preference.ListPreferenceColors
import io.github.dortalor.coui.kmp.preference.ListPreferenceDefaults
import io.github.dortalor.coui.kmp.preference.PreferenceChoiceList
import io.github.dortalor.coui.kmp.preference.SelectPanelItem
import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * The icon box in a dialog row centres its content inside this padding, which sits only on the
 * top, end and bottom.
 */
private val DialogIconModifier = Modifier.padding(top = 20.dp, end = 16.dp, bottom = 20.dp)

/**
 * The horizontal padding is the panel's inside margin width minus
 * `DropdownDefaults.insideHorizontalPadding`.
 */
private val DialogHeaderModifier =
    Modifier.padding(
        horizontal = ListPreferenceDefaults.panelInsideMargin.width -
            DropdownDefaults.insideHorizontalPadding,
    )

@Composable
fun DropdownEntriesPopupContent(
    entries: List<DropdownEntry>,
    dropdownColors: DropdownColors,
    onItemClick: (groupIndex: Int, itemIndex: Int) -> Unit,
) {
    // For an empty list this is -1, and the loop below never runs.
    val lastGroupIndex = entries.lastIndex
    val totalItemCount = entries.sumOf { it.items.size }
    // This is computed again only when `entries` changes. If any item in any group has an icon,
    // every vertical row reserves an icon slot.
    val hasIcon = remember(entries) { entries.any { group -> group.items.any { it.icon != null } } }
    // Counts items across all groups. For example, two groups of one item each give 2, which is
    // below 3, so vertical groups get no dividers. Horizontal groups get theirs regardless.
    val showGroupDivider = totalItemCount >= POPUP_GROUP_MIN_ITEMS

    entries.forEachIndexed { groupIndex, group ->
        if (group.horizontal) {
            // A string tag goes with `groupIndex`, while item rows use an Int row index. This
            // keeps the keys of one group's parts from clashing.
            key(groupIndex, "horizontal") {
                // The remembered lambda adds `groupIndex` to the item index and stays the same
                // object until `onItemClick` or the group changes.
                DropdownHorizontalItems(
                    items = group.items,
                    onItemClick = remember(onItemClick, groupIndex) {
                        { itemIndex -> onItemClick(groupIndex, itemIndex) }
                    },
                    enabled = group.enabled,
                    dropdownColors = dropdownColors,
                )
            }
            // A divider follows each horizontal group except the last group, whatever the total
            // item count.
            if (groupIndex != lastGroupIndex) {
                key(groupIndex, "divider") {
                    DropdownGroupDivider()
                }
            }
        } else {
            group.title?.let { header ->
                key(groupIndex, "header") {
                    DropdownHeaderItem(
                        text = header,
                        color = dropdownColors.headerColor,
                    )
                }
            }

            group.items.forEachIndexed { rowIndex, item ->
                key(groupIndex, rowIndex) {
                    val size = group.items.size
                    // A row is enabled only when both its group and the item are enabled.
                    DropdownImpl(
                        item = item,
                        optionSize = size,
                        isSelected = item.selected,
                        index = rowIndex,
                        dropdownColors = dropdownColors,
                        enabled = group.enabled && item.enabled,
                        reserveIconSlot = hasIcon,
                        onSelectedIndexChange = remember(onItemClick, groupIndex) {
                            { itemIndex -> onItemClick(groupIndex, itemIndex) }
                        },
                    )
                }
            }
            // Dividers under vertical groups need both a following group and at least
            // `POPUP_GROUP_MIN_ITEMS` items in total.
            if (groupIndex != lastGroupIndex && showGroupDivider) {
                key(groupIndex, "divider") {
                    DropdownGroupDivider()
                }
            }
        }
    }
}

@Composable
fun DropdownChoiceDialogList(
    entries: List<DropdownEntry>,
    show: Boolean,
    freezeSelection: Boolean,
    dropdownColors: DropdownColors,
    onItemClick: (groupIndex: Int, itemIndex: Int) -> Unit,
) {
    val disableColor = COUITheme.colorScheme.disable
    // Disabled text and disabled summaries share `disabledContentColor`, while the disabled
    // indicator takes the theme's disable colour.
    val preferenceColors = remember(dropdownColors, disableColor) {
        ListPreferenceColors(
            itemTextColor = dropdownColors.contentColor,
            disabledItemTextColor = dropdownColors.disabledContentColor,
            itemSummaryColor = dropdownColors.summaryColor,
            disabledItemSummaryColor = dropdownColors.disabledContentColor,
            selectedIndicatorColor = dropdownColors.selectedIndicatorColor,
            disabledSelectedIndicatorColor = disableColor,
        )
    }
    val radioButtonColors = RadioButtonDefaults.radioButtonColors(
        selectedColor = preferenceColors.selectedIndicatorColor,
        disabledSelectedColor = preferenceColors.disabledSelectedIndicatorColor,
    )
    // The holder outlives recompositions. `update` runs on every composition, with the current
    // `show` and `entries`, before any row reads `isSelected`.
    val selection = remember { DropdownDialogOpenedSelection() }
    selection.update(show, entries)
    // Last vertical group that has items; its last row gets no divider.
    val lastLiveIndex = entries.indexOfLast { !it.horizontal && it.items.isNotEmpty() }

    PreferenceChoiceList {
        entries.forEachIndexed { groupIndex, group ->
            if (group.horizontal) return@forEachIndexed
            group.title?.let {
                key(groupIndex, "header") {
                    DropdownHeaderItem(
                        text = it,
                        modifier = DialogHeaderModifier,
                        color = dropdownColors.headerColor,
                    )
                }
            }

            group.items.forEachIndexed { index, item ->
                key(groupIndex, index) {
                    val enabled = group.enabled && item.enabled
                    // This value is computed once per row and used by both the row and its radio
                    // button, so the two always agree.
                    val selected = if (freezeSelection) {
                        selection.isSelected(groupIndex, index)
                    } else {
                        item.selected
                    }
                    // For example, with a vertical group of two items followed by an empty
                    // vertical group, `lastLiveIndex` is 0: item 0 shows a divider and item 1 does
                    // not. The radio button has a null `onClick`, so clicks go only through the
                    // row's `onClick`.
                    SelectPanelItem(
                        text = item.text,
                        summary = item.summary,
                        selected = selected,
                        null,
                        enabled = enabled,
                        colors = preferenceColors,
                        showDivider = groupIndex != lastLiveIndex || index != group.items.lastIndex,
                        onClick = remember(onItemClick, groupIndex, index) {
                            { onItemClick(groupIndex, index) }
                        },
                        icon = item.icon?.let { icon ->
                            {
                                // The icon gets a bare `Modifier`; spacing and centring come from
                                // this `Box`.
                                Box(modifier = DialogIconModifier, contentAlignment = Alignment.Center) {
                                    icon(Modifier)
                                }
                            }
                        },
                        endContent = {
                            RadioButton(
                                selected = selected,
                                onClick = null,
                                colors = radioButtonColors,
                                enabled = enabled,
                            )
                        },
                    )
                }
            }
        }
    }
}

/**
 * This is the minimum total of items across all groups for the popup to draw dividers after
 * vertical groups.
 */
internal const val POPUP_GROUP_MIN_ITEMS = 3
