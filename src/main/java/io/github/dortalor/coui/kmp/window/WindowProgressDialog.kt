/*
 * Shows a progress dialog in a window. Layout, title, summary, progress colors and cancel action
 * go to ProgressDialogContentLayout, together with a popupHost lambda that wraps the content in
 * WindowDialogHost. The layout calls the host with a visibility flag. The host's dismiss request
 * goes through the remembered reference to onDismissRequest, while the plain callback is also
 * passed to the layout. When onDismissRequest is null, the host's dismiss call does nothing
 * because of the safe call.
 */
package io.github.dortalor.coui.kmp.window

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import io.github.dortalor.coui.kmp.basic.ProgressIndicatorColors
import io.github.dortalor.coui.kmp.layout.DialogButtonBarAction
import io.github.dortalor.coui.kmp.layout.DialogDefaults
import io.github.dortalor.coui.kmp.layout.ProgressDialogContentLayout
import io.github.dortalor.coui.kmp.layout.ProgressDialogDefaults

/**
 * Window 版进度对话框。
 *
 * 核心进度内容复用 [ProgressDialogContentLayout]，宿主使用 [WindowDialogHost]。
 */
@Composable
fun WindowProgressDialog(
    show: Boolean,
    progress: Float,
    modifier: Modifier = Modifier,
    backgroundModifier: Modifier = Modifier,
    title: String? = null,
    titleColor: Color = DialogDefaults.titleColor(),
    summary: String? = null,
    summaryColor: Color = DialogDefaults.summaryColor(),
    cancelAction: DialogButtonBarAction? = null,
    progressColors: ProgressIndicatorColors = ProgressDialogDefaults.progressColors(),
    backgroundColor: Color = DialogDefaults.backgroundColor(),
    enableWindowDim: Boolean = true,
    onDismissRequest: (() -> Unit)? = null,
    onDismissFinished: (() -> Unit)? = null,
    materialStroke: Boolean = false
) {
    // Keeps the host's dismiss callback pointing at the latest onDismissRequest
    val currentOnDismissRequest by rememberUpdatedState(onDismissRequest)
    // windowDialogTopInset() is read each time this function recomposes and is passed as topInset.
    // The host lambda reads currentOnDismissRequest only when it is called, so a host kept across
    // recompositions still reaches the newest callback.
    ProgressDialogContentLayout(
        show = show,
        progress = progress,
        popupHost = { visible, hostContent ->
            WindowDialogHost(visible, { currentOnDismissRequest?.invoke() }, hostContent)
        },
        modifier = modifier,
        backgroundModifier = backgroundModifier,
        title = title,
        titleColor = titleColor,
        summary = summary,
        summaryColor = summaryColor,
        cancelAction = cancelAction,
        progressColors = progressColors,
        backgroundColor = backgroundColor,
        enableWindowDim = enableWindowDim,
        onDismissRequest = onDismissRequest,
        onDismissFinished = onDismissFinished,
        topInset = windowDialogTopInset(),
        materialStroke = materialStroke
    )
}
