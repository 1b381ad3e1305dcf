/*
 * Shows a list popup in a separate platform dialog window instead of the current one.
 * ListPopupLayout does the layout, styling and show or hide handling. This code only supplies a
 * popupHost that opens a Dialog and places the built popup inside it. The dialog and any content
 * reading LocalDismissState share one rememberUpdatedState holder, so both call the newest
 * onDismissRequest after recomposition.
 */
package io.github.dortalor.coui.kmp.window

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.window.Dialog
import io.github.dortalor.coui.kmp.basic.ListPopupDefaults
import io.github.dortalor.coui.kmp.basic.PopupPositionProvider
import io.github.dortalor.coui.kmp.basic.PreciseClickState
import io.github.dortalor.coui.kmp.effect.LocalCOUIMaterialEffectEnabled
import io.github.dortalor.coui.kmp.layout.ListPopupLayout
import io.github.dortalor.coui.kmp.theme.LocalDismissState
import io.github.dortalor.coui.kmp.utils.RemovePlatformDialogDefaultEffects
import io.github.dortalor.coui.kmp.utils.WindowNavigationEventScope
import io.github.dortalor.coui.kmp.utils.platformDialogProperties

@Composable
fun WindowListPopup(
    show: Boolean,
    popupModifier: Modifier = Modifier,
    backgroundModifier: Modifier = Modifier,
    popupPositionProvider: PopupPositionProvider = ListPopupDefaults.dropdownPositionProvider,
    alignment: PopupPositionProvider.Align,
    enableWindowDim: Boolean = false,
    onDismissRequest: (() -> Unit)?,
    onDismissFinished: (() -> Unit)?,
    maxHeight: Dp?,
    minWidth: Dp = ListPopupDefaults.minWidth,
    preciseClickState: PreciseClickState? = null,
    backgroundColor: Color = ListPopupDefaults.backgroundColor(),
    materialBlur: Boolean,
    materialEffect: Boolean = LocalCOUIMaterialEffectEnabled.current,
    content: @Composable () -> Unit
) {
    // Lambdas captured once by the Dialog or the composition local read this holder, so they still
    // reach a replaced callback. A null callback makes both dismiss paths do nothing.
    val currentOnDismissRequest = rememberUpdatedState(onDismissRequest)
    
    ListPopupLayout(
        show = show,
        popupModifier = popupModifier,
        backgroundModifier = backgroundModifier,
        popupPositionProvider = popupPositionProvider,
        alignment = alignment,
        enableWindowDim = enableWindowDim,
        onDismissRequest = onDismissRequest,
        onDismissFinished = onDismissFinished,
        maxHeight = maxHeight,
        minWidth = minWidth,
        preciseClickState = preciseClickState,
        backgroundColor = backgroundColor,
        materialBlur = materialBlur,
        materialEffect = materialEffect,
        popupHost = { visible, hostContent ->
            if (visible) {
                // The Dialog is composed only while visible is true. When it is false, nothing is
                // hosted and the window leaves composition.
                Dialog(
                    onDismissRequest = { currentOnDismissRequest.value?.invoke() },
                    properties = platformDialogProperties()
                ) {
                    // Runs inside the dialog's content, before the hosted popup.
                    RemovePlatformDialogDefaultEffects()
                    
                    // Wraps the popup built by ListPopupLayout in WindowNavigationEventScope
                    // within this dialog window.
                    WindowNavigationEventScope {
                        hostContent()
                    }
                }
            }
        }
    ) {
        // 注入关闭状态：调用时转发给当前的 onDismissRequest
        CompositionLocalProvider(
            LocalDismissState provides { currentOnDismissRequest.value?.invoke() }
        ) {
            // The caller's list items go here, so any LocalDismissState they read shares the
            // dialog's dismiss callback.
            content()
        }
    }
}
