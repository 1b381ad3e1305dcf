package io.github.dortalor.coui.kmp.layout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import io.github.dortalor.coui.kmp.basic.DropdownColors
import io.github.dortalor.coui.kmp.basic.DropdownItem
import io.github.dortalor.coui.kmp.basic.ListPopupColumn
import io.github.dortalor.coui.kmp.basic.LocalPopupListRole
import io.github.dortalor.coui.kmp.basic.PopupDropdownRow
import io.github.dortalor.coui.kmp.basic.PopupListRole

// Sub-list and sub-column composables that render the nested children of a
// cascading dropdown item, optionally preceded by a header row for the parent.

@Composable
private fun CascadingSubList(
    parent: DropdownItem,
    showHeader: Boolean,
    headerActive: Boolean,
    dropdownColors: DropdownColors,
    onHeaderClick: () -> Unit,
    onLeafSelected: (DropdownItem) -> Unit,
) {
    // Every row composed inside the column sees the Sub list role.
    CompositionLocalProvider(LocalPopupListRole provides PopupListRole.Sub) {
        CascadingSubColumn(
            parent = parent,
            showHeader = showHeader,
            headerActive = headerActive,
            dropdownColors = dropdownColors,
            onHeaderClick = onHeaderClick,
            onLeafSelected = onLeafSelected,
        )
    }
}

@Composable
private fun CascadingSubColumn(
    parent: DropdownItem,
    showHeader: Boolean,
    headerActive: Boolean,
    dropdownColors: DropdownColors,
    onHeaderClick: () -> Unit,
    onLeafSelected: (DropdownItem) -> Unit,
) {
    // A null children list is treated as empty, so the column then holds at most the header row.
    val children = parent.children.orEmpty()
    // Reserve icon space for every row when the header or any child shows an icon.
    val hasChildIcon = remember(parent, showHeader) {
        // The parent's icon counts only when its header row is shown. With no children and no
        // header this is false. The children come from the parent, so keying on the parent covers
        // them.
        if (showHeader && parent.icon != null) true else children.any { it.icon != null }
    }

    ListPopupColumn {
        if (showHeader) {
            PopupDropdownRow(
                item = parent,
                selected = parent.selected,
                dropdownColors = dropdownColors,
                enabled = parent.enabled,
                showRightRarrow = true,
                isHeader = true,
                cclickable = headerActive,
                offloadCaption = headerActive,
                clickAction = onHeaderClick,
                hasChildIcon = hasChildIcon,
                onHeaderClick = onHeaderClick,
            )
        }

        children.forEachIndexed { index, item ->
            key(index) {
                val isSelected = item.selected
                val isEnabled = item.enabled
                // Keyed on the item too, so a different item at the same index gets a fresh
                // lambda.
                val clickAction = remember(onLeafSelected, item) {
                    { onLeafSelected(item) }
                }
                PopupDropdownRow(
                    item = item,
                    selected = isSelected,
                    dropdownColors = dropdownColors,
                    enabled = isEnabled,
                    showRightRarrow = false,
                    cclickable = false,
                    offloadCaption = false,
                    clickAction = clickAction,
                    hasChildIcon = hasChildIcon,
                )
            }
        }
    }
}
