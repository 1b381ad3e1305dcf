package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme

object IconButtonDefaults {
    val MinWidth: Dp = 40.dp
    val MinHeight: Dp = 40.dp
    /**
     * Half of MinWidth and MinHeight, so a button at its minimum size is fully rounded.
     */
    val CornerRadius: Dp = 20.dp
    val TextButtonMinWidth: Dp = 60.dp
    val TextButtonMaxWidth: Dp = 104.dp
    val TextButtonInsideMargin = PaddingValues(horizontal = 12.dp)
    val TextButtonTextSize: Dp = 14.dp
    val RedDotAnchorSize: Dp = 24.dp
    val RedDotHorizontalOffset: Dp = 1.dp
    val RedDotVerticalOffset: Dp = 1.dp
    val RedDotWithSmallNumberHorizontalOffset: Dp = 6.dp
    val RedDotWithNumberHorizontalOffset: Dp = 8.dp
    val RedDotWithBigNumberHorizontalOffset: Dp = 9.dp
    val RedDotWithNumberVerticalOffset: Dp = 5.dp

    /**
     * Remembered on both colors, so recomposition returns the same instance until either changes.
     * The defaults follow the current COUITheme color scheme.
     */
    @Composable
    fun toolbarTextButtonColors(
        contentColor: Color = COUITheme.colorScheme.primary,
        disabledContentColor: Color = COUITheme.colorScheme.disabledNeutral,
    ): ToolbarTextButtonColors = remember(contentColor, disabledContentColor) {
        ToolbarTextButtonColors(contentColor, disabledContentColor)
    }
}
