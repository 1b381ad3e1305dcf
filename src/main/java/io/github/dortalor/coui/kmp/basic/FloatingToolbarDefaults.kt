/*
 * Holds the fixed sizes, spacings, limits and width breakpoints for a floating toolbar, and builds
 * its colors and backdrop. Shadow elevation, container color and backdrop spec come from
 * FloatingNavigationBarDefaults, so both bars match. Side padding grows with available width in
 * three steps.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.github.dortalor.coui.kmp.effect.MaterialBackdropSpec
import io.github.dortalor.coui.kmp.theme.COUITheme

object FloatingToolbarDefaults {
    val CornerRadius = 22.dp
    val ShadowElevation = FloatingNavigationBarDefaults.ShadowElevation

    val OutSidePadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp)
    val MinHeight = 76.dp

    /**
     * Both breakpoints are exclusive upper bounds checked by horizontalOutSidePadding.
     */
    val CompactWidthBreakpoint = 600.dp
    val ExpandedWidthBreakpoint = 840.dp

    val HorizontalOutSidePaddingCompact = 16.dp
    val HorizontalOutSidePaddingMedium = 24.dp
    val HorizontalOutSidePaddingExpanded = 40.dp
    val MinGroupSpacing = 16.dp
    val MinGroupWidth = 44.dp
    val CapsuleHeight = 44.dp
    val CapsuleInnerPadding = 6.dp
    val ItemSpacing = 4.dp
    val ItemMinWidth = 44.dp
    val ItemHeight = 40.dp
    val IconSize = 24.dp
    val TitleMinWidth = 52.dp
    val TitleMaxWidth = 200.dp
    val TitleHorizontalPadding = 16.dp
    val TitleFontSize = 16.sp
    val RedDotDiameter = 6.dp
    val RedDotOffset = 12.dp

    val MaxVisibleItems = 6
    val MaxGroups = 3
    val OverflowContentDescription = "More"

    @Composable
    fun defaultColor(): Color = FloatingNavigationBarDefaults.color()

    fun backdropSpec(isDark: Boolean): MaterialBackdropSpec =
        FloatingNavigationBarDefaults.backdropSpec(isDark)

    /**
     * For example, 700.dp is not below 600.dp but is below 840.dp, so it gets 24.dp. Exactly
     * 840.dp falls through to 40.dp.
     */
    fun horizontalOutSidePadding(width: Dp): Dp {
        return when {
            width < CompactWidthBreakpoint -> HorizontalOutSidePaddingCompact
            width < ExpandedWidthBreakpoint -> HorizontalOutSidePaddingMedium
            else -> HorizontalOutSidePaddingExpanded
        }
    }

    /**
     * The default colors read COUITheme, so this must run in composition. Remember is keyed on
     * both colors, so recompositions reuse one FloatingToolbarItemColors until either color
     * changes.
     */
    @Composable
    fun itemColors(
        contentColor: Color = COUITheme.colorScheme.labelPrimary,
        disabledContentColor: Color = COUITheme.colorScheme.labelTertiary
    ): FloatingToolbarItemColors = remember(
        contentColor,
        disabledContentColor
    ) {
        FloatingToolbarItemColors(
            contentColor = contentColor,
            disabledContentColor = disabledContentColor
        )
    }
}
