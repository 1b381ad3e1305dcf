/*
 * Wraps content in a box that opens a dropdown popup on a context-menu gesture and closes it when
 * the popup asks to be dismissed. The expanded flag lives here, and each change is reported once
 * through onExpandedChange. One precise click state goes both to the anchor modifier and to the
 * popup, which ties the popup to the click recorded on the anchor. While the menu is expanded, an
 * optional anchor interaction source has its hover locked, and the popup is composed only when at
 * least one entry has items.
 */
package io.github.dortalor.coui.kmp.menu

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.Dp
import io.github.dortalor.coui.kmp.basic.DropdownColors
import io.github.dortalor.coui.kmp.basic.DropdownDefaults
import io.github.dortalor.coui.kmp.basic.DropdownEntry
import io.github.dortalor.coui.kmp.basic.preciseClickAnchor
import io.github.dortalor.coui.kmp.basic.rememberPreciseClickState
import io.github.dortalor.coui.kmp.popup.PopupAnchorHoverLock
import io.github.dortalor.coui.kmp.popup.WindowDropdownPopup

@Composable
fun WindowContextMenu(
    entries: List<DropdownEntry>,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    dropdownColors: DropdownColors = DropdownDefaults.dropdownColors(),
    maxHeight: Dp? = null,
    collapseOnSelection: Boolean = true,
    hapticFeedbackEnabled: Boolean = true,
    anchorInteractionSource: MutableInteractionSource? = null,
    onExpandedChange: ((Boolean) -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    val clickState = rememberPreciseClickState()
    var expanded by remember { mutableStateOf(false) }
    // These updated-state reads let the gesture and dismiss lambdas see the latest callback,
    // haptic handler and flag without being rebuilt.
    val currentOnExpandedChange by rememberUpdatedState(onExpandedChange)
    val currentHapticFeedback by rememberUpdatedState(LocalHapticFeedback.current)
    val currentHapticFeedbackEnabled by rememberUpdatedState(hapticFeedbackEnabled)
    // Entries without items are dropped; the menu is disabled when none remain.
    val normalizedEntries = remember(entries) {
        entries.filter { it.items.isNotEmpty() }
    }
    val hasNonEmptyEntries = normalizedEntries.isNotEmpty()

    if (anchorInteractionSource != null) {
        PopupAnchorHoverLock(
            locked = expanded,
            interactionSource = anchorInteractionSource,
        )
    }

    val triggerModifier = modifier.preciseClickAnchor(clickState)
    // For example, with enabled true but every entry empty, the gesture is turned off.
    val contextMenuEnabled = enabled && hasNonEmptyEntries
    val contextMenuModifier = triggerModifier.contextMenuGesture(
        enabled = contextMenuEnabled,
        onOpen = { pressed: Boolean ->
            if (pressed && currentHapticFeedbackEnabled) {
                currentHapticFeedback.performHapticFeedback(
                    HapticFeedbackType.LongPress
                )
            }
            if (!expanded) {
                expanded = true
                currentOnExpandedChange?.invoke(true)
            }
        }
    )

    // propagateMinConstraints passes the box's minimum size on to content.
    Box(
        modifier = contextMenuModifier,
        propagateMinConstraints = true
    ) {
        content()

        if (hasNonEmptyEntries) {
            val onDismissRequest = {
                if (expanded) {
                    expanded = false
                    currentOnExpandedChange?.invoke(false)
                }
            }
            // A remembered no-op, so the popup gets the same lambda instance on every
            // recomposition.
            val onItemSelected = remember {
                {}
            }
            WindowDropdownPopup(
                entries = normalizedEntries,
                show = expanded,
                onDismiss = onDismissRequest,
                onDismissFinished = onItemSelected,
                // No limit, as a null height means to the list popup.
                maxHeight = maxHeight ?: Dp.Infinity,
                dropdownColors = dropdownColors,
                collapseOnSelection = collapseOnSelection,
                preciseClickState = clickState
            )
        }
    }
}
