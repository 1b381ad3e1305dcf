/*
 * Holds the fixed sizes for icon buttons, their text-button variant and the red-dot badge offsets.
 * It also has one composable factory for toolbar text button colors, which defaults to theme
 * colors and remembers its result keyed on both colors.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme

object IconButtonDefaults {
    val minWidth: Dp = 40.dp
    val minHeight: Dp = 40.dp
    /**
     * Half of minWidth and minHeight, so a button at its minimum size is fully rounded.
     */
    val cornerRadius: Dp = 20.dp
    val textButtonMinWidth: Dp = 60.dp
    val textButtonMaxWidth: Dp = 104.dp
    val textButtonInsideMargin = PaddingValues(horizontal = 12.dp)
    val textButtonTextSize: Dp = 14.dp
    val redDotAnchorSize: Dp = 24.dp
    val redDotHorizontalOffset: Dp = 1.dp
    val redDotVerticalOffset: Dp = 1.dp
    /**
     * Horizontal offsets grow with the badge variant: 6.dp for a small number, 8.dp for a number
     * and 9.dp for a big number. Numbered badges also use a 5.dp vertical offset instead of the
     * plain dot's 1.dp.
     */
    val redDotWithSmallNumberHorizontalOffset: Dp = 6.dp
    val redDotWithNumberHorizontalOffset: Dp = 8.dp
    val redDotWithBigNumberHorizontalOffset: Dp = 9.dp
    val redDotWithNumberVerticalOffset: Dp = 5.dp

    @Composable
    fun toolbarTextButtonColors(
        contentColor: Color = COUITheme.colorScheme.primary,
        disabledContentColor: Color = COUITheme.colorScheme.disabledNeutral,
    ): ToolbarTextButtonColors = remember(contentColor, disabledContentColor) {
        // The colors are passed by position, so they must stay in the constructor's parameter
        // order.
        ToolbarTextButtonColors(contentColor, disabledContentColor)
    }
}
