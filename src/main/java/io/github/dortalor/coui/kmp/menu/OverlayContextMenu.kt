/*
 * Wraps arbitrary content in a box that opens a dropdown popup when the user presses the secondary
 * pointer button or long-presses. The composable holds the expanded flag and drops entries that
 * have no items. It hands an open callback to a gesture modifier, which reads pointer events on
 * the Initial pass so it sees each press before the content does. The dismiss callback clears the
 * flag, and both directions report through onExpandedChange.
 */
package io.github.dortalor.coui.kmp.menu

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.isSecondaryPressed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.Dp
import io.github.dortalor.coui.kmp.basic.DropdownColors
import io.github.dortalor.coui.kmp.basic.DropdownDefaults
import io.github.dortalor.coui.kmp.basic.DropdownEntry
import io.github.dortalor.coui.kmp.basic.preciseClickAnchor
import io.github.dortalor.coui.kmp.basic.rememberPreciseClickState
import io.github.dortalor.coui.kmp.popup.OverlayDropdownPopup
import io.github.dortalor.coui.kmp.popup.PopupAnchorHoverLock

@Composable
fun OverlayContextMenu(
    entries: List<DropdownEntry>,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    dropdownColors: DropdownColors = DropdownDefaults.dropdownColors(),
    maxHeight: Dp? = null,
    renderInRootScaffold: Boolean = true,
    collapseOnSelection: Boolean = true,
    hapticFeedbackEnabled: Boolean = true,
    anchorInteractionSource: MutableInteractionSource? = null,
    onExpandedChange: ((Boolean) -> Unit)? = null,
    content: @Composable () -> Unit
) {
    val clickState = rememberPreciseClickState()
    // Shared by the open and dismiss lambdas. Each one checks it first, so onExpandedChange fires
    // only on a real transition and not on repeated opens or dismissals.
    var expanded by remember { mutableStateOf(false) }
    val currentOnExpandedChange = rememberUpdatedState(onExpandedChange)
    val haptic = LocalHapticFeedback.current
    val currentHaptic = rememberUpdatedState(haptic)
    val currentHapticEnabled = rememberUpdatedState(hapticFeedbackEnabled)
    // Recomputed only when the entries instance changes. For example, three entries where the
    // second has empty items yield two. If every entry is empty, hasItems is false, the gesture is
    // disabled and no popup is composed.
    val safeEntries = remember(entries) {
        entries.filter { it.items.isNotEmpty() }
    }

    val hasItems = safeEntries.isNotEmpty()

    if (anchorInteractionSource != null) {
        PopupAnchorHoverLock(expanded, anchorInteractionSource)
    }

    // The keys are State holders, so the lambda is built once but still reads the latest callback,
    // haptic instance and flag through value. The secondary-button path passes false, so haptics
    // fire only on a long press.
    val open = remember(currentOnExpandedChange, currentHaptic, currentHapticEnabled) {
        { isLongPress: Boolean ->
            if (isLongPress && currentHapticEnabled.value) {
                currentHaptic.value.performHapticFeedback(HapticFeedbackType.LongPress)
            }
            if (!expanded) {
                expanded = true
                currentOnExpandedChange.value?.invoke(true)
            }
        }
    }

    Box(
        modifier = modifier
            .preciseClickAnchor(clickState)
            .contextMenuGesture(
                enabled = enabled && hasItems,
                onOpen = open
            ),
        contentAlignment = Alignment.TopStart,
        propagateMinConstraints = true
    ) {
        content()
        if (hasItems) {
            // Mirrors open: it only acts while expanded, so a dismissal that arrives after the
            // menu has already closed reports nothing.
            val onDismissRequest = remember(currentOnExpandedChange) {
                {
                    if (expanded) {
                        expanded = false
                        currentOnExpandedChange.value?.invoke(false)
                    }
                }
            }
            val onSelectionDismiss = remember { {} }

            OverlayDropdownPopup(
                entries = safeEntries,
                expanded = expanded,
                onDismissRequest = onDismissRequest,
                onDismissFinished = onSelectionDismiss,
                maxHeight = maxHeight,
                dropdownColors = dropdownColors,
                renderInRootScaffold = renderInRootScaffold,
                collapseOnSelection = collapseOnSelection,
                clickState = clickState
            )
        }
    }
}

internal fun Modifier.contextMenuGesture(
    enabled: Boolean,
    onOpen: (Boolean) -> Unit
) = if (!enabled) this else pointerInput(Unit) {
    awaitEachGesture {
        // The Initial pass runs parent-first, and requireUnconsumed is false, so this box sees the
        // press even if a child handles it.
        val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
        // A secondary click opens immediately without waiting for a timeout. The down and the rest
        // of the gesture are consumed so the content does not treat it as a click.
        if (currentEvent.buttons.isSecondaryPressed) {
            down.consume()
            onOpen(false)
            consumeUntilUp()
            return@awaitEachGesture
        }

        // true once the pointer is released, consumed or moved past touch slop; null when the long-press timeout elapses
        val longPress = withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) {
            var released = false
            while (!released) {
                val event = awaitPointerEvent(PointerEventPass.Initial)
                val pointer = event.changes.firstOrNull { it.id == down.id }
                released = pointer == null || !pointer.pressed || pointer.isConsumed ||
                    (pointer.position - down.position).getDistance() > viewConfiguration.touchSlop
            }
            true
        }
        // A null result means the timeout elapsed while the pointer stayed pressed within slop.
        // For example, with a slop of 8 and a 20 px drag, the loop ends with true and no menu
        // opens.
        if (longPress == null) {
            onOpen(true)
            // Swallows the remaining events so that lifting the finger after the menu opens does
            // not also click the content.
            consumeUntilUp()
        }
    }
}

/**
 * Consumes every change on the Initial pass, including the final release, and returns on the first
 * event in which no pointer is still pressed.
 */
private suspend fun AwaitPointerEventScope.consumeUntilUp() {
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        event.changes.forEach { it.consume() }
        if (event.changes.none { it.pressed }) return
    }
}
