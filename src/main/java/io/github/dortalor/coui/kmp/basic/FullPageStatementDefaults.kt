/*
 * Holds the fixed sizes and composable factories for a full-page statement layout. Two helpers
 * each pick one of three sizes: one from the window height, the other from the available width.
 * The composable factories read their default colors from COUITheme and remember their result
 * keyed on those colors, so recomposition with unchanged colors reuses the same object.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme

object FullPageStatementDefaults {
    val titleMarginTop: Dp = 12.dp
    val titleMarginBottom: Dp = 12.dp
    val titleMarginHorizontal: Dp = 24.dp
    val contentPadding: PaddingValues = PaddingValues(start = 24.dp, top = 12.dp, end = 24.dp, bottom = 14.dp)
    val scrollFadeLength: Dp = 32.dp
    val statementMaxHeight: Dp = 248.dp

    /**
     * Thresholds are inclusive and checked tallest first: 560.dp or more gives 160.dp, 300.dp up
     * to below 560.dp gives 120.dp, and anything lower gives 80.dp; for example, a 400.dp window
     * caps the title at 120.dp.
     */
    fun titleMaxHeight(windowHeight: Dp): Dp = when {
        windowHeight >= 560.dp -> 160.dp
        windowHeight >= 300.dp -> 120.dp
        else -> 80.dp
    }

    val titleMarginShort: Dp = 3.dp
    /**
     * Same value as the lower threshold in titleMaxHeight, but the two are separate constants, so
     * changing one does not move the other.
     */
    val shortWindowHeight: Dp = 300.dp
    val primaryButtonMarginTop: Dp = 20.dp
    val primaryButtonMarginBottom: Dp = 16.dp
    val primaryButtonMarginTopShort: Dp = 10.dp
    val primaryButtonMarginBottomShort: Dp = 8.dp
    val smallLandSmallestWidth: Dp = 480.dp
    val landButtonHeight: Dp = 44.dp
    val landButtonMarginHorizontal: Dp = 37.dp
    val landButtonSpacing: Dp = 8.dp
    val landButtonMarginTop: Dp = 16.dp
    val landButtonMarginBottom: Dp = 24.dp
    val secondaryButtonMarginBottom: Dp = 24.dp

    val PrimaryButtonWidthCompact: Dp = 174.dp
    val PrimaryButtonWidthMedium: Dp = 220.dp
    val PrimaryButtonWidthExpanded: Dp = 280.dp
    val MediumWidthThreshold: Dp = 300.dp
    val ExpandedWidthThreshold: Dp = 600.dp

    /**
     * Checked widest first, so the first threshold met wins: 450.dp gives 220.dp, exactly 600.dp
     * gives 280.dp, and anything below 300.dp gives 174.dp.
     */
    fun primaryButtonWidth(availableWidth: Dp): Dp = when {
        availableWidth >= ExpandedWidthThreshold -> PrimaryButtonWidthExpanded
        availableWidth >= MediumWidthThreshold -> PrimaryButtonWidthMedium
        else -> PrimaryButtonWidthCompact
    }

    /**
     * Remembered only against color, so a new TextLinkStyles is built only when the color changes;
     * the pressed style keeps the hue and sets its alpha to LinkPressedAlpha.
     */
    @Composable
    fun linkStyles(color: Color = COUITheme.colorScheme.link): TextLinkStyles = remember(color) {
        TextLinkStyles(
            style = SpanStyle(color = color),
            pressedStyle = SpanStyle(color = color.copy(alpha = LinkPressedAlpha)),
        )
    }

    /**
     * Changing any one of the three colors rebuilds the FullPageStatementColors; otherwise the
     * same instance is returned across recompositions.
     */
    @Composable
    fun fullPageStatementColors(
        titleColor: Color = COUITheme.colorScheme.labelPrimary,
        contentColor: Color = COUITheme.colorScheme.labelSecondary,
        secondaryButtonColor: Color = COUITheme.colorScheme.primary,
    ): FullPageStatementColors = remember(titleColor, contentColor, secondaryButtonColor) {
        FullPageStatementColors(
            titleColor = titleColor,
            contentColor = contentColor,
            secondaryButtonColor = secondaryButtonColor,
        )
    }

    /**
     * Applied with copy(alpha = ...), so it replaces the link color's alpha rather than scaling
     * it.
     */
    private val LinkPressedAlpha = 0.3019608f
}
