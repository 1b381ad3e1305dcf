package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Color

/**
 * 工具栏文字按钮颜色。
 */
@Stable
data class ToolbarTextButtonColors(
    /** 可用时的内容颜色。 */
    val contentColor: Color,
    /** 禁用时的内容颜色。 */
    val disabledContentColor: Color,
) {
    /** 根据启用状态解析内容颜色。 */
    internal fun contentColor(enabled: Boolean): Color = if (enabled) contentColor else disabledContentColor
}
