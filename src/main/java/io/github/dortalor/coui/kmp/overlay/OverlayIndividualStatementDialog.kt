/*
 * Wraps the individual statement dialog content in a bottom sheet shown as an overlay popup. The
 * caller's show flag drives both the sheet and the content inside it. The sheet is hosted through
 * COUIPopupUtils.DialogLayout, and renderInRootScaffold decides whether it renders in the root
 * scaffold. Its corner radius, maximum width and margins come from BottomSheetDefaults. The user's
 * choice goes back to the caller through onConfirm, which receives the privacy items, or through
 * onExit.
 */
package io.github.dortalor.coui.kmp.overlay

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import io.github.dortalor.coui.kmp.layout.BottomSheetContentLayout
import io.github.dortalor.coui.kmp.layout.BottomSheetDefaults
import io.github.dortalor.coui.kmp.layout.IndividualStatementDialogContent
import io.github.dortalor.coui.kmp.layout.IndividualStatementDialogDefaults
import io.github.dortalor.coui.kmp.layout.StatementPrivacyItem
import io.github.dortalor.coui.kmp.utils.COUIPopupUtils

/**
 * A bottom-sheet styled individual statement dialog shown in an overlay.
 */
@Composable
fun OverlayIndividualStatementDialog(
    show: Boolean,
    onConfirm: (List<StatementPrivacyItem>) -> Unit,
    onExit: () -> Unit,
    modifier: Modifier = Modifier,
    backgroundModifier: Modifier = Modifier,
    title: String? = null,
    statement: AnnotatedString? = null,
    privacyItems: List<StatementPrivacyItem> = emptyList(),
    confirmText: String = IndividualStatementDialogDefaults.confirmText,
    exitText: String = IndividualStatementDialogDefaults.exitText,
    backgroundColor: Color = BottomSheetDefaults.backgroundColor,
    enableWindowDim: Boolean = true,
    onDismissRequest: (() -> Unit)? = null,
    onDismissFinished: (() -> Unit)? = null,
    renderInRootScaffold: Boolean = true,
    materialStroke: Boolean = false
) {
    // Dragging is enabled only when a dismiss handler is supplied, so a sheet without
    // onDismissRequest cannot be dragged away.
    val draggable = onDismissRequest != null

    // The drag handle is hidden, so no handle area takes up space above the statement content.
    BottomSheetContentLayout(
        show = show,
        backgroundColor = backgroundColor,
        cornerRadius = BottomSheetDefaults.cornerRadius,
        sheetMaxWidth = BottomSheetDefaults.maxWidth,
        outsideMargin = BottomSheetDefaults.outsideMargin,
        insideMargin = BottomSheetDefaults.insideMargin,
        dragHandleColor = BottomSheetDefaults.dragHandleColor,
        popupHost = { visible, hostContent ->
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
                // The remembered state keeps one object across recompositions and is set from
                // visible on every pass, so DialogLayout observes the sheet's visibility changes.
                // DialogLayout is passed EnterTransition.None and ExitTransition.None rather than
                // transitions of its own.
                hostContent()
            }
        },
        modifier = modifier,
        backgroundModifier = backgroundModifier,
        enableWindowDim = enableWindowDim,
        draggable = draggable,
        onDismissRequest = onDismissRequest,
        onDismissFinished = onDismissFinished,
        allowDismiss = false,
        showDragHandle = false,
        materialStroke = materialStroke
    ) {
        // The content gets the same show flag as the sheet, and its confirm and exit actions go
        // straight to the caller's callbacks. This composable never changes show itself, so the
        // caller must set show to false to close the dialog after either action.
        IndividualStatementDialogContent(
            show = show,
            onConfirm = onConfirm,
            onExit = onExit,
            title = title,
            statement = statement,
            privacyItems = privacyItems,
            confirmText = confirmText,
            exitText = exitText
        )
    }
}
