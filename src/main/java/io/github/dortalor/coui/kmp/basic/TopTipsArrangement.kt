package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 提示条排布：是否多行、是否单行文本，以及图标与关闭按钮的顶部偏移。
 */
internal class TopTipsArrangement(
    val multiLine: Boolean,
    val singleLineText: Boolean,
    val iconTop: Dp = 0.dp,
    val closeTop: Dp = 0.dp,
)
