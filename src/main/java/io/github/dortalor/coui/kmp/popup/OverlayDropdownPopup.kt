package io.github.dortalor.coui.kmp.popup

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.unit.Dp
import io.github.dortalor.coui.kmp.basic.DropdownColors
import io.github.dortalor.coui.kmp.basic.DropdownEntry
import io.github.dortalor.coui.kmp.basic.ListPopupColumn
import io.github.dortalor.coui.kmp.basic.PopupPositionProvider
import io.github.dortalor.coui.kmp.basic.PreciseClickState
import io.github.dortalor.coui.kmp.overlay.OverlayListPopup

/**
 * The dropdown entries in an in-window list popup, the overlay counterpart of
 * [WindowDropdownPopup]. An item click runs the item's action, then requests dismissal when
 * [collapseOnSelection] is set.
 */
@Composable
fun OverlayDropdownPopup(
    entries: List<DropdownEntry>,
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    onDismissFinished: () -> Unit,
    maxHeight: Dp?,
    dropdownColors: DropdownColors,
    renderInRootScaffold: Boolean = true,
    collapseOnSelection: Boolean = entries.size <= 1,
    clickState: PreciseClickState? = null,
) {
    // Read through updated state so the click handler, remembered once, sees the latest values.
    val stableEntries by rememberUpdatedState(entries)
    val collapse by rememberUpdatedState(collapseOnSelection)
    val dismiss by rememberUpdatedState(onDismissRequest)

    OverlayListPopup(
        show = expanded,
        alignment = PopupPositionProvider.Align.End,
        onDismissRequest = onDismissRequest,
        onDismissFinished = onDismissFinished,
        maxHeight = maxHeight,
        renderInRootScaffold = renderInRootScaffold,
        preciseClickState = clickState,
    ) {
        val onItemClick = remember {
            { groupIdx: Int, itemIdx: Int ->
                stableEntries.getOrNull(groupIdx)?.items?.getOrNull(itemIdx)?.onClick?.invoke()
                if (collapse) dismiss()
            }
        }
        ListPopupColumn {
            DropdownEntriesPopupContent(
                entries = entries,
                dropdownColors = dropdownColors,
                onItemClick = onItemClick,
            )
        }
    }
}
