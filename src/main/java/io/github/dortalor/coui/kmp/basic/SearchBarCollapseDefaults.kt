package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 搜索栏"展开 → 收缩"联动的默认参数。
 *
 * 调大 [ScrollRange] → 整个收缩动画拖得更长；缩小 → 收得更快。
 */
object SearchBarCollapseDefaults {
    /** 搜索胶囊的高度（dp）。 */
    val BarHeight: Dp = 52.dp

    /** 收缩完成时高度塌陷到的下限（dp）。 */
    val CollapsedMinHeight: Dp = 1.dp

    /** Progress-1.0 对应的 scrollOffset 起始阈值（dp）。小于此值胶囊保持完全展开。 */
    val ScrollStartOffset: Dp = 10.dp

    /** 收缩动画所跨越的总滚动距离（dp）。 */
    val ScrollRange: Dp = 58.dp
}
