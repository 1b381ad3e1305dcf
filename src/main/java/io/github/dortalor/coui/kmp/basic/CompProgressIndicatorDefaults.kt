package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * CompProgressIndicator 组件的默认数值定义。
 */
object CompProgressIndicatorDefaults {
    /** 大尺寸指示器的默认大小。 */
    val largeSize: Dp = 26.dp

    /** 小尺寸指示器的默认大小。 */
    val smallSize: Dp = 14.dp

    /** Horizontal 布局下，指示器与文本之间的间距。 */
    val horizontalTextSpacing: Dp = 4.dp

    /** Large Vertical 布局下，指示器与文本之间的间距。 */
    val largeVerticalTextSpacing: Dp = 16.dp

    /** Small Vertical 布局下，指示器与文本之间的间距。 */
    val smallVerticalTextSpacing: Dp = 12.dp

    /** Vertical 布局下，文本容器的底部间距。 */
    val verticalTextBottomMargin: Dp = 4.dp

    /** Vertical 布局下，文本容器的最小宽度。 */
    val verticalTextMinWidth: Dp = 40.dp

    /** 文本颜色（默认为二级标签颜色）。 */
    @Composable
    fun textColor(): Color = COUITheme.colorScheme.labelSecondary
}
