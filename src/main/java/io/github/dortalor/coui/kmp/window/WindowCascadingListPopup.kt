package io.github.dortalor.coui.kmp.window

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.window.Dialog
import io.github.dortalor.coui.kmp.basic.DropdownColors
import io.github.dortalor.coui.kmp.basic.DropdownDefaults
import io.github.dortalor.coui.kmp.basic.DropdownEntry
import io.github.dortalor.coui.kmp.basic.ListPopupDefaults
import io.github.dortalor.coui.kmp.basic.PopupPositionProvider
import io.github.dortalor.coui.kmp.effect.LocalCOUIMaterialEffectEnabled
import io.github.dortalor.coui.kmp.layout.CascadingListPopupLayout
import io.github.dortalor.coui.kmp.utils.RemovePlatformDialogDefaultEffects
import io.github.dortalor.coui.kmp.utils.WindowNavigationEventScope
import io.github.dortalor.coui.kmp.utils.platformDialogProperties

/**
 * 以窗口形式显示的级联弹窗列表
 *
 * 弹窗内容承载于平台 [Dialog] 之中。
 *
 * @param show 是否显示弹窗。
 * @param entries 根级条目列表 [DropdownEntry]。
 * @param onDismissRequest 关闭请求回调（通常在点击外部或返回键时触发）。
 * @param popupModifier 应用于弹窗内容容器的修饰符。
 * @param backgroundModifier 应用于背景蒙层的修饰符。
 * @param onDismissFinished 弹窗关闭动画完成后的回调。
 * @param popupPositionProvider 弹窗位置提供者。
 * @param alignment 弹窗对齐方式。
 * @param enableWindowDim 是否启用窗口蒙层。
 * @param maxHeight 弹窗的最大高度。
 * @param minWidth 弹窗的最小宽度。
 * @param dropdownColors 下拉列表的颜色配置。
 * @param collapseOnSelection 选中条目后是否自动收起弹窗。
 * @param backgroundColor 弹窗背景色。
 * @param materialBlur 是否启用模糊效果。
 * @param materialEffect 是否启用材质效果。
 */
@Composable
fun WindowCascadingListPopup(
    show: Boolean,
    entries: List<DropdownEntry>,
    onDismissRequest: () -> Unit,
    popupModifier: Modifier = Modifier,
    backgroundModifier: Modifier = Modifier,
    onDismissFinished: (() -> Unit)? = null,
    popupPositionProvider: PopupPositionProvider = ListPopupDefaults.dropdownPositionProvider,
    alignment: PopupPositionProvider.Align = PopupPositionProvider.Align.End,
    enableWindowDim: Boolean = false,
    maxHeight: Dp? = null,
    minWidth: Dp = ListPopupDefaults.minWidth,
    dropdownColors: DropdownColors = DropdownDefaults.dropdownColors(),
    collapseOnSelection: Boolean = true,
    backgroundColor: Color = ListPopupDefaults.backgroundColor(),
    materialBlur: Boolean = LocalCOUIMaterialEffectEnabled.current,
    materialEffect: Boolean = LocalCOUIMaterialEffectEnabled.current,
) {
    // The dialog's dismiss lambda reads this state, so it always calls the latest
    // onDismissRequest, even if the layout keeps an older popupHost lambda.
    val currentOnDismissRequest by rememberUpdatedState(onDismissRequest)
    // The layout receives the raw onDismissRequest. Only the Dialog path goes through the updated
    // state.
    CascadingListPopupLayout(
        show = show,
        popupHost = { visible, hostContent ->
            if (visible) {
                // The layout decides visible, which is separate from show. The dialog window is
                // composed only while visible is true and is removed as soon as it turns false.
                Dialog(
                    onDismissRequest = { currentOnDismissRequest() },
                    properties = platformDialogProperties(),
                ) {
                    // This is called inside the dialog content so that it acts on this dialog's
                    // own window before the list is drawn.
                    RemovePlatformDialogDefaultEffects()
                    // hostContent runs inside this scope, so navigation events raised in the
                    // dialog window are handled within it.
                    WindowNavigationEventScope {
                        hostContent()
                    }
                }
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
        materialBlur = materialBlur,
        materialEffect = materialEffect,
    )
}
