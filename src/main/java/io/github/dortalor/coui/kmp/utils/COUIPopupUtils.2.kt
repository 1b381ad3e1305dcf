package io.github.dortalor.coui.kmp.utils

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

/**
 * A utility object for managing popups and dialogs.
 */
object COUIPopupUtils {

    /**
     * Internal data class to hold the state of a single popup instance.
     * @param id A unique identifier for the popup.
     * @param alignment The alignment of the popup content.
     * @param onDismissRequest A callback to be invoked when a dismiss is requested.
     * @param content The composable content to display inside the popup.
     */
    data class PopupState(
        val id: String,
        val alignment: Alignment,
        val onDismissRequest: (() -> Unit)?,
        val focusable: Boolean,
        val maskColor: Color,
        val animDuration: Int,
        val content: @Composable AnimatedVisibilityScope.() -> Unit
    )

    /**
     * Internal data class to hold the state of a single dialog instance.
     * @param id A unique identifier for the dialog.
     * @param properties The dialog properties.
     * @param content The composable content of the dialog.
     */
    data class DialogState(
        val id: String,
        val properties: DialogProperties,
        val maskColor: Color,
        val animDuration: Int,
        val alignment: Alignment,
        val content: @Composable AnimatedVisibilityScope.() -> Unit
    )
}

/**
 * CompositionLocal to hold a snapshot state list of active [COUIPopupUtils.PopupState]s.
 * The host is responsible for rendering these popups.
 */
val LocalPopupStates = staticCompositionLocalOf<SnapshotStateList<COUIPopupUtils.PopupState>> {
    mutableStateListOf()
}

/**
 * CompositionLocal to hold a snapshot state list of active [COUIPopupUtils.DialogState]s.
 * The host is responsible for rendering these dialogs.
 */
val LocalDialogStates = staticCompositionLocalOf<SnapshotStateList<COUIPopupUtils.DialogState>> {
    mutableStateListOf()
}

/**
 * Host-provided popup stacks for the outer root scaffold slot.
 * `null` when no root host is provided.
 */
val LocalRootDialogStates = staticCompositionLocalOf<List<COUIPopupUtils.DialogState>?> { null }

/**
 * A null value means no root host is present. The ordinary lists are not nullable.
 */
val LocalRootPopupStates = staticCompositionLocalOf<List<COUIPopupUtils.PopupState>?> { null }

/**
 * Whether ordinary popup hosts should avoid mounting their visual layer inside a behindContent backdrop.
 */
val LocalPopupHostInsideBackdrop = staticCompositionLocalOf { false }

/**
 * Like [LocalPopupHostInsideBackdrop], but for the outer root scaffold slot.
 */
val LocalRootPopupHostInsideBackdrop = staticCompositionLocalOf { false }

private fun Modifier.popupTouchBlocker(enabled: Boolean): Modifier =
    if (!enabled) {
        this
    } else {
        // The Unit key means the handler is never restarted. Turning the blocker off swaps in the
        // plain modifier rather than changing this block.
        pointerInput(Unit) {
            awaitPointerEventScope {
                // This loop never returns. It ends only when the pointerInput coroutine is
                // cancelled, which happens when the modifier leaves the chain.
                while (true) {
                    val event = awaitPointerEvent()
                    // Every change is marked consumed, so handlers that respect consumption ignore
                    // presses, moves and releases while the blocker is on.
                    event.changes.forEach { change ->
                        change.consume()
                    }
                }
            }
        }
    }

/**
 * A composable function that detects if the window is in a large-screen layout state.
 * This check is based on the available window size.
 *
 * @return `true` if the window is considered large-screen, `false` otherwise.
 */
@Composable
fun isLargeScreen(): Boolean {
    val windowInfo = LocalWindowInfo.current
    val widthDp = windowInfo.containerDpSize.width
    // Both limits must hold. For example, 900 x 400 dp is not large because the height is under
    // 480.
    return windowInfo.containerDpSize.height >= 480.dp && widthDp >= 840.dp
}

/**
 * Returns whether ordinary popup hosts should avoid mounting their visual layer inside a behindContent backdrop.
 * The root slot's setting is used only when rendering in the root scaffold and a root host is present.
 */
@Composable
fun popupHostInsideBackdrop(renderInRootScaffold: Boolean): Boolean {
    // Root settings apply only when the caller asks for the root scaffold and a root popup list is
    // actually provided. Otherwise, including when the root list is null, the ordinary setting is
    // used.
    val rootActive = renderInRootScaffold && LocalRootPopupStates.current != null
    return if (rootActive) {
        LocalRootPopupHostInsideBackdrop.current
    } else {
        LocalPopupHostInsideBackdrop.current
    }
}
