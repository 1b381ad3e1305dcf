/*
 * Holds the search bar's fixed sizes, gaps, font sizes and lift easing, plus two helpers.
 * responsiveHorizontalPadding turns a width and window height into one of three paddings by way of
 * COUILayoutGrid's screen tier. searchBarColors fills unset colors from COUITheme and remembers
 * the resulting SearchBarColors keyed on all eight inputs, so the same instance survives
 * recomposition until any color changes.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.utils.COUILayoutGrid

object SearchBarDefaults {
    /**
     * A 450 ms tween with no delay, eased by a cubic Bezier curve with control points (0.30, 0.00)
     * and (0.10, 1.00).
     */
    val liftAnimationSpec: AnimationSpec<Float> = tween<Float>(450, 0, CubicBezierEasing(0.30f, 0.00f, 0.10f, 1.00f))

    /**
     * Width is Dp.Unspecified, so only the 6.dp vertical margin is defined here.
     */
    val insideMargin = DpSize(Dp.Unspecified, 6.dp)
    val horizontalPaddingCompact = 16.dp
    val horizontalPaddingMedium = 24.dp
    val horizontalPaddingExpanded = 40.dp

    val outerButtonSize = 40.dp
    val outerButtonGap = 12.dp
    val navigationButtonEndGap = 12.dp

    val inputFieldMinHeight = 40.dp
    val inputFieldFontSize = 15.sp
    val leadingIconStartPadding = 12.dp
    val iconExpandLeadingIconStartPadding = 10.dp
    val leadingIconEndPadding = 8.dp
    val editTextEndGap = 4.dp
    val innerButtonGap = 4.dp
    val innerButtonSize = 36.dp

    val functionalDividerWidth = 1.dp
    val functionalDividerHeight = 16.dp

    val nonInstantCancelPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp)
    val cancelFontSize = 14.sp
    val cancelPaddingHorizontal = 16.dp
    val cancelHeight = 40.dp
    val cancelMaxWidth = 152.dp

    val clearButtonVisualSize = 18.dp

    /**
     * Each tier maps to one padding; for example a width that COUILayoutGrid classes as Medium
     * yields 24.dp.
     */
    fun responsiveHorizontalPadding(width: Dp, windowHeight: Dp): Dp =
        when (COUILayoutGrid.screenTier(width, windowHeight)) {
            COUILayoutGrid.ScreenTier.Small -> horizontalPaddingCompact
            COUILayoutGrid.ScreenTier.Medium -> horizontalPaddingMedium
            COUILayoutGrid.ScreenTier.Large -> horizontalPaddingExpanded
        }

    /**
     * Defaults read COUITheme at the call site, so this must run inside composition, and the
     * colors follow the current theme.
     */
    @Composable
    fun searchBarColors(
        backgroundColor: Color = barColor(),
        labelColor: Color = COUITheme.colorScheme.labelSecondary,
        disabledLabelColor: Color = COUITheme.colorScheme.disabledNeutral,
        iconColor: Color = COUITheme.colorScheme.labelSecondary,
        disabledIconColor: Color = COUITheme.colorScheme.disabledNeutral,
        clearIconColor: Color = COUITheme.colorScheme.labelTertiary,
        cancelTextColor: Color = COUITheme.colorScheme.labelPrimary,
        disabledCancelTextColor: Color = COUITheme.colorScheme.disabledNeutral,
    ): SearchBarColors =
        remember(
            backgroundColor,
            labelColor,
            disabledLabelColor,
            iconColor,
            disabledIconColor,
            clearIconColor,
            cancelTextColor,
            disabledCancelTextColor,
        ) {
            // Arguments are passed by position, so their order must match the SearchBarColors
            // constructor.
            SearchBarColors(
                backgroundColor,
                labelColor,
                disabledLabelColor,
                iconColor,
                disabledIconColor,
                clearIconColor,
                cancelTextColor,
                disabledCancelTextColor,
            )
        }

    /**
     * Private default for backgroundColor, read from the theme's bar color.
     */
    @Composable
    private fun barColor(): Color = COUITheme.colorScheme.bar
}
