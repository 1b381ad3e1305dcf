/*
 * Shows an overflow menu of dropdown items in a window popup. WindowListPopup handles showing the
 * popup and dismissing it, and NavigationPopupMenuContent fills it. The same onDismissRequest goes
 * to both, and styling defaults come from the navigation menu defaults.
 */
package io.github.dortalor.coui.kmp.window

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import io.github.dortalor.coui.kmp.basic.DropdownColors
import io.github.dortalor.coui.kmp.basic.DropdownDefaults
import io.github.dortalor.coui.kmp.basic.DropdownItem
import io.github.dortalor.coui.kmp.basic.PopupPositionProvider
import io.github.dortalor.coui.kmp.layout.NavigationPopupMenuContent
import io.github.dortalor.coui.kmp.layout.NavigationPopupMenuDefaults

/**
 * Window 版导航栏溢出菜单。
 *
 * 与 [WindowListPopup] 显示层保持一致，但样式默认使用 [NavigationPopupMenuDefaults]。
 */
@Composable
fun WindowNavigationPopupMenu(
    show: Boolean,
    items: List<DropdownItem>,
    onDismissRequest: () -> Unit,
    popupModifier: Modifier = Modifier,
    onDismissFinished: (() -> Unit)? = null,
    dropdownColors: DropdownColors = DropdownDefaults.dropdownColors(),
    minWidth: Dp = NavigationPopupMenuDefaults.MinWidth,
    maxHeight: Dp = NavigationPopupMenuDefaults.MaxHeight,
    materialBlur: Boolean = true
) {
    // The position comes from the navigation menu's provider with end alignment. Min width and max
    // height are passed through, and by default they take the navigation menu sizes.
    WindowListPopup(
        show = show,
        popupModifier = popupModifier,
        popupPositionProvider = NavigationPopupMenuDefaults.PositionProvider,
        alignment = PopupPositionProvider.Align.End,
        onDismissRequest = onDismissRequest,
        onDismissFinished = onDismissFinished,
        maxHeight = maxHeight,
        minWidth = minWidth,
        materialBlur = materialBlur
    ) {
        // The item content gets onDismissRequest too, so it can ask to close the menu through the
        // same callback the popup uses.
        NavigationPopupMenuContent(
            items = items,
            dropdownColors = dropdownColors,
            onDismissRequest = onDismissRequest
        )
    }
}
