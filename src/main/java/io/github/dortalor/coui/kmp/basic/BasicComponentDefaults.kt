/*
 * Holds fixed sizes and spacings for a basic list-style component, a lookup for the start
 * control's vertical margin based on height and line count, and composable factories that build
 * remembered color pairs from theme defaults.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme

object BasicComponentDefaults {

    val minHeight: Dp = 48.dp
    val insideMargin: PaddingValues = PaddingValues(horizontal = 16.dp, vertical = 10.dp)

    /** start 与内容之间的间距 */
    val startActionSpacing: Dp = 16.dp

    /** end 区域各元素之间的间距 */
    val endActionsSpacing: Dp = 16.dp

    val endLowPriorityMinWidth: Dp = 80.dp

    val endDecorationSpacing: Dp = 4.dp

    val endIconSize: Dp = 16.dp

    val startBadgeInset: Dp = 2.dp

    val startActionMinTopMargin: Dp = 8.dp

    /**
     * 根据容器高度与文本行数计算 start 控件的垂直间距。
     */
    fun startActionVerticalMargin(heightDp: Int, lineCount: Int): Dp {
        // A line count of zero or below is treated the same as a single line.
        val singleLine = lineCount <= 1
        // Only heights 24, 32, 36 and 50 are special-cased. For example, height 32 with two lines
        // gives 16.dp, height 50 ignores the line count, and any other height gives 14.dp.
        return when (heightDp) {
            24 -> if (singleLine) 12.dp else 20.dp
            32 -> if (singleLine) 10.dp else 16.dp
            36 -> if (singleLine) 12.dp else 14.dp
            50 -> 8.dp
            else -> 14.dp
        }
    }

    @Composable
    fun titleColor(
        color: Color = COUITheme.colorScheme.labelPrimary,
        disabledColor: Color = COUITheme.colorScheme.disabledNeutral,
    ): BasicComponentColors = remember(color, disabledColor) {
        // Because the object is remembered with both colors as keys, a new one is built only when
        // either color changes.
        BasicComponentColors(color = color, disabledColor = disabledColor)
    }

    @Composable
    fun summaryColor(
        color: Color = COUITheme.colorScheme.labelSecondary,
        disabledColor: Color = COUITheme.colorScheme.disabledNeutral,
    ): BasicComponentColors = remember(color, disabledColor) {
        BasicComponentColors(color = color, disabledColor = disabledColor)
    }
}
