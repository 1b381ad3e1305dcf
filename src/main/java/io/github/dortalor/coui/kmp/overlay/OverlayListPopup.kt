package io.github.dortalor.coui.kmp.overlay

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

import io.github.dortalor.coui.kmp.basic.ListPopupDefaults
import io.github.dortalor.coui.kmp.basic.PopupPositionProvider
import io.github.dortalor.coui.kmp.basic.PreciseClickState
import io.github.dortalor.coui.kmp.effect.LocalCOUIMaterialEffectEnabled
import io.github.dortalor.coui.kmp.layout.ListPopupLayout
import io.github.dortalor.coui.kmp.utils.COUIPopupUtils
import io.github.dortalor.coui.kmp.utils.popupHostInsideBackdrop

/**
 * KMP overlay adapter for list popup: uses [COUIPopupUtils.PopupLayout] as the popup host.
 *
 * Material: when [materialBlur] is enabled, the layout is told whether the popup host lies outside
 * the backdrop subtree (see [popupHostInsideBackdrop]); [materialEffect] is passed through.
 *
 * [backgroundColor]: defaults to [ListPopupDefaults.backgroundColor]; this overlay always passes an explicit value.
 */
@Composable
fun OverlayListPopup(
    show: Boolean,
    popupModifier: Modifier = Modifier,
    backgroundModifier: Modifier = Modifier,
    popupPositionProvider: PopupPositionProvider = ListPopupDefaults.dropdownPositionProvider,
    alignment: PopupPositionProvider.Align = PopupPositionProvider.Align.Start,
    enableWindowDim: Boolean = false,
    onDismissRequest: (() -> Unit)? = null,
    onDismissFinished: (() -> Unit)? = null,
    maxHeight: Dp? = null,
    minWidth: Dp = ListPopupDefaults.minWidth,
    renderInRootScaffold: Boolean = true,
    preciseClickState: PreciseClickState? = null,
    backgroundColor: Color = ListPopupDefaults.backgroundColor(),
    materialBlur: Boolean = LocalCOUIMaterialEffectEnabled.current,
    materialEffect: Boolean = LocalCOUIMaterialEffectEnabled.current,
    content: @Composable () -> Unit
) {
    // The backdrop check runs only when blur is on; with blur off the flag is always false and
    // popupHostInsideBackdrop is never called. With blur on, renderInRootScaffold decides which
    // host is checked.
    val hostOutsideBackdrop = if (materialBlur) !popupHostInsideBackdrop(renderInRootScaffold) else false
    // The host copies `visible` into a remembered state on every recomposition, so PopupLayout
    // always sees the latest value while keeping one state object. It adds no transitions, no dim
    // and no outside touch of its own, so dimming comes only from enableWindowDim passed to
    // ListPopupLayout. touchable follows the outer `show`, not `visible`.
    ListPopupLayout(
        show = show,
        popupHost = { visible, hostContent ->
            val showState = remember { mutableStateOf(false) }
            showState.value = visible
            COUIPopupUtils.PopupLayout(
                visible = showState,
                touchable = show,
                enterTransition = EnterTransition.None,
                exitTransition = ExitTransition.None,
                enableWindowDim = false,
                renderInRootScaffold = renderInRootScaffold,
                content = { hostContent() }
            )
        },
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
        materialBlur = hostOutsideBackdrop,
        materialEffect = materialEffect,
        content = content
    )
}
