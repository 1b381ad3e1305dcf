package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.unit.dp

/**
 * collapsedMaxRows is a row count, not a Dp.
 */
object ChipGroupDefaults {

    /**
     * 水平间距
     */
    val horizontalSpacing = 8.dp

    /**
     * 垂直间距
     */
    val verticalSpacing = 8.dp

    /**
     * 折叠状态最大显示行数
     */
    val collapsedMaxRows = 3
}
