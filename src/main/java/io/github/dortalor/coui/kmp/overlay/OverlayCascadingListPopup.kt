/*
 * Shows a cascading dropdown list as an overlay by handing CascadingListPopupLayout a popup host
 * built on COUIPopupUtils.PopupLayout. Almost every parameter is forwarded to the layout
 * unchanged. The one exception is materialBlur, which is combined with the backdrop check before
 * it is passed on. The host copies its visible argument into remembered state on every
 * recomposition, and takes touches according to the outer show flag.
 */
package io.github.dortalor.coui.kmp.overlay

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

import io.github.dortalor.coui.kmp.basic.DropdownColors
import io.github.dortalor.coui.kmp.basic.DropdownDefaults
import io.github.dortalor.coui.kmp.basic.DropdownEntry
import io.github.dortalor.coui.kmp.basic.ListPopupDefaults
import io.github.dortalor.coui.kmp.basic.PopupPositionProvider
import io.github.dortalor.coui.kmp.effect.LocalCOUIMaterialEffectEnabled
import io.github.dortalor.coui.kmp.layout.CascadingListPopupLayout
import io.github.dortalor.coui.kmp.utils.COUIPopupUtils
import io.github.dortalor.coui.kmp.utils.popupHostInsideBackdrop

/**
 * The default values of materialBlur and materialEffect both read LocalCOUIMaterialEffectEnabled
 * at the call site, so they follow the caller's composition scope.
 */
@Composable
fun OverlayCascadingListPopup(
    show: Boolean,
    entries: List<DropdownEntry>,
    onDismissRequest: () -> Unit,
    popupModifier: Modifier = Modifier,
    backgroundModifier: Modifier = Modifier,
    onDismissFinished: (() -> Unit)? = null,
    popupPositionProvider: PopupPositionProvider = ListPopupDefaults.dropdownPositionProvider,
    /** 默认 [PopupPositionProvider.Align.End] */
    alignment: PopupPositionProvider.Align = PopupPositionProvider.Align.End,
    enableWindowDim: Boolean = false,
    maxHeight: Dp? = null,
    minWidth: Dp = ListPopupDefaults.minWidth,
    /**
     * Default `true`. Passed on to [COUIPopupUtils.PopupLayout]; when [materialBlur] is enabled,
     * the blur is only applied if the popup host is not inside a backdrop.
     */
    renderInRootScaffold: Boolean = true,
    dropdownColors: DropdownColors = DropdownDefaults.dropdownColors(),
    collapseOnSelection: Boolean = true,
    backgroundColor: Color = ListPopupDefaults.backgroundColor(),
    materialBlur: Boolean = LocalCOUIMaterialEffectEnabled.current,
    materialEffect: Boolean = LocalCOUIMaterialEffectEnabled.current
) {
    // Blur stays on only when the caller asks for it and popupHostInsideBackdrop reports false for
    // renderInRootScaffold. For example, materialBlur true with the check returning true gives
    // false; with the check returning false it gives true. materialBlur false always gives false.
    val enableBlur = materialBlur && !popupHostInsideBackdrop(renderInRootScaffold)

    // In the host, touchable is keyed on show rather than on the visible argument, so the two can
    // differ. Transitions, window dim and back handling are all switched off at the host level.
    // The caller's enableWindowDim goes only to the layout below.
    CascadingListPopupLayout(
        show = show,
        popupHost = { visible, hostContent ->
            // Mirror the host visibility into a state that the popup layout observes.
            val showLayout = remember { mutableStateOf(false) }
            showLayout.value = visible

            COUIPopupUtils.PopupLayout(
                visible = showLayout,
                touchable = show,
                enterTransition = EnterTransition.None,
                exitTransition = ExitTransition.None,
                enableWindowDim = false,
                enableBackHandler = false,
                renderInRootScaffold = renderInRootScaffold
            ) {
                // The layout's content is placed directly inside PopupLayout, with no extra
                // wrapper or modifier added by the host.
                hostContent()
            }
        },
        entries = entries,
        onDismissRequest = onDismissRequest,
        dropdownColors = dropdownColors,
        popupModifier = popupModifier,
        backgroundModifier = backgroundModifier,
        onDismissFinished = onDismissFinished,
        popupPositionProvider = popupPositionProvider,
        alignment = alignment,
        enableWindowDim = enableWindowDim,
        maxHeight = maxHeight,
        minWidth = minWidth,
        collapseOnSelection = collapseOnSelection,
        backgroundColor = backgroundColor,
        materialBlur = enableBlur,
        materialEffect = materialEffect
    )
}
