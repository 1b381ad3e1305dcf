/*
 * Supplies the default sizes, paddings, text styles and colour sets for buttons, drawn either from
 * fixed constants or from COUITheme. Each colour factory takes theme-derived defaults as
 * parameters and builds its ButtonColors or TextButtonColors inside remember, keyed on all four
 * colours, so the same instance is reused until one of them changes. largeWidth reads the current
 * window's container size, asks COUILayoutGrid for a screen tier, and picks a width from that
 * tier. Members marked @Composable read CompositionLocals, so they can only be called during
 * composition.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.utils.COUILayoutGrid

object ButtonDefaults {
    val minWidth: Dp = 132.dp
    val minHeight: Dp = 44.dp
    /**
     * Left as Dp.Unspecified; no concrete radius is fixed here, and the small variant below does
     * the same.
     */
    val cornerRadius: Dp = Dp.Unspecified
    val insideMargin: PaddingValues = PaddingValues(horizontal = 12.dp, vertical = 8.dp)

    val minWidthSmall: Dp = 52.dp
    val minHeightSmall: Dp = 28.dp
    val CornerRadiusSmall: Dp = Dp.Unspecified
    val insideMarginSmall: PaddingValues = PaddingValues(horizontal = 12.dp, vertical = 4.dp)

    val MediumWidth: Dp = 152.dp

    val LargeWidth: Dp = 174.dp
    val SingleLargeWidth: Dp = 296.dp

    val SingleLargeWindowWidth: Dp = 360.dp

    /**
     * Zero, unlike the 132dp and 52dp minimums above.
     */
    val minWidthDesc: Dp = 0.dp

    /**
     * Holds the same values as insideMarginSmall, but is declared as its own value.
     */
    val insideMarginDesc: PaddingValues =
        PaddingValues(horizontal = 12.dp, vertical = 4.dp)

    /**
     * copy keeps every attribute of the theme's buttonL style except the font size, which becomes
     * 14sp.
     */
    @Stable
    @Composable
    fun textStyleSmall(): TextStyle =
        COUITheme.textStyles.buttonL.copy(fontSize = 14.sp)

    @Stable
    @Composable
    fun largeWidth(): Dp {
        // Both container dimensions feed the tier lookup. Only the width is compared against
        // SingleLargeWindowWidth.
        val windowInfo = LocalWindowInfo.current
        val containerWidth = windowInfo.containerDpSize.width
        val containerHeight = windowInfo.containerDpSize.height
        val screenTier = COUILayoutGrid.screenTier(containerWidth, containerHeight)

        // Small tier: 296dp if the window is at least 360dp wide, otherwise unspecified; other tiers: 174dp
        return if (screenTier == COUILayoutGrid.ScreenTier.Small) {
            // For example, a Small-tier window 400dp wide gets 296dp. One 340dp wide gets
            // Dp.Unspecified. A window in any other tier gets 174dp whatever its width.
            if (containerWidth >= SingleLargeWindowWidth) SingleLargeWidth else Dp.Unspecified
        } else {
            LargeWidth
        }
    }

    /**
     * Returns the theme's buttonL style unchanged, whereas the small and sub styles override its
     * font size.
     */
    @Stable
    @Composable
    fun textStyleDesc(): TextStyle =
        COUITheme.textStyles.buttonL

    /**
     * Same base style as textStyleDesc, with the font size reduced to 10sp.
     */
    @Stable
    @Composable
    fun textStyleDescSub(): TextStyle =
        COUITheme.textStyles.buttonL.copy(fontSize = 10.sp)

    // --- Colors ---

    @Stable
    @Composable
    fun buttonColors(
        color: Color = COUITheme.colorScheme.secondaryButton,
        disabledColor: Color = COUITheme.colorScheme.disabledSecondaryButton,
        contentColor: Color = COUITheme.colorScheme.labelPrimary,
        disabledContentColor: Color = COUITheme.colorScheme.disabledOnSecondaryButton
    ): ButtonColors =
        remember(color, disabledColor, contentColor, disabledContentColor) {
            // Because the defaults are read from COUITheme at call time, a theme change yields new
            // colour values, and those new keys make remember build a fresh ButtonColors.
            ButtonColors(
                color = color,
                disabledColor = disabledColor,
                contentColor = contentColor,
                disabledContentColor = disabledContentColor
            )
        }

    @Stable
    @Composable
    fun buttonColorsPrimary(
        color: Color = COUITheme.colorScheme.primary,
        disabledColor: Color = COUITheme.colorScheme.disable,
        contentColor: Color = COUITheme.colorScheme.onPrimary,
        disabledContentColor: Color = COUITheme.colorScheme.disabledOnPrimaryButton
    ): ButtonColors =
        remember(color, disabledColor, contentColor, disabledContentColor) {
            // The disabled background uses the theme's general disable colour rather than a
            // button-specific one.
            ButtonColors(
                color = color,
                disabledColor = disabledColor,
                contentColor = contentColor,
                disabledContentColor = disabledContentColor
            )
        }

    @Stable
    @Composable
    fun buttonColorsTransparent(
        color: Color = COUITheme.colorScheme.transparentButton,
        disabledColor: Color = COUITheme.colorScheme.transparentButton,
        contentColor: Color = COUITheme.colorScheme.onTransparentButton,
        disabledContentColor: Color = COUITheme.colorScheme.disabledOnTransparentButton
    ): ButtonColors =
        remember(color, disabledColor, contentColor, disabledContentColor) {
            // Enabled and disabled backgrounds default to the same transparentButton colour, so by
            // default only the content colour differs when the button is disabled.
            ButtonColors(
                color = color,
                disabledColor = disabledColor,
                contentColor = contentColor,
                disabledContentColor = disabledContentColor
            )
        }

    @Stable
    @Composable
    fun textButtonColors(
        color: Color = COUITheme.colorScheme.secondaryButton,
        disabledColor: Color = COUITheme.colorScheme.disabledSecondaryButton,
        textColor: Color = COUITheme.colorScheme.labelPrimary,
        disabledTextColor: Color = COUITheme.colorScheme.disabledOnSecondaryButton
    ): TextButtonColors =
        remember(color, disabledColor, textColor, disabledTextColor) {
            // Defaults match buttonColors, with the content colours exposed under textColor names
            // for TextButtonColors.
            TextButtonColors(
                color = color,
                disabledColor = disabledColor,
                textColor = textColor,
                disabledTextColor = disabledTextColor
            )
        }

    @Stable
    @Composable
    fun textButtonColorsPrimary(
        color: Color = COUITheme.colorScheme.primary,
        disabledColor: Color = COUITheme.colorScheme.disable,
        textColor: Color = COUITheme.colorScheme.onPrimary,
        disabledTextColor: Color = COUITheme.colorScheme.disabledOnPrimaryButton
    ): TextButtonColors =
        remember(color, disabledColor, textColor, disabledTextColor) {
            // Same defaults as buttonColorsPrimary, including the general disable colour for the
            // disabled background.
            TextButtonColors(
                color = color,
                disabledColor = disabledColor,
                textColor = textColor,
                disabledTextColor = disabledTextColor
            )
        }

    @Stable
    @Composable
    fun textButtonColorsTransparent(
        color: Color = COUITheme.colorScheme.transparentButton,
        disabledColor: Color = COUITheme.colorScheme.transparentButton,
        textColor: Color = COUITheme.colorScheme.onTransparentButton,
        disabledTextColor: Color = COUITheme.colorScheme.disabledOnTransparentButton
    ): TextButtonColors =
        remember(color, disabledColor, textColor, disabledTextColor) {
            // As in buttonColorsTransparent, the background does not change with the enabled state
            // by default; only the text colour does.
            TextButtonColors(
                color = color,
                disabledColor = disabledColor,
                textColor = textColor,
                disabledTextColor = disabledTextColor
            )
        }

    @Stable
    @Composable
    fun textButtonColorsBorderless(
        color: Color = Color.Transparent,
        disabledColor: Color = Color.Transparent,
        textColor: Color = COUITheme.colorScheme.primary,
        disabledTextColor: Color = COUITheme.colorScheme.disable
    ): TextButtonColors =
        remember(color, disabledColor, textColor, disabledTextColor) {
            // Both backgrounds default to Color.Transparent. The text uses primary when enabled
            // and disable when disabled.
            TextButtonColors(
                color = color,
                disabledColor = disabledColor,
                textColor = textColor,
                disabledTextColor = disabledTextColor
            )
        }
}
