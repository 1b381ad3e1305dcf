/*
 * Shows list, single-choice and multi-choice dialogs inside a platform Dialog window. Each public
 * dialog passes its arguments on to a shared content layout and adds two things: a top inset taken
 * from the window insets, and a popupHost lambda that wraps the layout's content in
 * WindowDialogHost. The host creates the Dialog only while the layout reports it visible. Dismiss
 * requests from the platform Dialog reach the caller through a remembered, always-current
 * callback.
 */
package io.github.dortalor.coui.kmp.window

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.captionBar
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.statusBars
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.window.Dialog
import io.github.dortalor.coui.kmp.layout.ChoiceDialogContentLayout
import io.github.dortalor.coui.kmp.layout.DialogButtonBarAction
import io.github.dortalor.coui.kmp.layout.DialogDefaults
import io.github.dortalor.coui.kmp.layout.ListDialogColors
import io.github.dortalor.coui.kmp.layout.ListDialogContentLayout
import io.github.dortalor.coui.kmp.layout.ListDialogDefaults
import io.github.dortalor.coui.kmp.layout.ListDialogItem
import io.github.dortalor.coui.kmp.layout.toggleMultiChoice
import io.github.dortalor.coui.kmp.utils.RemovePlatformDialogDefaultEffects
import io.github.dortalor.coui.kmp.utils.WindowNavigationEventScope
import io.github.dortalor.coui.kmp.utils.platformDialogProperties

/**
 * Plain list dialog with no check state; a tap on a row passes that row's index to onItemClick,
 * and any selection state is up to the caller.
 */
@Composable
fun WindowListDialog(
    show: Boolean,
    items: List<ListDialogItem>,
    onItemClick: (Int) -> Unit,
    modifier: Modifier = Modifier,
    backgroundModifier: Modifier = Modifier,
    title: String? = null,
    titleColor: Color = DialogDefaults.titleColor(),
    summary: String? = null,
    summaryColor: Color = DialogDefaults.summaryColor(),
    negative: DialogButtonBarAction? = null,
    positive: DialogButtonBarAction? = null,
    neutral: DialogButtonBarAction? = null,
    colors: ListDialogColors = ListDialogDefaults.listDialogColors(),
    backgroundColor: Color = DialogDefaults.backgroundColor(),
    enableWindowDim: Boolean = true,
    onDismissRequest: (() -> Unit)? = null,
    onDismissFinished: (() -> Unit)? = null,
    materialStroke: Boolean = false
) {
    // The popupHost lambda reads this state when a dismiss happens, not when the lambda is built,
    // so it calls the most recent onDismissRequest passed in. When that value is null, a platform
    // dismiss calls nothing.
    val currentOnDismissRequest by rememberUpdatedState(onDismissRequest)
    ListDialogContentLayout(
        show = show,
        items = items,
        onItemClick = onItemClick,
        modifier = modifier,
        backgroundModifier = backgroundModifier,
        title = title,
        titleColor = titleColor,
        summary = summary,
        summaryColor = summaryColor,
        negative = negative,
        positive = positive,
        neutral = neutral,
        colors = colors,
        backgroundColor = backgroundColor,
        enableWindowDim = enableWindowDim,
        onDismissRequest = onDismissRequest,
        onDismissFinished = onDismissFinished,
        topInset = windowDialogTopInset(),
        materialStroke = materialStroke,
        popupHost = { visible, content ->
            WindowDialogHost(visible, { currentOnDismissRequest?.invoke() }, content)
        },
    )
}

@Composable
fun WindowSingleChoiceDialog(
    show: Boolean,
    items: List<ListDialogItem>,
    selectedIndex: Int,
    onSelectedIndexChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    backgroundModifier: Modifier = Modifier,
    title: String? = null,
    titleColor: Color = DialogDefaults.titleColor(),
    summary: String? = null,
    summaryColor: Color = DialogDefaults.summaryColor(),
    negative: DialogButtonBarAction? = null,
    positive: DialogButtonBarAction? = null,
    neutral: DialogButtonBarAction? = null,
    colors: ListDialogColors = ListDialogDefaults.listDialogColors(),
    backgroundColor: Color = DialogDefaults.backgroundColor(),
    enableWindowDim: Boolean = true,
    onDismissRequest: (() -> Unit)? = null,
    onDismissFinished: (() -> Unit)? = null,
    materialStroke: Boolean = false
) {
    // Same dismiss wiring as the list dialog: the Dialog's dismiss callback calls whatever
    // onDismissRequest is current at that moment.
    val currentOnDismissRequest by rememberUpdatedState(onDismissRequest)
    // The check state is derived from selectedIndex. For example, selectedIndex 2 marks only item
    // 2, and -1 or an index past the end marks nothing. A tap only reports the index, so the mark
    // moves only once the caller passes the new selectedIndex back in.
    ChoiceDialogContentLayout(
        show = show,
        items = items,
        checked = { index -> index == selectedIndex },
        multiChoice = false,
        onItemClick = onSelectedIndexChange,
        modifier = modifier,
        backgroundModifier = backgroundModifier,
        title = title,
        titleColor = titleColor,
        summary = summary,
        summaryColor = summaryColor,
        negative = negative,
        positive = positive,
        neutral = neutral,
        colors = colors,
        backgroundColor = backgroundColor,
        enableWindowDim = enableWindowDim,
        onDismissRequest = onDismissRequest,
        onDismissFinished = onDismissFinished,
        topInset = windowDialogTopInset(),
        materialStroke = materialStroke,
        popupHost = { visible, content ->
            WindowDialogHost(visible, { currentOnDismissRequest?.invoke() }, content)
        },
    )
}

