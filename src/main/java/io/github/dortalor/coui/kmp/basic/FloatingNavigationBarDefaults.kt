/*
 * Groups the fixed sizes, scales and backdrop settings for the floating navigation bar with
 * composable helpers that read the current COUITheme color scheme. itemColors builds a
 * FloatingNavigationBarColors from theme defaults or caller overrides. It caches the result with
 * remember, so one instance lasts across recompositions until one of its three colors changes.
 * backdropSpec picks one of two MaterialBackdropSpec values built once with the object, based on
 * dark mode.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.effect.MaterialBackdropSpec
import io.github.dortalor.coui.kmp.theme.COUIRoundCorner
import io.github.dortalor.coui.kmp.theme.COUITheme

object FloatingNavigationBarDefaults {
    /**
     * This is an alpha on a 0 to 255 scale turned into a fraction: 184/255 ≈ 0.72, applied to
     * labelPrimary for unselected items.
     */
    private const val LABEL_PRIMARY_VARIANT_ALPHA = 184f / 255f

    val CornerRadius: Dp = COUIRoundCorner.Full
    val HorizontalOutSidePadding: Dp = 16.dp
    val VerticalOutSidePadding: Dp = 16.dp
    val ShadowElevation: Dp = 24.dp
    val Height: Dp = 56.dp
    val HorizontalPadding: Dp = 12.dp
    val ItemSpacing: Dp = 8.dp
    val ItemMaxWidth: Dp = 70.dp
    val ItemHeight: Dp = 48.dp
    val ItemMaskHorizontalOutset: Dp = 8.dp
    val IconSize: Dp = 24.dp
    val IconTopPadding: Dp = 4.dp
    val LabelTopSpacing: Dp = 2.dp
    val LabelTextSize: Dp = 10.dp
    val LargeIconSize: Dp = 40.dp
    val LargeIconOverflow: Dp = 14.dp
    val BadgeTopOverflow: Dp = 4.dp
    val BadgeEndOverflowOneDigit: Dp = 6.dp
    val BadgeEndOverflowTwoDigits: Dp = 9.dp
    val BadgeEndOverflowThreeDigits: Dp = 10.dp
    val ExpansionSlotSize: Dp = 56.dp
    val ExpansionSpacing: Dp = 12.dp
    val ExpansionHiddenScale: Float = 0.50f
    val CompactWidthBreakpoint: Dp = 600.dp
    val HiddenScale: Float = 0.8f
    /**
     * The value is in pixels rather than Dp like the sizes above, so nothing here scales it by
     * screen density.
     */
    val HiddenBlurRadiusPx: Float = 30f

    @Composable
    fun color(): Color = COUITheme.colorScheme.bar

    fun backdropSpec(isDark: Boolean): MaterialBackdropSpec = if (isDark) BackdropDark else BackdropLight

    /**
     * The defaults are evaluated during composition, so they follow the active theme; the
     * unselected color reuses labelPrimary at reduced alpha rather than a separate token.
     */
    @Composable
    fun itemColors(
        selectedColor: Color = COUITheme.colorScheme.labelPrimary,
        unselectedColor: Color =
            COUITheme.colorScheme.labelPrimary.copy(
                alpha = LABEL_PRIMARY_VARIANT_ALPHA
            ),
        disabledColor: Color = COUITheme.colorScheme.disabledNeutral
    ): FloatingNavigationBarColors = remember(
        selectedColor,
        unselectedColor,
        disabledColor
    ) {
        FloatingNavigationBarColors(
            selectedColor = selectedColor,
            unselectedColor = unselectedColor,
            disabledColor = disabledColor
        )
    }

    private val BackdropLight: MaterialBackdropSpec =
        MaterialBackdropSpec(
            blurRadiusPx = 25f,
            layer1 = Color(0xB3666666),
            mode1 = BlendMode.ColorDodge,
            layer2 = Color(0x99F5F5F5),
            mode2 = BlendMode.Luminosity
        )

    /**
     * The dark spec keeps the light spec's 25px blur and Luminosity second layer, but uses Overlay
     * instead of ColorDodge for the first layer.
     */
    private val BackdropDark: MaterialBackdropSpec =
        MaterialBackdropSpec(
            blurRadiusPx = 25f,
            layer1 = Color(0x80666666),
            mode1 = BlendMode.Overlay,
            layer2 = Color(0xB3262626),
            mode2 = BlendMode.Luminosity
        )
}
