package io.github.dortalor.coui.kmp.layout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import io.github.dortalor.coui.kmp.basic.DropdownColors
import io.github.dortalor.coui.kmp.basic.DropdownEntry
import io.github.dortalor.coui.kmp.basic.DropdownItem
import io.github.dortalor.coui.kmp.basic.DropdownGroupDivider
import io.github.dortalor.coui.kmp.basic.DropdownHeaderItem
import io.github.dortalor.coui.kmp.basic.DropdownHorizontalItems
import io.github.dortalor.coui.kmp.basic.ListPopupColumn
import io.github.dortalor.coui.kmp.basic.PopupDropdownRow

// Set once the depth warning has been printed, so it is only logged a single time.
private var deeperChildrenWarned = false

@Composable
private fun CascadingMainColumn(
    list: List<DropdownEntry>,
    item: DropdownItem?,
    holdExpandedRow: Boolean,
    colors: DropdownColors,
    onExpand: (DropdownItem) -> Unit,
    onLeafSelected: (DropdownItem) -> Unit,
    onAnchorRow: (DropdownItem, LayoutCoordinates) -> Unit
) {
    // Counts items across all entries, so two entries holding 1 and 2 items give 3 and turn on the
    // dividers between vertical groups, while 1 and 1 give 2 and leave them off.
    val wide = list.sumOf { it.items.size } >= 3
    // Keyed on the list, so the icon scan reruns only when the list changes; every row gets the
    // same flag.
    val hasAnyIcon = remember(list) {
        list.any { entry -> entry.items.any { it.icon != null } }
    }
    ListPopupColumn {
        list.forEachIndexed { index, entry ->
            if (entry.horizontal) {
                // Each key pairs a tag with the entry index, so header, divider and horizontal
                // groups from the same index never share an identity.
                key("horizontal", index) {
                    DropdownHorizontalItems(
                        items = entry.items,
                        onItemSelected = { idx ->
                            entry.items.getOrNull(idx)?.let(onLeafSelected)
                        },
                        enabled = entry.enabled,
                        colors = colors
                    )
                }
                // A horizontal entry gets a divider after it whenever it is not last, regardless
                // of the item count.
                if (index != list.lastIndex) {
                    key("divider", index) {
                        DropdownGroupDivider()
                    }
                }
            } else {
                entry.title?.let { title ->
                    key("header", index) {
                        DropdownHeaderItem(
                            text = title,
                            headerColor = colors.headerColor
                        )
                    }
                }
                entry.items.forEachIndexed { itemIndex, entryItem ->
                    val hasChildren = !entryItem.children.isNullOrEmpty()
                    // Rows are identified by entry and item position, so reordering items rebuilds
                    // their rows.
                    key(index, itemIndex) {
                        // Only two levels are rendered; grandchildren are dropped with a one-time warning.
                        if (hasChildren && deeperChildrenWarned.not()) {
                            // The warning needs a child that has its own non-empty children; once
                            // it fires, this scan is skipped for every later row.
                            if (entryItem.children.orEmpty().any { child -> child.children.isNullOrEmpty().not() }) {
                                deeperChildrenWarned = true
                                println("[CascadingListPopup] Cascading depth is limited to 2; deeper children are ignored.")
                            }
                        }
                        val isEnabled = entry.enabled && entryItem.enabled
                        // Self-highlight needs both the hold flag and the current item being this
                        // exact row instance.
                        val isExpandedRow = holdExpandedRow && item === entryItem
                        PopupDropdownRow(
                            item = entryItem,
                            isSelected = entryItem.selected,
                            colors = colors,
                            isEnabled = isEnabled,
                            hasChildren = hasChildren,
                            isExpandedRow = item === entryItem,
                            showChevron = false,
                            onHighlight = if (hasChildren) {
                                { onExpand(entryItem) }
                            } else {
                                null
                            },
                            isSelfHighlighted = isExpandedRow,
                            hasAnyIcon = hasAnyIcon,
                            modifier = Modifier.onGloballyPositioned { coordinates ->
                                onAnchorRow(entryItem, coordinates)
                            },
                            onClick = {
                                if (hasChildren) onExpand(entryItem) else onLeafSelected(entryItem)
                            }
                        )
                    }
                }
                // Vertical groups get a trailing divider only when the list is wide and the group
                // is not last.
                if (index != list.lastIndex && wide) {
                    key("divider", index) {
                        DropdownGroupDivider()
                    }
                }
            }
        }
    }
}
