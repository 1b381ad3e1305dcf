package io.github.dortalor.coui.kmp.popup

import io.github.dortalor.coui.kmp.basic.DropdownEntry

/**
 * Records the `selected` flags when the dialog opens, so highlights do not change as user toggles options
 * before closing.
 */
internal class DropdownDialogOpenedSelection {
    private var showing = false
    private var selected: List<List<Boolean>> = emptyList()

    fun update(show: Boolean, entries: List<DropdownEntry>) {
        // Snapshot only on the closed-to-open edge, so entry changes while the dialog is showing
        // never alter the highlights.
        if (show && !showing) {
            selected = entries.map { e -> e.items.map { it.selected } }
        }
        showing = show
    }

    /**
     * Indices outside the snapshot read as not selected.
     */
    fun isSelected(entryIdx: Int, itemIdx: Int): Boolean =
        selected.getOrNull(entryIdx)?.getOrNull(itemIdx) == true
}
