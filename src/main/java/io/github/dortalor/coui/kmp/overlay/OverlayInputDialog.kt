package io.github.dortalor.coui.kmp.overlay

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import io.github.dortalor.coui.kmp.basic.TextFieldColors
import io.github.dortalor.coui.kmp.basic.TextFieldDefaults
import io.github.dortalor.coui.kmp.layout.DialogButtonBarAction
import io.github.dortalor.coui.kmp.layout.DialogDefaults
import io.github.dortalor.coui.kmp.layout.InputDialogContentLayout

/**
 * 基于当前 Compose 挂载点渲染单输入框对话框的组合函数。
 *
 * @param show 是否显示对话框。
 * @param value 输入框当前文本值。
 * @param onValueChange 输入框文本变化回调。
 * @param modifier 作用于对话框卡片容器的修饰符。
 * @param backgroundModifier 作用于对话框遮罩背景的修饰符。
 * @param title 对话框标题。
 * @param titleColor 对话框标题颜色。
 * @param summary 对话框摘要文本。
 * @param summaryColor 对话框摘要文本颜色。
 * @param label 输入框标签文本。
 * @param maxCount 输入框允许的最大字符数。
 * @param showPasswordToggle 是否显示密码明文切换按钮。
 * @param keyboardOptions 输入框键盘选项。
 * @param textFieldColors 输入框颜色配置。
 * @param negative 对话框负向按钮配置。
 * @param positive 对话框正向按钮配置。
 * @param neutral 对话框中立按钮配置。
 * @param backgroundColor 对话框卡片背景色。
 * @param enableWindowDim 是否为窗口区域启用浅页面防接管空白层。
 * @param onDismissRequest 对话框请求关闭时触发的回调。
 * @param onDismissFinished 关闭动画结束后触发的回调。
 * @param renderInRootScaffold 是否优先渲染到 Root Scaffold 的全局覆盖层挂载点。
 * @param materialStroke 是否使用 Material 风格描边包裹对话框容器。
 */
@Composable
public fun OverlayInputDialog(
    show: Boolean,
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    backgroundModifier: Modifier = Modifier,
    title: String? = null,
    titleColor: Color = DialogDefaults.titleColor(),
    summary: String? = null,
    summaryColor: Color = DialogDefaults.summaryColor(),
    label: String = "",
    maxCount: Int? = null,
    showPasswordToggle: Boolean = false,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    textFieldColors: TextFieldColors = TextFieldDefaults.textFieldColors(),
    negative: DialogButtonBarAction? = null,
    positive: DialogButtonBarAction? = null,
    neutral: DialogButtonBarAction? = null,
    backgroundColor: Color = DialogDefaults.backgroundColor(),
    enableWindowDim: Boolean = true,
    onDismissRequest: (() -> Unit)? = null,
    onDismissFinished: (() -> Unit)? = null,
    renderInRootScaffold: Boolean = true,
    materialStroke: Boolean = false
) {
    // All dialog content, buttons and dismissal callbacks pass through unchanged to
    // InputDialogContentLayout, so this function only decides where the dialog is mounted. The
    // host lambda is driven by the isVisible flag that the layout hands in, not by show directly,
    // so the layout keeps control of when the host appears and disappears. Wiring show in here
    // would bypass that control. renderInRootScaffold is used only by OverlayDialogHost and is
    // never given to the layout. Adding a parameter therefore means forwarding it either here or
    // to the layout call, or it is silently ignored.
    InputDialogContentLayout(
        show = show,
        value = value,
        onValueChange = onValueChange,
        popupHost = { isVisible, content ->
            OverlayDialogHost(
                visible = isVisible,
                renderInRootScaffold = renderInRootScaffold,
                content = content
            )
        },
        modifier = modifier,
        backgroundModifier = backgroundModifier,
        title = title,
        titleColor = titleColor,
        summary = summary,
        summaryColor = summaryColor,
        label = label,
        maxCount = maxCount,
        showPasswordToggle = showPasswordToggle,
        keyboardOptions = keyboardOptions,
        textFieldColors = textFieldColors,
        negative = negative,
        positive = positive,
        neutral = neutral,
        backgroundColor = backgroundColor,
        enableWindowDim = enableWindowDim,
        onDismissRequest = onDismissRequest,
        onDismissFinished = onDismissFinished,
        materialStroke = materialStroke
    )
}
