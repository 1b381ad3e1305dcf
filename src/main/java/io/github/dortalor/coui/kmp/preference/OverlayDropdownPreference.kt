/*
 * Shows a dropdown preference row whose popup is anchored at the point of the press. The row
 * records the press into a shared click state, the popup reads it as its anchor, and the state is
 * cleared once the popup has finished closing. The expanded flag is set by a click on the row and
 * cleared by any dismiss request. Entries are rebuilt from the items and the selected index, and
 * each entry reports its own index through the latest callback.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import io.github.dortalor.coui.kmp.basic.BasicComponent
import io.github.dortalor.coui.kmp.basic.DropdownDefaults
import io.github.dortalor.coui.kmp.basic.DropdownEntry
import io.github.dortalor.coui.kmp.basic.DropdownItem
import io.github.dortalor.coui.kmp.basic.preciseClickAnchor
import io.github.dortalor.coui.kmp.basic.rememberPreciseClickState
import io.github.dortalor.coui.kmp.popup.OverlayDropdownPopup

/**
 * Shows a row with the selected item's text that opens a dropdown popup of [items] at the press.
 * Choosing an item reports its index and closes the popup; a tap outside closes it without a
 * change.
 */
@Composable
fun OverlayDropdownPreference(
    title: String,
    items: List<String>,
    selectedIndex: Int,
    modifier: Modifier = Modifier,
    onSelectedIndexChange: (Int) -> Unit,
) {
    // Set only by a click on the row when items exist, and cleared only through the popup's
    // dismiss request.
    var expanded by remember { mutableStateOf(false) }
    // Read through updated state, so entries remembered for one set of items still call the newest
    // callback.
    val currentOnSelectedIndexChange = rememberUpdatedState(onSelectedIndexChange)
    val clickState = rememberPreciseClickState()
    // Rebuilt only when items or selectedIndex change, always as one group. An out-of-range
    // selectedIndex marks no item and shows no value text, because getOrNull returns null.
    val entries = remember(items, selectedIndex) {
        listOf(DropdownEntry(items.mapIndexed { index, text ->
            DropdownItem(text, selected = index == selectedIndex, onClick = { currentOnSelectedIndexChange.value(index) })
        }))
    }
    // The anchor modifier on the box records where the row is pressed into clickState, which the
    // popup then reads as its anchor.
    Box(modifier = modifier.preciseClickAnchor(clickState), propagateMinConstraints = true) {
        BasicComponent(
            title = title,
            endActions = { PreferenceValueEndActions(valueText = items.getOrNull(selectedIndex), enabled = items.isNotEmpty()) },
            onClick = { if (items.isNotEmpty()) expanded = true },
            role = Role.DropdownList,
            enabled = items.isNotEmpty(),
        )
        // With collapseOnSelection on, choosing an item runs onSelectedIndexChange first and then
        // requests dismissal.
        OverlayDropdownPopup(
            entries = entries,
            expanded = expanded,
            onDismissRequest = { expanded = false },
            onDismissFinished = { clickState.clear() },
            maxHeight = null,
            dropdownColors = DropdownDefaults.dropdownColors(),
            collapseOnSelection = true,
            clickState = clickState,
        )
    }
}
