/*
 * Renders the body of a text-input dialog by passing the caller's parameters to
 * DialogContentLayout and supplying the input field as its custom content. The field type depends
 * on maxCount: a null value gives a single-line TextField, and any other value gives an InputView
 * with a character counter. Either field gets the same FocusRequester, which is asked for focus
 * once the content enters composition. The three optional actions are placed in a DialogButtonBar
 * in the trailing content slot.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import io.github.dortalor.coui.kmp.basic.InputView
import io.github.dortalor.coui.kmp.basic.TextField
import io.github.dortalor.coui.kmp.basic.TextFieldMode

/**
 * The text is fully controlled by the caller: the field shows value and reports each edit through
 * onValueChange, so the caller must store the new string and pass it back. The Chinese comments
 * mark summary as explanatory text and negative, positive and neutral as the cancel, confirm and
 * neutral buttons.
 */
@Composable
fun InputDialogContentLayout(
    show: Boolean,
    value: String,
    onValueChange: (String) -> Unit,
    popupHost: @Composable (Boolean, @Composable () -> Unit) -> Unit,
    modifier: Modifier = Modifier,
    backgroundModifier: Modifier = Modifier,
    title: String? = null,
    titleColor: Color = Color.Unspecified,
    summary: String? = null, //说明文字
    summaryColor: Color = Color.Unspecified,
    label: String = "",
    maxCount: Int? = null,
    showPasswordToggle: Boolean = false,
    keyboardOptions: androidx.compose.foundation.text.KeyboardOptions = androidx.compose.foundation.text.KeyboardOptions.Default,
    textFieldColors: io.github.dortalor.coui.kmp.basic.TextFieldColors = io.github.dortalor.coui.kmp.basic.TextFieldDefaults.textFieldColors(),
    negative: DialogButtonBarAction? = null, //取消按钮
    positive: DialogButtonBarAction? = null, //确认按钮
    neutral: DialogButtonBarAction? = null, //中立按钮

    backgroundColor: Color = Color.Unspecified,
    enableWindowDim: Boolean = true,

    onDismissRequest: (() -> Unit)? = null,
    onDismissFinished: (() -> Unit)? = null,
    topInset: Dp? = null,
    materialStroke: Boolean = false,
) {
    // Outside and inside margins are always taken from DialogDefaults here and cannot be changed
    // by the caller; every other dialog setting is passed through unchanged.
    DialogContentLayout(
        show = show,
        title = title,
        titleColor = titleColor,
        summary = summary,
        summaryColor = summaryColor,
        popupHost = popupHost,
        modifier = modifier,
        backgroundModifier = backgroundModifier,
        outsideMargin = DialogDefaults.outsideMargin,
        insideMargin = DialogDefaults.insideMargin,
        backgroundColor = backgroundColor,
        enableWindowDim = enableWindowDim,
        onDismissRequest = onDismissRequest,
        onDismissFinished = onDismissFinished,
        topInset = topInset,
        materialStroke = materialStroke,
        customContent = {
            val focusRequester = remember { FocusRequester() }
            // Focus the input as soon as the dialog content is shown
            LaunchedEffect(focusRequester) {
                // FocusRequester.requestFocus throws if the requester is not yet attached to a
                // focusable node. runCatching discards that failure, so the dialog still opens,
                // just without automatic focus. The effect is keyed on the remembered requester,
                // so it runs once each time this content enters composition.
                runCatching { focusRequester.requestFocus() }
            }
            if (maxCount == null) {
                // When maxCount is null, the field is a single-line Line-mode TextField with
                // padding above and below it.
                TextField(
                    value = value,
                    onValueChange = onValueChange,
                    mode = TextFieldMode.Line,
                    label = label,
                    singleLine = true,
                    showPasswordToggle = showPasswordToggle,
                    keyboardOptions = keyboardOptions,
                    maxLines = InputDialogDefaults.MaxLines,
                    colors = textFieldColors,
                    modifier = Modifier
                        .padding(horizontal = InputDialogDefaults.FieldMarginHorizontal)
                        .padding(vertical = InputDialogDefaults.EditMarginVertical)
                        .fillMaxWidth()
                        .focusRequester(focusRequester),
                )
            } else {
                // When maxCount is not null, for example 20, the counter is shown and checked
                // against 20. This field allows multiple lines and has only bottom padding, so its
                // spacing differs from the TextField branch.
                InputView(
                    value = value,
                    onValueChange = onValueChange,
                    label = label,
                    modifier = Modifier
                        .padding(horizontal = InputDialogDefaults.FieldMarginHorizontal)
                        .padding(bottom = InputDialogDefaults.InputMarginBottom)
                        .fillMaxWidth()
                        .focusRequester(focusRequester),
                    showCount = true,
                    maxCount = maxCount,
                    singleLine = false,
                    showPasswordToggle = showPasswordToggle,
                    keyboardOptions = keyboardOptions,
                    maxLines = InputDialogDefaults.MaxLines,
                    textFieldColors = textFieldColors,
                )
            }
        },
    ) {
        // The negative action goes at the start, the neutral action in the middle and the positive
        // action at the end; a null action is passed through as null.
        DialogButtonBar(
            startAction = negative,
            middleAction = neutral,
            endAction = positive,
        )
    }
}
