/*
 * Holds the default sizes, colors and text style for swipe action items. The dp values are fixed
 * constants. The color helper remembers a SwipeActionItemColors keyed on both colors, so it is
 * rebuilt only when one of them changes. The text style is the theme's bodyXL with its font size
 * set to 15 sp.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.github.dortalor.coui.kmp.theme.COUIRoundCorner
import io.github.dortalor.coui.kmp.theme.COUITheme

object SwipeActionItemDefaults {
    val actionMinWidth = 80.dp
    val actionTextPadding = 12.dp
    val fastDeleteOverSlide = 48.dp
    val fastDeleteQuickSlop = 30.dp
    val roundRectCornerRadius = COUIRoundCorner.M
    val roundRectActionGap = 4.dp
    val roundRectStartMargin = 8.dp
    val roundRectEndMargin = 12.dp

    /**
     * When no colors are passed, the theme's error and onError colors are used.
     */
    @Composable
    fun swipeActionItemColors(
        containerColor: Color = COUITheme.colorScheme.error,
        contentColor: Color = COUITheme.colorScheme.onError,
    ): SwipeActionItemColors = remember(containerColor, contentColor) {
        SwipeActionItemColors(containerColor, contentColor)
    }

    @Composable
    fun textStyle(): TextStyle = COUITheme.textStyles.bodyXL.copy(fontSize = 15.sp)
}
