/*
 * Supplies fixed sizes, spacings and line limits for a search history layout, plus composable
 * helpers that read the theme and the window. insideMargin picks the horizontal padding from the
 * current window width. The text style helpers return theme styles. searchHistoryColors gives each
 * color a theme default and bundles all seven into one SearchHistoryColors that is kept across
 * recompositions. All helpers read composition locals, so they can only be called during
 * composition.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * Default dimensions, text styles and colors for the search history.
 */
object SearchHistoryDefaults {
    val MaxLinesFolded = 8
    /**
     * Int.MAX_VALUE means the expanded state has no practical line cap, unlike the folded limit
     * above.
     */
    val MaxLinesExpanded = Int.MAX_VALUE
    val HorizontalPadding = 16.dp
    val HorizontalPaddingWide = 20.dp
    val WideWindowWidth = 600.dp
    val TopPadding = 16.dp
    val BottomPadding = 32.dp
    val TitleVerticalPadding = 7.dp
    val ClearIconSize = 18.dp
    val ClearPressRadius = 24.dp
    val FlowTopMargin = 8.dp
    val ItemSpacing = 8.dp
    val LineSpacing = 8.dp
    val ChipHeight = 28.dp
    val ChipMinWidth = 52.dp
    val ChipMaxWidth = 300.dp
    val ChipTextMaxWidth = 200.dp
    val ChipHorizontalPadding = 12.dp
    val ToggleIconSize = 16.dp

    // Uses wider horizontal padding once the window reaches WideWindowWidth.
    @Composable
    fun insideMargin(): PaddingValues {
        // For example, a 600dp wide container gives isWide true and 20dp sides, while 599dp gives
        // 16dp.
        val isWide = LocalWindowInfo.current.containerDpSize.width >= WideWindowWidth
        // Keyed on the boolean rather than the width, so the padding is rebuilt only when the
        // threshold is crossed.
        return remember(isWide) {
            val horizontal = if (isWide) HorizontalPaddingWide else HorizontalPadding
            PaddingValues(
                start = horizontal,
                top = TopPadding,
                end = horizontal,
                bottom = BottomPadding
            )
        }
    }

    @Composable
    fun titleTextStyle(): TextStyle = COUITheme.textStyles.buttonM

    @Composable
    fun chipTextStyle(): TextStyle = COUITheme.textStyles.bodyXS

    /**
     * Each default is read from the current color scheme at the call site, so a theme change flows
     * into any color the caller leaves unset.
     */
    @Composable
    fun searchHistoryColors(
        titleColor: Color = COUITheme.colorScheme.labelPrimary,
        clearIconColor: Color = COUITheme.colorScheme.labelSecondary,
        clearPressColor: Color = COUITheme.colorScheme.press,
        chipColor: Color = COUITheme.colorScheme.container8,
        chipContentColor: Color = COUITheme.colorScheme.labelPrimary,
        toggleButtonColor: Color = COUITheme.colorScheme.container8,
        toggleIconColor: Color = COUITheme.colorScheme.labelSecondary
    ): SearchHistoryColors {
        // The same instance is returned until any of the seven colors changes.
        return remember(
            titleColor,
            clearIconColor,
            clearPressColor,
            chipColor,
            chipContentColor,
            toggleButtonColor,
            toggleIconColor
        ) {
            SearchHistoryColors(
                titleColor = titleColor,
                clearIconColor = clearIconColor,
                clearPressColor = clearPressColor,
                chipColor = chipColor,
                chipContentColor = chipContentColor,
                toggleButtonColor = toggleButtonColor,
                toggleIconColor = toggleIconColor,
            )
        }
    }
}
