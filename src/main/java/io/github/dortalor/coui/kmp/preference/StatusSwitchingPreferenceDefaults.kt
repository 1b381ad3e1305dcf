/*
 * Supplies defaults for a status-switching preference: a fixed 16dp start margin for its widget,
 * and a status text color read from COUITheme's scheme at call time.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme

object StatusSwitchingPreferenceDefaults {
    /**
     * 状态控件的起始边距，16dp。
     */
    val WidgetMarginStart = 16.dp

    /**
     * 返回状态文本默认使用的次级标签色。
     */
    @Composable
    fun statusColor(): Color = COUITheme.colorScheme.labelSecondary
}
