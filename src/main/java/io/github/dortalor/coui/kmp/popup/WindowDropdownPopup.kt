/*
 * Shows a set of dropdown entries either as an anchored list popup or as a modal dialog, each with
 * an overload that takes one entry and forwards to the list version. In both forms an item click
 * looks up the item by group and item index, runs its onClick, and then closes the surface when
 * collapseOnSelection is set. Entries, the collapse flag and the dismiss action are held through
 * rememberUpdatedState, so one click lambda created once still sees their latest values.
 */
package io.github.dortalor.coui.kmp.popup

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import io.github.dortalor.coui.kmp.basic.DropdownColors
import io.github.dortalor.coui.kmp.basic.DropdownEntry
import io.github.dortalor.coui.kmp.basic.ListPopupColumn
import io.github.dortalor.coui.kmp.basic.ListPopupDefaults
import io.github.dortalor.coui.kmp.basic.PopupPositionProvider
import io.github.dortalor.coui.kmp.basic.PreciseClickState
import io.github.dortalor.coui.kmp.effect.LocalCOUIMaterialEffectEnabled
import io.github.dortalor.coui.kmp.layout.DialogButtonBar
import io.github.dortalor.coui.kmp.layout.DialogButtonBarAction
import io.github.dortalor.coui.kmp.theme.LocalDismissState
import io.github.dortalor.coui.kmp.window.WindowDialog
import io.github.dortalor.coui.kmp.window.WindowListPopup

@Composable
fun WindowDropdownPopup(
    entry: DropdownEntry,
    show: Boolean,
    onDismiss: () -> Unit,
    onDismissFinished: () -> Unit,
    maxHeight: Dp,
    dropdownColors: DropdownColors,
    backgroundModifier: Modifier = Modifier,
    collapseOnSelection: Boolean = true,
    preciseClickState: PreciseClickState? = null,
    backgroundColor: Color = ListPopupDefaults.backgroundColor(),
    materialBlur: Boolean = LocalCOUIMaterialEffectEnabled.current,
    materialEffect: Boolean = LocalCOUIMaterialEffectEnabled.current,
) {
    // Keyed on entry, so the same one-element list is reused across recompositions until the entry
    // itself changes.
    val singleEntry = remember(entry) { listOf(entry) }
    WindowDropdownPopup(
        entries = singleEntry,
        show = show,
        onDismiss = onDismiss,
        onDismissFinished = onDismissFinished,
        maxHeight = maxHeight,
        dropdownColors = dropdownColors,
        backgroundModifier = backgroundModifier,
        collapseOnSelection = collapseOnSelection,
        preciseClickState = preciseClickState,
        backgroundColor = backgroundColor,
        materialBlur = materialBlur,
        materialEffect = materialEffect,
    )
}

/**
 * By default selection collapses the popup only when there are zero or one entries; with two
 * entries the default is false and the popup stays open after a click.
 */
