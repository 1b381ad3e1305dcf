package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle

/**
 * 提示条的内容部件：文本、可选的标题、前置图标、操作按钮文字与回调、关闭回调，以及颜色与文字样式。
 */
internal class TopTipsParts(
    val text: String,
    val title: String?,
    val startIcon: (@Composable () -> Unit)?,
    val action: String?,
    val onAction: (() -> Unit)?,
    val onClose: (() -> Unit)?,
    val marquee: Boolean,
    val colors: TopTipsColors,
    val textStyle: TextStyle,
    val titleStyle: TextStyle,
    val actionStyle: TextStyle,
)
