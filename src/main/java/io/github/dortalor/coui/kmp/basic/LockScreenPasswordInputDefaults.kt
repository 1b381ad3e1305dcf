/*
 * Holds the fixed sizes, count bounds and color set for the lock-screen password input. The
 * measure policy uses height as both the button side and the row height, and the press collector
 * passes it to the spring. The colors function picks a color set by mode and caches it per theme.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.github.dortalor.coui.kmp.theme.COUITheme

object LockScreenPasswordInputDefaults {
    val height: Dp = 48.dp
    val buttonMargin: Dp = 12.dp
    /**
     * Used only when the parent gives unbounded width: 268 + 12 + 48 gives a 328dp row.
     */
    val FieldWidth: Dp = 268.dp
    val fieldPadding: Dp = 16.dp
    val fieldPaddingVertical: Dp = 10.5.dp
    val iconSize: Dp = 24.dp
    val errorFontSize: TextUnit = 10.sp
    val errorPaddingTop: Dp = 8.dp
    val errorPaddingHorizontal: Dp = 32.dp
    val minCount: Int = 6
    val maxCount: Int = 16

    val DesktopFallbackColor = Color(0x33FFFFFF)

    @Composable
    fun colors(mode: LockScreenPasswordInputMode = LockScreenPasswordInputMode.Setting): LockScreenPasswordInputColors {
        val theme = COUITheme.colorScheme
        val cardBackground = theme.cardBackground
        val labelPrimary = theme.labelPrimary
        val labelTertiary = theme.labelTertiary
        val labelSecondary = theme.labelSecondary
        val error = theme.error
        
        // The theme colors are read into locals so they can act as remember keys. A theme change
        // alters a key and builds a new color set; recomposition with the same theme and mode
        // reuses the cached one.
        return remember(mode, cardBackground, labelPrimary, labelTertiary, labelSecondary, error) {
            // Desktop mode ignores the theme except for error, using transparent backgrounds and
            // white text.
            if (mode == LockScreenPasswordInputMode.Desktop) {
                LockScreenPasswordInputColors(
                    backgroundPressed = Color.Transparent,
                    backgroundNormal = Color.Transparent,
                    buttonContent = Color.White,
                    buttonContentDisabled = DesktopTertiary,
                    iconTint = DesktopTertiary,
                    textPrimary = Color.White,
                    textSecondary = Color.White,
                    error = theme.error,
                )
            } else {
                // Every other mode, including the default Setting, draws backgrounds from the card
                // color and text and icons from the label colors.
                LockScreenPasswordInputColors(
                    backgroundPressed = theme.cardBackground,
                    backgroundNormal = theme.cardBackground,
                    buttonContent = theme.labelPrimary,
                    buttonContentDisabled = theme.labelSecondary,
                    iconTint = theme.labelTertiary,
                    textPrimary = theme.labelPrimary,
                    textSecondary = theme.labelSecondary,
                    error = theme.error,
                )
            }
        }
    }
}