@Composable
fun WindowDropdownPopup(
    entries: List<DropdownEntry>,
    show: Boolean,
    onDismiss: () -> Unit,
    onDismissFinished: () -> Unit,
    maxHeight: Dp,
    dropdownColors: DropdownColors,
    backgroundModifier: Modifier = Modifier,
    collapseOnSelection: Boolean = entries.size <= 1,
    preciseClickState: PreciseClickState? = null,
    backgroundColor: Color = ListPopupDefaults.backgroundColor(),
    materialBlur: Boolean = LocalCOUIMaterialEffectEnabled.current,
    materialEffect: Boolean = LocalCOUIMaterialEffectEnabled.current,
) {
    // These state holders let the click lambda, remembered without keys, read the current entries
    // and flag instead of the values from its first composition.
    val stableEntries by rememberUpdatedState(entries)
    val collapse by rememberUpdatedState(collapseOnSelection)

    // The popup is positioned with end alignment against its anchor; content is placed inside a
    // list popup column.
    WindowListPopup(
        show = show,
        backgroundModifier = backgroundModifier,
        preciseClickState = preciseClickState,
        alignment = PopupPositionProvider.Align.End,
        onDismissRequest = onDismiss,
        onDismissFinished = onDismissFinished,
        maxHeight = maxHeight,
        backgroundColor = backgroundColor,
        materialBlur = materialBlur,
        materialEffect = materialEffect
    ) {
        // The dismiss action is read from LocalDismissState within the popup content; if it is
        // null, a collapsing click runs the item action but nothing closes.
        val dismiss by rememberUpdatedState(LocalDismissState.current)
        // Runs the clicked item's action, then closes the popup if selection collapses it
        val onItemClick = remember {
            { groupIdx: Int, itemIdx: Int ->
                stableEntries.getOrNull(groupIdx)?.items?.getOrNull(itemIdx)?.onClick?.invoke()
                if (collapse) dismiss?.invoke()
            }
        }
        ListPopupColumn {
            // Rendering uses the entries parameter directly, while clicks resolve against
            // stableEntries; both hold the same list after each recomposition.
            DropdownEntriesPopupContent(
                entries = entries,
                dropdownColors = dropdownColors,
                onItemClick = onItemClick,
            )
        }
    }
}

@Composable
fun WindowDropdownDialog(
    entry: DropdownEntry,
    title: String,
    dialogButtonString: String,
    show: Boolean,
    onDismiss: () -> Unit,
    onDismissFinished: () -> Unit,
    dropdownColors: DropdownColors,
    popupModifier: Modifier = Modifier,
    collapseOnSelection: Boolean = true,
) {
    // Same keyed remember as the popup overload, so the list instance stays stable while entry is
    // unchanged.
    val singleEntry = remember(entry) { listOf(entry) }
    WindowDropdownDialog(
        entries = singleEntry,
        title = title,
        dialogButtonString = dialogButtonString,
        show = show,
        onDismiss = onDismiss,
        onDismissFinished = onDismissFinished,
        dropdownColors = dropdownColors,
        popupModifier = popupModifier,
        collapseOnSelection = collapseOnSelection,
    )
}

/**
 * Defaults mirror the popup: selection collapses the dialog only for zero or one entries.
 */
@Composable
fun WindowDropdownDialog(
    entries: List<DropdownEntry>,
    title: String,
    dialogButtonString: String,
    show: Boolean,
    onDismiss: () -> Unit,
    onDismissFinished: () -> Unit,
    dropdownColors: DropdownColors,
    popupModifier: Modifier = Modifier,
    collapseOnSelection: Boolean = entries.size <= 1,
) {
    val stableEntries by rememberUpdatedState(entries)
    val collapse by rememberUpdatedState(collapseOnSelection)
    // Wrapping onDismiss lets both the remembered click lambda and the button call the caller's
    // latest callback.
    val dismiss by rememberUpdatedState(onDismiss)

    // Runs the clicked item's action, then dismisses the dialog if selection collapses it
    val onItemClick = remember {
        { groupIdx: Int, itemIdx: Int ->
            stableEntries.getOrNull(groupIdx)?.items?.getOrNull(itemIdx)?.onClick?.invoke()
            // Unlike the popup, the dialog closes through the caller's onDismiss rather than
            // LocalDismissState.
            if (collapse) dismiss()
        }
    }

    // The list receives show and uses collapseOnSelection as its freezeSelection flag; the button
    // bar has only a start action, which dismisses, and passes null for the second action.
    WindowDialog(
        show = show,
        modifier = popupModifier,
        title = title,
        onDismissRequest = onDismiss,
        onDismissFinished = onDismissFinished,
        content = {
            DropdownChoiceDialogList(
                entries = entries,
                show = show,
                freezeSelection = collapseOnSelection,
                dropdownColors = dropdownColors,
                onItemClick = onItemClick,
            )
        },
        buttons = {
            DialogButtonBar(
                startAction = DialogButtonBarAction(
                    text = dialogButtonString,
                    onClick = { dismiss() }
                ),
                null
            )
        }
    )
}