@Composable
fun WindowMultiChoiceDialog(
    show: Boolean,
    items: List<ListDialogItem>,
    checked: List<Boolean>,
    onCheckedChange: (Int, Boolean) -> Unit,
    modifier: Modifier = Modifier,
    backgroundModifier: Modifier = Modifier,
    title: String? = null,
    titleColor: Color = DialogDefaults.titleColor(),
    summary: String? = null,
    summaryColor: Color = DialogDefaults.summaryColor(),
    maxCheckedCount: Int = 0,
    onMaxCheckedReached: (() -> Unit)? = null,
    negative: DialogButtonBarAction? = null,
    positive: DialogButtonBarAction? = null,
    neutral: DialogButtonBarAction? = null,
    colors: ListDialogColors = ListDialogDefaults.listDialogColors(),
    backgroundColor: Color = DialogDefaults.backgroundColor(),
    enableWindowDim: Boolean = true,
    onDismissRequest: (() -> Unit)? = null,
    onDismissFinished: (() -> Unit)? = null,
    materialStroke: Boolean = false
) {
    // The onItemClick closure below reads these four states when a tap happens. Each toggle
    // therefore works on the newest checked list and callbacks, not on the ones captured at first
    // composition.
    val currentOnDismissRequest by rememberUpdatedState(onDismissRequest)
    val currentChecked by rememberUpdatedState(checked)
    val currentOnCheckedChange by rememberUpdatedState(onCheckedChange)
    val currentOnMaxCheckedReached by rememberUpdatedState(onMaxCheckedReached)
    // The checked lookup uses getOrElse, so a list shorter than items counts the missing indices
    // as unchecked. For example, 3 flags for 5 items leaves items 3 and 4 unchecked.
    // maxCheckedCount is captured directly and is not wrapped in updated state.
    ChoiceDialogContentLayout(
        show = show,
        items = items,
        checked = { index -> checked.getOrElse(index) { false } },
        multiChoice = true,
        onItemClick = { index ->
            toggleMultiChoice(
                checked = currentChecked,
                index = index,
                maxCheckedCount = maxCheckedCount,
                onCheckedChange = currentOnCheckedChange,
                onMaxCheckedReached = currentOnMaxCheckedReached,
            )
        },
        modifier = modifier,
        backgroundModifier = backgroundModifier,
        title = title,
        titleColor = titleColor,
        summary = summary,
        summaryColor = summaryColor,
        negative = negative,
        positive = positive,
        neutral = neutral,
        colors = colors,
        backgroundColor = backgroundColor,
        enableWindowDim = enableWindowDim,
        onDismissRequest = onDismissRequest,
        onDismissFinished = onDismissFinished,
        topInset = windowDialogTopInset(),
        materialStroke = materialStroke,
        popupHost = { visible, content ->
            WindowDialogHost(visible, { currentOnDismissRequest?.invoke() }, content)
        },
    )
}

/**
 * Bridges the content layout to a platform Dialog: the layout decides visibility, and this host
 * turns it into a real dialog window.
 */
@Composable
fun WindowDialogHost(
    visible: Boolean,
    onDismissRequest: () -> Unit,
    content: @Composable () -> Unit,
) {
    // When visible becomes false, the Dialog leaves composition. Its window closes and any state
    // remembered inside the content is dropped with it.
    if (visible) {
        // The Dialog's own back or outside dismiss calls onDismissRequest. Whether the dialog
        // actually hides is still up to the layout's visible flag.
        Dialog(onDismissRequest = onDismissRequest, properties = platformDialogProperties()) {
            // This runs inside the Dialog's content, before the caller's content, so it belongs to
            // the dialog's composition and not to the screen that opened it.
            RemovePlatformDialogDefaultEffects()
            // The content is composed inside this scope, so navigation events raised inside the
            // dialog window are handled within it.
            WindowNavigationEventScope {
                content()
            }
        }
    }
}

// Largest top inset among the status bar, caption bar and display cutout.
@Composable
fun windowDialogTopInset(): Dp {
    // Each value is the top padding of one inset type, read in the current composition. The
    // function recomposes when any of them changes.
    val statusBarTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val captionBarTop = WindowInsets.captionBar.asPaddingValues().calculateTopPadding()
    val displayCutoutTop = WindowInsets.displayCutout.asPaddingValues().calculateTopPadding()

    // The remember keys are the three inputs, so the maximum is worked out again only when one of
    // them changes. For example, status bar 24.dp, caption bar 0.dp and cutout 32.dp give 32.dp.
    return remember(statusBarTop, captionBarTop, displayCutoutTop) {
        maxOf(statusBarTop, captionBarTop, displayCutoutTop)
    }
}
