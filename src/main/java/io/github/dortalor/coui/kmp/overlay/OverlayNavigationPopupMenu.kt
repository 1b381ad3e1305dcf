/*
 * Shows a navigation popup menu as an overlay by wrapping OverlayListPopup and filling it with
 * NavigationPopupMenuContent for the given items. This wrapper fixes position and alignment. The
 * caller supplies visibility, size limits, colors, blur and the dismissal callbacks.
 */
package io.github.dortalor.coui.kmp.overlay

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import io.github.dortalor.coui.kmp.basic.DropdownColors
import io.github.dortalor.coui.kmp.basic.DropdownDefaults
import io.github.dortalor.coui.kmp.basic.DropdownItem
import io.github.dortalor.coui.kmp.basic.PopupPositionProvider
import io.github.dortalor.coui.kmp.layout.NavigationPopupMenuDefaults
import io.github.dortalor.coui.kmp.layout.NavigationPopupMenuContent

/**
 * Unlike onDismissFinished, onDismissRequest is required, because both the popup and the menu
 * content receive it.
 */
@Composable
public fun OverlayNavigationPopupMenu(
    show: Boolean,
    items: List<DropdownItem>,
    onDismissRequest: () -> Unit,
    popupModifier: Modifier = Modifier,
    onDismissFinished: (() -> Unit)? = null,
    dropdownColors: DropdownColors = DropdownDefaults.dropdownColors(),
    minWidth: Dp = NavigationPopupMenuDefaults.MinWidth,
    maxHeight: Dp = NavigationPopupMenuDefaults.MaxHeight,
    renderInRootScaffold: Boolean = true,
    materialBlur: Boolean = true
) {
    // Placement always uses NavigationPopupMenuDefaults.PositionProvider with end alignment, so
    // callers cannot move the menu. Passing onDismissRequest into the content as well lets the
    // menu itself request closing, not only the popup host.
    OverlayListPopup(
        show = show,
        popupModifier = popupModifier,
        popupPositionProvider = NavigationPopupMenuDefaults.PositionProvider,
        alignment = PopupPositionProvider.Align.End,
        onDismissRequest = onDismissRequest,
        onDismissFinished = onDismissFinished,
        maxHeight = maxHeight,
        minWidth = minWidth,
        renderInRootScaffold = renderInRootScaffold,
        materialBlur = materialBlur,
        content = {
            NavigationPopupMenuContent(
                items = items,
                dropdownColors = dropdownColors,
                onDismissRequest = onDismissRequest
            )
        }
    )
}
