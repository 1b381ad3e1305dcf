/*
 * Shows a settings row that displays a string value and edits it in a dialog. Clicking the row
 * copies the current value into a local draft, presses the row and opens an overlay dialog whose
 * text field edits only that draft. The positive button hands the draft to the caller and closes
 * the dialog, while the negative button or a dismiss request closes it without reporting anything.
 * The row stays pressed until the dialog's dismiss animation ends, and the caller is told about
 * each change in dialog visibility.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

import io.github.dortalor.coui.kmp.basic.BasicComponentColors
import io.github.dortalor.coui.kmp.basic.BasicComponentDefaults
import io.github.dortalor.coui.kmp.basic.CardListPosition
import io.github.dortalor.coui.kmp.basic.LocalCardListPosition
import io.github.dortalor.coui.kmp.basic.Text
import io.github.dortalor.coui.kmp.basic.TextFieldColors
import io.github.dortalor.coui.kmp.basic.TextFieldDefaults
import io.github.dortalor.coui.kmp.basic.TextFieldMode
import io.github.dortalor.coui.kmp.basic.TextField
import io.github.dortalor.coui.kmp.layout.DialogButtonBar
import io.github.dortalor.coui.kmp.layout.DialogButtonBarAction
import io.github.dortalor.coui.kmp.overlay.OverlayDialog
import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * The caller owns the committed value and must feed any accepted text back through value for the
 * row to show it, since this composable only reports edits through onValueChange.
 */
@Composable
fun EditTextPreference(
    value: String,
    onValueChange: (String) -> Unit,
    title: String,
    positiveButtonText: String,
    negativeButtonText: String,
    modifier: Modifier = Modifier,
    titleColor: BasicComponentColors = BasicComponentDefaults.titleColor(),
    summary: String? = null,
    summaryColor: BasicComponentColors = BasicComponentDefaults.summaryColor(),
    dialogTitle: String = title,
    dialogMessage: String? = null,
    hint: String = "",
    showValue: Boolean = true,
    supportEmptyInput: Boolean = false,
    textFieldColors: TextFieldColors = TextFieldDefaults.textFieldColors(),
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    startAction: (@Composable () -> Unit)? = null,
    bottomAction: (@Composable () -> Unit)? = null,
    insideMargin: PaddingValues = BasicComponentDefaults.insideMargin,
    cardListPosition: CardListPosition = LocalCardListPosition.current,
    enabled: Boolean = true,
    renderInRootScaffold: Boolean = true,
    onExpandedChange: ((Boolean) -> Unit)? = null,
) {
    // Drives the dialog's visibility and is changed only through onDialogVisibleChange, so the
    // visibility callback stays in step with it.
    var showDialog by remember { mutableStateOf(false) }
    // Stays true until the dialog has finished its dismiss animation
    var expanded by remember { mutableStateOf(false) }
    // Holds the draft being edited; it is reset from value on every click, so text typed before a
    // cancel is dropped when the dialog opens again.
    var text by remember { mutableStateOf(value) }
    // These wrappers let the lambdas remembered below call the newest value and callbacks without
    // being rebuilt on each recomposition.
    val currentValue = rememberUpdatedState(value)
    val currentOnValueChange = rememberUpdatedState(onValueChange)
    val currentOnExpandedChange = rememberUpdatedState(onExpandedChange)
    // Remembered once; the equality check means onExpandedChange fires only on a real change, so a
    // second dismiss after closing reports nothing.
    val onDialogVisibleChange = remember {
        { visible: Boolean ->
            if (showDialog != visible) {
                showDialog = visible
                currentOnExpandedChange.value?.invoke(visible)
            }
        }
    }
    // Rebuilt when enabled changes, and the check inside makes clicks on a disabled row do
    // nothing.
    val onClick = remember(enabled) {
        {
            if (enabled) {
                text = currentValue.value
                expanded = true
                onDialogVisibleChange(true)
            }
        }
    }

    // holdDownState follows expanded rather than showDialog, so the row keeps its pressed look
    // while the dialog animates out.
    ArrowPreference(
        title = title,
        modifier = modifier,
        titleColor = titleColor,
        summary = summary,
        summaryColor = summaryColor,
        startAction = startAction,
        endActions = {
            if (showValue && value.isNotEmpty()) {
                // Shown only when showValue is true and value is non-empty, trimmed to one
                // ellipsized line that does not force the full row weight.
                Text(
                    text = value,
                    modifier = Modifier.weight(1f, fill = false),
                    color = if (enabled) COUITheme.colorScheme.labelSecondary else COUITheme.colorScheme.disabledNeutral,
                    textAlign = TextAlign.End,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = COUITheme.textStyles.bodyS
                )
            }
        },
        bottomAction = bottomAction,
        insideMargin = insideMargin,
        cardListPosition = cardListPosition,
        onClick = onClick,
        holdDownState = expanded,
        enabled = enabled
    )

    // onDismissFinished clears expanded only after the exit animation, which is what releases the
    // row's pressed state.
    OverlayDialog(
        show = showDialog,
        title = dialogTitle,
        summary = dialogMessage,
        onDismissRequest = { onDialogVisibleChange(false) },
        onDismissFinished = {
            expanded = false
        },
        customContent = {
            val fieldValue = text
            EditTextPreferenceDialogField(
                text = fieldValue,
                onTextChange = { text = it },
                hint = hint,
                textFieldColors = textFieldColors,
                keyboardOptions = keyboardOptions
            )
        },
        content = {
            DialogButtonBar(
                DialogButtonBarAction(text = negativeButtonText, onClick = { onDialogVisibleChange(false) }),
                DialogButtonBarAction(text = positiveButtonText, enabled = supportEmptyInput || text.isNotEmpty()) {
                    // The button is enabled when supportEmptyInput is true or the draft is
                    // non-empty; with supportEmptyInput false and the draft "", it cannot be
                    // pressed. The draft is delivered before the dialog closes.
                    currentOnValueChange.value(text)
                    onDialogVisibleChange(false)
                }
            )
        },
        renderInRootScaffold = renderInRootScaffold
    )
}

/**
 * Single-line field with a clear button that shows and edits the draft, asking for focus when it
 * enters composition.
 */
@Composable
private fun EditTextPreferenceDialogField(
    text: String,
    onTextChange: (String) -> Unit,
    hint: String,
    textFieldColors: TextFieldColors,
    keyboardOptions: KeyboardOptions,
) {
    val requester = remember { FocusRequester() }
    // Focus the field once shown; a failed focus request is ignored
    LaunchedEffect(requester) {
        runCatching { requester.requestFocus() }
    }
    // Line mode with fixed margins and a minimum height from EditTextPreferenceDefaults, and the
    // focus requester attached so the launched effect can focus it.
    TextField(
        value = text,
        onValueChange = onTextChange,
        modifier = Modifier
            .padding(horizontal = EditTextPreferenceDefaults.FieldHorizontalMargin)
            .padding(bottom = EditTextPreferenceDefaults.FieldBottomMargin)
            .fillMaxWidth()
            .focusRequester(requester),
        mode = TextFieldMode.Line,
        colors = textFieldColors,
        minHeight = EditTextPreferenceDefaults.FieldMinHeight,
        hint = hint,
        showClearButton = true,
        keyboardOptions = keyboardOptions,
        singleLine = true
    )
}
