/*
 * Shows a user-statement dialog as a bottom sheet inside a platform Dialog window.
 * BottomSheetContentLayout drives the sheet and calls popupHost with a visibility flag, and the
 * Dialog is composed only while that flag is true. The top inset is the largest of three system
 * insets. Dismissal from the Dialog window and from LocalDismissState both go through one
 * remembered reference to the latest onDismissRequest.
 */
package io.github.dortalor.coui.kmp.window

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.captionBar
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.statusBars
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import io.github.dortalor.coui.kmp.layout.BottomSheetContentLayout
import io.github.dortalor.coui.kmp.layout.BottomSheetDefaults
import io.github.dortalor.coui.kmp.layout.UserStatementDialogContent
import io.github.dortalor.coui.kmp.layout.UserStatementDialogDefaults
import io.github.dortalor.coui.kmp.layout.UserStatementListItem
import io.github.dortalor.coui.kmp.theme.LocalDismissState
import io.github.dortalor.coui.kmp.utils.RemovePlatformDialogDefaultEffects
import io.github.dortalor.coui.kmp.utils.WindowNavigationEventScope
import io.github.dortalor.coui.kmp.utils.platformDialogProperties

/**
 * Passing a null onDismissRequest turns dismissal off entirely, because allowDismiss becomes
 * false. The sheet has no drag handle, cannot be dragged, uses no nested scroll and has zero
 * inside margin.
 */
@Composable
fun WindowUserStatementDialog(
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
    materialStroke: Boolean = false,
    customContent: (@Composable () -> Unit)? = null,
) {
    // Top safe area: the largest of status bar, caption bar and display cutout insets
    val statusBarTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val captionBarTop = WindowInsets.captionBar.asPaddingValues().calculateTopPadding()
    val cutoutTop = WindowInsets.displayCutout.asPaddingValues().calculateTopPadding()
    // Recomputed only when one of the three insets changes. For example, status 24dp, caption 0dp
    // and cutout 32dp give a top inset of 32dp.
    val safeTopPadding = remember(statusBarTop, captionBarTop, cutoutTop) {
        maxOf(statusBarTop, captionBarTop, cutoutTop)
    }
    // Holding the latest callback here lets the long-lived lambdas below call the current
    // onDismissRequest without being rebuilt when the caller passes a new one.
    val updatedOnDismiss = rememberUpdatedState(onDismissRequest)
    // The raw nullable onDismissRequest is forwarded as well, so the layout and the Dialog see the
    // same callback.
    BottomSheetContentLayout(
        show = show,
        backgroundColor = backgroundColor,
        insideMargin = DpSize(0.dp, 0.dp),
        outsideMargin = BottomSheetDefaults.outsideMargin,
        sheetMaxWidth = BottomSheetDefaults.maxWidth,
        dragHandleColor = BottomSheetDefaults.dragHandleColor,
        modifier = modifier,
        backgroundModifier = backgroundModifier,
        enableWindowDim = enableWindowDim,
        onDismissRequest = onDismissRequest,
        onDismissFinished = onDismissFinished,
        allowDismiss = onDismissRequest != null,
        cornerRadius = BottomSheetDefaults.cornerRadius,
        topInset = safeTopPadding,
        showDragHandle = false,
        draggable = false,
        enableNestedScroll = false,
        materialStroke = materialStroke,
        popupHost = { visible, sheetContent ->
            if (visible) {
                // A back press or outside tap in this window calls the latest onDismissRequest. If
                // it is null, the call does nothing and the dialog stays open.
                Dialog(
                    onDismissRequest = { updatedOnDismiss.value?.invoke() },
                    properties = platformDialogProperties()
                ) {
                    // Runs inside the Dialog's own content, before the sheet is composed.
                    RemovePlatformDialogDefaultEffects()
                    // sheetContent is the sheet that the layout builds around the content lambda
                    // below.
                    WindowNavigationEventScope {
                        sheetContent()
                    }
                }
            }
        },
        content = {
            CompositionLocalProvider(
                LocalDismissState provides { updatedOnDismiss.value?.invoke() } // 注入这个 lambda
            ) {
                // onConfirm and onExit go straight to the caller and do not trigger dismissal.
                // Showing or hiding the dialog depends only on the show parameter.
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
        }
    )
}
