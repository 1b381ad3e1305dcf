package io.github.dortalor.coui.kmp.effect

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * [couiFocusStroke] 的默认值。
 */
object COUIFocusStrokeDefaults {
    /**
     * 焦点描边的默认宽度。
     */
    val strokeWidth: Dp = 3.0.dp
}
