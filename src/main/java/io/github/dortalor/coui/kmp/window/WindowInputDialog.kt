/*
 * Shows a text-input dialog in a window-level popup by delegating everything to
 * InputDialogContentLayout and passing all text, colour, button and dismiss settings through
 * unchanged. The only pieces added here are a popup host that renders the dialog through
 * WindowDialogHost, and a top inset taken from windowDialogTopInset().
 */
package io.github.dortalor.coui.kmp.window

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import io.github.dortalor.coui.kmp.basic.TextFieldColors
import io.github.dortalor.coui.kmp.basic.TextFieldDefaults
import io.github.dortalor.coui.kmp.layout.DialogButtonBarAction
import io.github.dortalor.coui.kmp.layout.DialogDefaults
import io.github.dortalor.coui.kmp.layout.InputDialogContentLayout

/**
 * COUI 窗口输入弹窗。
 */
@Composable
public fun WindowInputDialog(
    show: Boolean,
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    backgroundModifier: Modifier = Modifier,
    title: String? = null,
    titleColor: Color = DialogDefaults.titleColor(),
    summary: String? = null,
    summaryColor: Color = DialogDefaults.summaryColor(),
    label: String = "",
    maxCount: Int? = null,
    showPasswordToggle: Boolean = false,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    textFieldColors: TextFieldColors = TextFieldDefaults.textFieldColors(),
    negative: DialogButtonBarAction? = null,
    positive: DialogButtonBarAction? = null,
    neutral: DialogButtonBarAction? = null,
    backgroundColor: Color = DialogDefaults.backgroundColor(),
    enableWindowDim: Boolean = true,
    onDismissRequest: (() -> Unit)? = null,
    onDismissFinished: (() -> Unit)? = null,
    materialStroke: Boolean = false,
) {
    // The State object is the same across recompositions while its value is refreshed to the
    // newest onDismissRequest, so it can key the remember below without creating a new callback
    // each time the caller passes a new lambda.
    val latestOnDismissRequest = rememberUpdatedState(onDismissRequest)
    // The layout gets the raw nullable onDismissRequest, while WindowDialogHost gets the non-null
    // wrapper built inside popupHost.
    InputDialogContentLayout(
        show = show,
        value = value,
        onValueChange = onValueChange,
        popupHost = { dialogShow, content ->
            // Stable callback that always forwards to the latest onDismissRequest
            val resolvedOnDismissRequest = remember(latestOnDismissRequest) {
                {
                    // When the current onDismissRequest is null, the safe call makes this a no-op
                    // rather than failing.
                    latestOnDismissRequest.value?.invoke()
                    // The safe call yields Unit?, so this trailing Unit pins the lambda's type to
                    // () -> Unit for WindowDialogHost.
                    Unit
                }
            }
            WindowDialogHost(
                visible = dialogShow,
                onDismissRequest = resolvedOnDismissRequest,
                content = content,
            )
        },
        modifier = modifier,
        backgroundModifier = backgroundModifier,
        title = title,
        titleColor = titleColor,
        summary = summary,
        summaryColor = summaryColor,
        label = label,
        maxCount = maxCount,
        showPasswordToggle = showPasswordToggle,
        keyboardOptions = keyboardOptions,
        textFieldColors = textFieldColors,
        negative = negative,
        positive = positive,
        neutral = neutral,
        backgroundColor = backgroundColor,
        enableWindowDim = enableWindowDim,
        onDismissRequest = onDismissRequest,
        onDismissFinished = onDismissFinished,
        topInset = windowDialogTopInset(),
        materialStroke = materialStroke,
    )
}
