/*
 * Builds the body of a progress dialog. Title, summary, colors, dismissal callbacks and the popup
 * host are passed straight through to DialogContentLayout. This layout adds two things: a centered
 * linear progress bar as custom content, and a button bar whose start slot holds the optional
 * cancel action. Bar size and vertical padding come from ProgressDialogDefaults.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import io.github.dortalor.coui.kmp.basic.LinearProgressIndicator
import io.github.dortalor.coui.kmp.basic.ProgressIndicatorColors
import kotlin.ranges.coerceIn

/**
 * popupHost is handed to DialogContentLayout unchanged; it receives a dim flag and the dialog
 * content to place.
 */
@Composable
internal fun ProgressDialogContentLayout(
    show: Boolean,
    progress: Float,
    popupHost: @Composable (
        enableWindowDim: Boolean,
        content: @Composable () -> Unit
    ) -> Unit,
    modifier: Modifier = Modifier,
    backgroundModifier: Modifier = Modifier,
    title: String? = null,
    titleColor: Color = Color.Unspecified,
    summary: String? = null,
    summaryColor: Color = Color.Unspecified,
    cancelAction: DialogButtonBarAction? = null,
    progressColors: ProgressIndicatorColors = ProgressDialogDefaults.progressColors(),
    backgroundColor: Color = Color.Unspecified,
    enableWindowDim: Boolean = true,
    onDismissRequest: (() -> Unit)? = null,
    onDismissFinished: (() -> Unit)? = null,
    topInset: Dp? = null,
    materialStroke: Boolean = false
) {
    // outsideMargin and insideMargin are not exposed as parameters, so every dialog built here
    // uses the DialogDefaults spacing.
    DialogContentLayout(
        show = show,
        popupHost = popupHost,
        modifier = modifier,
        backgroundModifier = backgroundModifier,
        title = title,
        titleColor = titleColor,
        summary = summary,
        summaryColor = summaryColor,
        backgroundColor = backgroundColor,
        outsideMargin = DialogDefaults.outsideMargin,
        insideMargin = DialogDefaults.insideMargin,
        enableWindowDim = enableWindowDim,
        onDismissRequest = onDismissRequest,
        onDismissFinished = onDismissFinished,
        topInset = topInset,
        materialStroke = materialStroke,
        customContent = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = ProgressDialogDefaults.PaddingTop,
                        bottom = ProgressDialogDefaults.PaddingBottom
                    ),
                contentAlignment = Alignment.Center
            ) {
                // progress is clamped to 0..1 before drawing, so 1.3f shows a full bar and -0.2f
                // an empty one. The caller's value itself is not changed.
                LinearProgressIndicator(
                    progress = progress.coerceIn(0f, 1f),
                    colors = progressColors,
                    modifier = Modifier.width(ProgressDialogDefaults.ProgressWidth),
                    height = ProgressDialogDefaults.ProgressHeight
                )
            }
        },
        content = {
            DialogButtonBar(startAction = cancelAction)
        }
    )
}
