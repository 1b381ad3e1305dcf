/*
 * Shows a loading dialog as an overlay by letting LoadingDialogContentLayout build the spinner,
 * text, title, cancel action and dimming. This file supplies only the window host. The layout
 * hands a visibility flag and its content to the dialogContent lambda, which feeds both into
 * COUIPopupUtils.DialogLayout.
 */
package io.github.dortalor.coui.kmp.overlay

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import io.github.dortalor.coui.kmp.layout.DialogButtonBarAction
import io.github.dortalor.coui.kmp.layout.DialogDefaults
import io.github.dortalor.coui.kmp.layout.LoadingDialogDefaults
import io.github.dortalor.coui.kmp.layout.LoadingDialogContentLayout
import io.github.dortalor.coui.kmp.utils.COUIPopupUtils

/**
 * Every styling and callback parameter is forwarded unchanged. Only renderInRootScaffold is used
 * here, by the DialogLayout host, so it is the one argument LoadingDialogContentLayout never
 * receives.
 */
@Composable
public fun OverlayLoadingDialog(
    show: Boolean,
    modifier: Modifier = Modifier,
    backgroundModifier: Modifier = Modifier,
    text: String? = null,
    textColor: Color = LoadingDialogDefaults.textColor(),
    spinnerColor: Color = LoadingDialogDefaults.spinnerColor(),
    backgroundColor: Color = DialogDefaults.backgroundColor(),
    enableWindowDim: Boolean = true,
    onDismissRequest: (() -> Unit)? = null,
    onDismissFinished: (() -> Unit)? = null,
    renderInRootScaffold: Boolean = true,
    materialStroke: Boolean = false,
    title: String? = null,
    titleColor: Color = DialogDefaults.titleColor(),
    cancelAction: DialogButtonBarAction? = null
) {
    // showState is remembered so DialogLayout gets the same State object across recompositions. It
    // is reassigned on each composition so its value follows the visible flag from
    // LoadingDialogContentLayout. Both transitions are None, so this host adds no enter or exit
    // animation of its own.
    LoadingDialogContentLayout(
        show = show,
        dialogContent = { visible, content ->
            val showState = remember { mutableStateOf(false) }
            showState.value = visible
            COUIPopupUtils.DialogLayout(
                showState,
                EnterTransition.None,
                ExitTransition.None,
                false,
                false,
                renderInRootScaffold = renderInRootScaffold
            ) {
                // content is the dialog body built by LoadingDialogContentLayout, placed unchanged
                // inside the host.
                content()
            }
        },
        modifier = modifier,
        backgroundModifier = backgroundModifier,
        text = text,
        textColor = textColor,
        spinnerColor = spinnerColor,
        backgroundColor = backgroundColor,
        enableWindowDim = enableWindowDim,
        onDismissRequest = onDismissRequest,
        onDismissFinished = onDismissFinished,
        materialStroke = materialStroke,
        title = title,
        titleColor = titleColor,
        cancelAction = cancelAction
    )
}
