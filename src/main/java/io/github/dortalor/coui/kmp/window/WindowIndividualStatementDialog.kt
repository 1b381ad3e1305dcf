/*
 * Shows an individual statement (title, statement text, privacy items and confirm/exit actions) as
 * a bottom sheet inside a platform dialog window. The top insets are measured and the largest is
 * passed to BottomSheetContentLayout as the sheet's top inset. A popupHost lambda places the sheet
 * content in a Dialog only while the layout reports it visible. The dismiss callback is kept in
 * updated state, so the dialog window and the LocalDismissState given to the content both reach
 * the latest onDismissRequest.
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
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import io.github.dortalor.coui.kmp.layout.BottomSheetContentLayout
import io.github.dortalor.coui.kmp.layout.BottomSheetDefaults
import io.github.dortalor.coui.kmp.layout.IndividualStatementDialogContent
import io.github.dortalor.coui.kmp.layout.IndividualStatementDialogDefaults
import io.github.dortalor.coui.kmp.layout.StatementPrivacyItem
import io.github.dortalor.coui.kmp.theme.LocalDismissState
import io.github.dortalor.coui.kmp.utils.RemovePlatformDialogDefaultEffects
import io.github.dortalor.coui.kmp.utils.WindowNavigationEventScope
import io.github.dortalor.coui.kmp.utils.platformDialogProperties
import kotlin.comparisons.maxOf

/**
 * A null onDismissRequest sets allowDismiss to false and turns both dismiss lambdas below into
 * no-ops.
 */
@Composable
fun WindowIndividualStatementDialog(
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
    materialStroke: Boolean = false,
) {
    // Each inset is reduced to its top padding, so the sheet can clear whichever of status bar,
    // caption bar or display cutout reaches lowest.
    val statusBars = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val captionBar = WindowInsets.captionBar.asPaddingValues().calculateTopPadding()
    val displayCutout = WindowInsets.displayCutout.asPaddingValues().calculateTopPadding()
    // Recomputed only when one of the three values changes; for example, status bar 24.dp, caption
    // bar 0.dp and cutout 32.dp give 32.dp.
    val finalTopPadding = remember(statusBars, captionBar, displayCutout) {
        maxOf(statusBars, captionBar, displayCutout)
    }
    // The lambdas below read this state when they run, so they call the current onDismissRequest
    // rather than the one from the first composition.
    val currentOnDismiss = rememberUpdatedState(onDismissRequest)

    // The same show flag also goes to the content, and allowDismiss is derived from whether
    // onDismissRequest was given.
    BottomSheetContentLayout(
        show = show,
        backgroundColor = backgroundColor,
        cornerRadius = BottomSheetDefaults.cornerRadius,
        sheetMaxWidth = BottomSheetDefaults.maxWidth,
        outsideMargin = BottomSheetDefaults.outsideMargin,
        insideMargin = DpSize(0.dp, 0.dp),
        dragHandleColor = BottomSheetDefaults.dragHandleColor,
        popupHost = { visible: Boolean, hostContent: @Composable () -> Unit ->
            // The sheet is hosted in a platform dialog window only while visible
            if (visible) {
                // The window's own dismiss request forwards to the current callback; with a null
                // callback the request is ignored.
                Dialog(
                    onDismissRequest = { currentOnDismiss.value?.invoke() },
                    properties = platformDialogProperties()
                ) {
                    // Runs inside the dialog content before the sheet is composed.
                    RemovePlatformDialogDefaultEffects()
                    WindowNavigationEventScope {
                        hostContent()
                    }
                }
            }
        },
        modifier = modifier,
        backgroundModifier = backgroundModifier,
        enableWindowDim = enableWindowDim,
        onDismissRequest = onDismissRequest,
        onDismissFinished = onDismissFinished,
        allowDismiss = onDismissRequest != null,
        topInset = finalTopPadding,
        materialStroke = materialStroke
    ) {
        // Content that reads LocalDismissState requests dismissal through the same current
        // callback as the dialog window.
        CompositionLocalProvider(LocalDismissState provides { currentOnDismiss.value?.invoke() }) {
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
}
