package io.github.dortalor.coui.kmp.layout

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 输入对话框多行输入 UI 的布局默认值。
 *
 * @property FieldMarginHorizontal 输入框左右边距。
 * @property EditMarginVertical 输入框上下留白。
 * @property InputMarginBottom 输入框底部间距。
 * @property MaxLines 多行编辑器显示的最大行数。
 */
public object InputDialogDefaults {
    /**
     * These are dp values, so their pixel sizes scale with screen density; MaxLines is a plain
     * count.
     */
    public val FieldMarginHorizontal: Dp = 24.dp

    public val EditMarginVertical: Dp = 8.dp

    public val InputMarginBottom: Dp = 18.dp

    public val MaxLines: Int = 5
}
