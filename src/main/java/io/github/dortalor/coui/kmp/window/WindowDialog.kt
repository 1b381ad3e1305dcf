/*
 * Shows a dialog in its own window by passing the shared dialog layout its default colours and
 * margins, the window's top inset, and a popup host that wraps the layout's content in
 * WindowDialogHost. The body goes in as the layout's custom content and the buttons as its
 * content, so the buttons sit below the body.
 */
package io.github.dortalor.coui.kmp.window

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import io.github.dortalor.coui.kmp.layout.DialogContentLayout
import io.github.dortalor.coui.kmp.layout.DialogDefaults

/**
 * Window 版对话框：[content] 为对话框主体，[buttons] 在其下方，宿主使用 [WindowDialogHost]。
 */
@Composable
fun WindowDialog(
    show: Boolean,
    modifier: Modifier = Modifier,
    title: String? = null,
    onDismissRequest: (() -> Unit)? = null,
    onDismissFinished: (() -> Unit)? = null,
    content: @Composable () -> Unit,
    buttons: @Composable () -> Unit,
) {
    // The host reads the latest callback when it fires; a null one makes dismissal do nothing.
    val currentOnDismissRequest by rememberUpdatedState(onDismissRequest)
    // The host gets the latest callback through the remembered state, while the layout gets the
    // callback as it was passed in this composition.
    DialogContentLayout(
        show = show,
        titleColor = DialogDefaults.titleColor(),
        summaryColor = DialogDefaults.summaryColor(),
        backgroundColor = DialogDefaults.backgroundColor(),
        outsideMargin = DialogDefaults.outsideMargin,
        insideMargin = DialogDefaults.insideMargin,
        popupHost = { visible, hostContent ->
            WindowDialogHost(visible, { currentOnDismissRequest?.invoke() }, hostContent)
        },
        modifier = modifier,
        title = title,
        onDismissRequest = onDismissRequest,
        onDismissFinished = onDismissFinished,
        topInset = windowDialogTopInset(),
        customContent = content,
        content = buttons,
    )
}
