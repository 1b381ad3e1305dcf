/*
 * Shows a user statement dialog as a bottom sheet. The body is UserStatementDialogContent, fed
 * straight from the caller's parameters. BottomSheetContentLayout receives the show flag,
 * callbacks and fixed sizing from BottomSheetDefaults, and calls headerFactory as its popup host.
 * headerFactory copies the Boolean it receives into remembered state on every recomposition. It
 * then passes that state to COUIPopupUtils.DialogLayout, which has no enter or exit transition, so
 * the host layer appears and disappears at once while the sheet does its own animating.
 */
package io.github.dortalor.coui.kmp.overlay

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.AnnotatedString

import io.github.dortalor.coui.kmp.layout.BottomSheetContentLayout
import io.github.dortalor.coui.kmp.layout.BottomSheetDefaults
import io.github.dortalor.coui.kmp.layout.UserStatementDialogContent
import io.github.dortalor.coui.kmp.layout.UserStatementDialogDefaults
import io.github.dortalor.coui.kmp.layout.UserStatementListItem
import io.github.dortalor.coui.kmp.utils.COUIPopupUtils

/**
 * Callers can set only the background color, window dim, stroke, modifiers and dismiss callbacks
 * for the sheet. Corner radius, max width, margins and drag handle color always come from
 * BottomSheetDefaults. The enableWindowDim flag reaches only the sheet layout, because the host
 * DialogLayout is always built with dim and auto large screen turned off.
 */
@Composable
public fun OverlayUserStatementDialog(
    show: Boolean,
    onConfirm: () -> Unit,
    onExit: () -> Unit,
    modifier: Modifier = Modifier,
    backgroundModifier: Modifier = Modifier,
    logo: Painter? = null,
    title: String? = null,
    appName: String? = null,
    appMessage: String? = null,
    listItems: List<UserStatementListItem> = emptyList(),
    onListItemClick: ((Int) -> Unit)? = null,
    statement: AnnotatedString? = null,
    protocolText: AnnotatedString? = null,
    confirmText: String = UserStatementDialogDefaults.confirmText,
    exitText: String = UserStatementDialogDefaults.exitText,
    backgroundColor: Color = BottomSheetDefaults.backgroundColor,
    enableWindowDim: Boolean = true,
    onDismissRequest: (() -> Unit)? = null,
    onDismissFinished: (() -> Unit)? = null,
    renderInRootScaffold: Boolean = true,
    materialStroke: Boolean = false,
    customContent: (@Composable () -> Unit)? = null
) {
    // Hosts the sheet inside a dialog layer that follows the sheet's visibility
    val headerFactory: @Composable (Boolean, @Composable () -> Unit) -> Unit = { visible, content ->
        val isVisibleState = remember { mutableStateOf(false) }
        isVisibleState.value = visible

        COUIPopupUtils.DialogLayout(
            visible = isVisibleState,
            enterTransition = EnterTransition.None,
            exitTransition = ExitTransition.None,
            enableWindowDim = false,
            enableAutoLargeScreen = false,
            renderInRootScaffold = renderInRootScaffold,
            content = { content() }
        )
    }

    // Forwards every content parameter unchanged, including onConfirm and onExit. Sheet styling
    // parameters such as backgroundColor, the modifiers and materialStroke are not passed here but
    // to BottomSheetContentLayout. When customContent is null, UserStatementDialogContent receives
    // null and decides what to show.
    val innerContent: @Composable () -> Unit = {
        UserStatementDialogContent(
            onConfirm = onConfirm,
            onExit = onExit,
            logo = logo,
            title = title,
            appName = appName,
            appMessage = appMessage,
            listItems = listItems,
            onListItemClick = onListItemClick,
            statement = statement,
            protocolText = protocolText,
            confirmText = confirmText,
            exitText = exitText,
            customContent = customContent
        )
    }

    // The dialog layer from headerFactory takes the caller's renderInRootScaffold. The drag handle
    // is hidden. Back press dismisses only when onDismissRequest is non-null.
    BottomSheetContentLayout(
        show = show,
        backgroundColor = backgroundColor,
        cornerRadius = BottomSheetDefaults.cornerRadius,
        sheetMaxWidth = BottomSheetDefaults.maxWidth,
        outsideMargin = BottomSheetDefaults.outsideMargin,
        insideMargin = BottomSheetDefaults.insideMargin,
        dragHandleColor = BottomSheetDefaults.dragHandleColor,
        enableWindowDim = enableWindowDim,
        onDismissRequest = onDismissRequest,
        onDismissFinished = onDismissFinished,
        materialStroke = materialStroke,
        showDragHandle = false,
        allowDismiss = onDismissRequest != null,
        modifier = modifier,
        backgroundModifier = backgroundModifier,
        popupHost = headerFactory,
        content = innerContent
    )
}
