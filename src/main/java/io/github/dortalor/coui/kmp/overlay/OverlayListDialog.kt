/*
 * Shows list, single-choice and multi-choice dialogs inside an overlay host rather than a popup of
 * their own. Each variant forwards its styling, text, button and dismiss parameters unchanged to a
 * shared layout composable and passes a popupHost lambda that wraps the layout's content in
 * OverlayDialogHost with the caller's renderInRootScaffold. The choice variants turn their
 * selection input into a per-index predicate for the layout and send item clicks back to the
 * caller. None of them keeps a selection of its own, so the caller must feed updated selectedIndex
 * or checked values back in for the marks to change.
 */
package io.github.dortalor.coui.kmp.overlay

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import io.github.dortalor.coui.kmp.layout.ChoiceDialogContentLayout
import io.github.dortalor.coui.kmp.layout.DialogButtonBarAction
import io.github.dortalor.coui.kmp.layout.DialogDefaults
import io.github.dortalor.coui.kmp.layout.ListDialogColors
import io.github.dortalor.coui.kmp.layout.ListDialogContentLayout
import io.github.dortalor.coui.kmp.layout.ListDialogDefaults
import io.github.dortalor.coui.kmp.layout.ListDialogItem
import io.github.dortalor.coui.kmp.layout.toggleMultiChoice
import io.github.dortalor.coui.kmp.utils.COUIPopupUtils

/**
 * List dialog shown through [OverlayDialogHost].
 */
@Composable
public fun OverlayListDialog(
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
    renderInRootScaffold: Boolean = true,
    materialStroke: Boolean = false,
) {
    // Item clicks reach onItemClick as the clicked index. The popupHost lambda takes the
    // visibility flag and content that the layout gives it and hands both to OverlayDialogHost.
    ListDialogContentLayout(
        show = show,
        items = items,
        onItemClick = onItemClick,
        popupHost = { visible, content ->
            OverlayDialogHost(visible, renderInRootScaffold, content)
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
        materialStroke = materialStroke,
    )
}

/**
 * Single-choice dialog shown through [OverlayDialogHost].
 */
@Composable
public fun OverlaySingleChoiceDialog(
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
    renderInRootScaffold: Boolean = true,
    materialStroke: Boolean = false,
) {
    // The predicate is rebuilt only when selectedIndex changes, so the layout gets a new lambda
    // instance only then. With selectedIndex 2, only index 2 reports true. A value such as -1
    // matches no index, so no item shows as selected.
    val isSelected = remember(selectedIndex) { { i: Int -> i == selectedIndex } }

    // With multiChoice false, a click goes straight to onSelectedIndexChange with that index. The
    // caller decides whether to store it as the new selectedIndex.
    ChoiceDialogContentLayout(
        show = show,
        items = items,
        checked = isSelected,
        multiChoice = false,
        onItemClick = onSelectedIndexChange,
        popupHost = { visible, content ->
            OverlayDialogHost(visible, renderInRootScaffold, content)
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
        materialStroke = materialStroke,
    )
}

/**
 * Multi-choice dialog shown through [OverlayDialogHost].
 */
@Composable
public fun OverlayMultiChoiceDialog(
    show: Boolean,
    items: List<ListDialogItem>,
    checked: List<Boolean>,
    onCheckedChange: (index: Int, checked: Boolean) -> Unit,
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
    renderInRootScaffold: Boolean = true,
    materialStroke: Boolean = false,
) {
    // These wrappers let the onToggle lambda, which is remembered across every change except
    // maxCheckedCount, read the latest checked list and callbacks. Without them it would keep
    // using the values from the composition that created it.
    val currentChecked by rememberUpdatedState(checked)
    val currentOnCheckedChange by rememberUpdatedState(onCheckedChange)
    val currentOnMaxReached by rememberUpdatedState(onMaxCheckedReached)

    // The bounds check treats items past the end of checked as unchecked. For example, with three
    // items and checked = [true, false], index 2 reads false. The key is compared by equality, so
    // a new list with the same contents keeps the old predicate.
    val isChecked = remember(checked) {
        { i: Int -> if (i in checked.indices) checked[i] else false }
    }
    // maxCheckedCount is captured directly rather than through updated state, which is why it is
    // the remember key: changing the cap rebuilds the lambda. toggleMultiChoice receives the
    // current list, the clicked index and both callbacks, and its result is ignored.
    val onToggle = remember(maxCheckedCount) {
        { index: Int ->
            toggleMultiChoice(
                checked = currentChecked,
                index = index,
                maxCheckedCount = maxCheckedCount,
                onCheckedChange = currentOnCheckedChange,
                onMaxCheckedReached = currentOnMaxReached,
            )
        }
    }

    // multiChoice is true here, and every click goes through onToggle rather than straight to
    // onCheckedChange.
    ChoiceDialogContentLayout(
        show = show,
        items = items,
        checked = isChecked,
        multiChoice = true,
        onItemClick = onToggle,
        popupHost = { visible, content ->
            OverlayDialogHost(visible, renderInRootScaffold, content)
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
        materialStroke = materialStroke,
    )
}

/**
 * Hosts dialog content with no enter or exit transition and no window dim of its own. The caller's
 * enableWindowDim goes to the content layout instead.
 */
@Composable
public fun OverlayDialogHost(
    visible: Boolean,
    renderInRootScaffold: Boolean,
    content: @Composable () -> Unit,
) {
    // Remembering one state object means DialogLayout receives the same instance on every
    // recomposition and sees visibility changes as changes to its value. The state starts false
    // and takes on the caller's value in this same composition.
    val visibleState = remember { mutableStateOf(false) }

    // Mirror the incoming visibility into the state read by DialogLayout.
    visibleState.value = visible

    // Automatic large-screen handling is turned off as well, so this host applies no layout
    // adjustment of its own. The content is wrapped in a fresh lambda that simply invokes it.
    COUIPopupUtils.DialogLayout(
        visible = visibleState,
        enterTransition = EnterTransition.None,
        exitTransition = ExitTransition.None,
        enableWindowDim = false,
        enableAutoLargeScreen = false,
        renderInRootScaffold = renderInRootScaffold,
        content = { content() },
    )
}
