/*
 * Builds the loading dialog by handing DialogContentLayout a fixed set of options: centred
 * placement, the standard dialog margins and the loading card's corner radius. Show, dim,
 * dismissal callbacks, title and inset are passed through unchanged. The spinner and optional text
 * go into the custom content slot, and the cancel button, when there is one, goes into the content
 * slot below it.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.basic.RotatingProgressIndicator
import io.github.dortalor.coui.kmp.basic.Text
import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * Loading dialog built on DialogContentLayout: a centred card with a spinning ring and an optional
 * [text] below it. With a [cancelAction] the card is wider and shows it as its only button.
 */
@Composable
internal fun LoadingDialogContentLayout(
    show: Boolean,
    dialogContent: @Composable (
        visible: Boolean,
        content: @Composable () -> Unit
    ) -> Unit,
    modifier: Modifier = Modifier,
    backgroundModifier: Modifier = Modifier,
    text: String? = null,
    textColor: Color = Color.Unspecified,
    spinnerColor: Color = Color.Unspecified,
    backgroundColor: Color = Color.Unspecified,
    enableWindowDim: Boolean = true,
    onDismissRequest: (() -> Unit)? = null,
    onDismissFinished: (() -> Unit)? = null,
    topInset: Dp? = null,
    materialStroke: Boolean = false,
    title: String? = null,
    titleColor: Color = Color.Unspecified,
    cancelAction: DialogButtonBarAction? = null
) {
    // textColor is passed both as the summary color here and as the color of the text below.
    DialogContentLayout(
        show = show,
        popupHost = dialogContent,
        modifier = modifier,
        backgroundModifier = backgroundModifier,
        title = title,
        titleColor = titleColor,
        summaryColor = textColor,
        backgroundColor = backgroundColor,
        outsideMargin = DialogDefaults.outsideMargin,
        insideMargin = DialogDefaults.insideMargin,
        enableWindowDim = enableWindowDim,
        onDismissRequest = onDismissRequest,
        onDismissFinished = onDismissFinished,
        forceCentered = true,
        maxWidth = if (cancelAction != null) {
            // Whether a cancel action is given decides the card width: the cancelable width with
            // one, the plain card width without.
            LoadingDialogDefaults.CancelableCardWidth
        } else {
            LoadingDialogDefaults.CardWidth
        },
        cornerRadius = LoadingDialogDefaults.CornerRadius,
        topInset = topInset,
        materialStroke = materialStroke,
        customContent = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The spinner size, ring diameter and stroke come from LoadingDialogDefaults, and
                // spinnerColor is passed as given, Unspecified included.
                RotatingProgressIndicator(
                    color = spinnerColor,
                    size = LoadingDialogDefaults.SpinnerSize,
                    ringDiameter = LoadingDialogDefaults.SpinnerRingDiameter,
                    strokeWidth = LoadingDialogDefaults.SpinnerStrokeWidth
                )
                // A null text leaves the column with only the spinner, so spacedBy adds no gap
                // below it.
                if (text != null) {
                    Text(
                        text = text,
                        color = textColor,
                        textAlign = TextAlign.Center,
                        style = COUITheme.textStyles.bodyM
                    )
                }
            }
        },
        content = {
            if (cancelAction != null) {
                // Only the start slot is filled, so this single button takes the whole row through
                // its weight.
                DialogButtonBar(startAction = cancelAction)
            }
        }
    )
}
