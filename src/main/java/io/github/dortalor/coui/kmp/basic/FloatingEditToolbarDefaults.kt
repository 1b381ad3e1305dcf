/*
 * Supplies sizing, breakpoint, spacing and color defaults for the floating edit toolbar. The
 * shadow elevation, container color and backdrop spec are taken from the floating navigation bar
 * defaults, so the two bars share those values. Item colors default to the theme's primary and
 * tertiary label colors. They are remembered, so the same instance is kept across recompositions
 * while the inputs stay equal.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.effect.MaterialBackdropSpec
import io.github.dortalor.coui.kmp.theme.COUIRoundCorner
import io.github.dortalor.coui.kmp.theme.COUITheme

object FloatingEditToolbarDefaults {
    val CornerRadius = COUIRoundCorner.Full
    val MinHeight: Dp = 88.dp

    val CompactWidthBreakpoint: Dp = 600.dp
    val ExpandedWidthBreakpoint: Dp = 840.dp

    val HorizontalOutSidePaddingCompact: Dp = 16.dp
    val HorizontalOutSidePaddingMedium: Dp = 24.dp
    val HorizontalOutSidePaddingExpanded: Dp = 40.dp

    val HeightCompact: Dp = 56.dp
    val HeightMediumLarge: Dp = 44.dp
    val InnerPaddingVertical: Dp = 12.dp
    val InnerPaddingHorizontal: Dp = 10.dp
    val ItemSpacing: Dp = 8.dp
    val ItemMaxWidthVertical: Dp = 70.dp
    val ItemMaxWidthHorizontal: Dp = 98.dp
    val SingleItemWidthVertical: Dp = 148.dp
    val SingleItemWidthHorizontal: Dp = 152.dp
    val ItemHeightVertical: Dp = 48.dp
    val ItemHeightHorizontal: Dp = 40.dp

    val IconSize: Dp = 24.dp
    val IconTopPadding: Dp = 4.dp
    val LabelTopSpacing: Dp = 2.dp
    val IconLabelSpacingHorizontal: Dp = 4.dp
    val LabelTextSizeVertical: Dp = 10.dp
    val LabelTextSizeHorizontal: Dp = 14.dp

    /**
     * Delegates to the navigation bar defaults, so changing that value changes both bars.
     */
    val ShadowElevation: Dp = FloatingNavigationBarDefaults.ShadowElevation

    @Composable
    fun color(): Color = FloatingNavigationBarDefaults.color()

    /**
     * This is not composable, so callers must pass the dark-mode flag themselves.
     */
    fun backdropSpec(isDark: Boolean): MaterialBackdropSpec =
        FloatingNavigationBarDefaults.backdropSpec(isDark)

    @Composable
    fun itemColors(
        contentColor: Color = COUITheme.colorScheme.labelPrimary,
        disabledContentColor: Color = COUITheme.colorScheme.labelTertiary,
    ): FloatingEditToolbarColors {
        // Keyed on both colors, so a new FloatingEditToolbarColors is built only when either
        // argument changes.
        return remember(contentColor, disabledContentColor) {
            FloatingEditToolbarColors(
                contentColor = contentColor,
                disabledContentColor = disabledContentColor,
            )
        }
    }
}
