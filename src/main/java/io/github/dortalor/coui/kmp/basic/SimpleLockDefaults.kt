package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * Default values for [SimpleLock] components.
 */
object SimpleLockDefaults {
    /**
     * Default color configuration for general scenarios.
     *
     * @param filledColor Color of the filled dot (pressed state). Defaults to black (light) or white (dark).
     * @param outlinedColor Color of the outlined dot (default state). Defaults to a semi-transparent mix.
     */
    @Composable
    fun colors(
        filledColor: Color = if (isDark()) Color(0xE6FFFFFF) else Color.Black,
        outlinedColor: Color = if (isDark()) Color(0x66FFFFFF) else Color(0x19000000),
    ): SimpleLockColors =
        remember(filledColor, outlinedColor) {
            // Keyed on both colors, so recomposition returns the same SimpleLockColors instance
            // until either color changes.
            SimpleLockColors(
                filledColor = filledColor,
                outlinedColor = outlinedColor,
            )
        }

    /**
     * Transparent configuration for overlay scenarios (e.g. Lockscreen background).
     * Requires the background to be drawn by the caller.
     */
    @Composable
    fun transparentColors(
        filledColor: Color = Color.White,
        outlinedColor: Color = Color(0x26FFFFFF),
    ): SimpleLockColors =
        remember(filledColor, outlinedColor) {
            // Unlike colors(), these defaults ignore the theme. They give white dots in both light
            // and dark schemes.
            SimpleLockColors(
                filledColor = filledColor,
                outlinedColor = outlinedColor,
            )
        }

    val DotSize: Dp = 10.dp
    val DotSpacing: Dp = 10.dp
    val GlowOffset: Dp = 25.dp

    /**
     * Read from the theme on each call, so the colors() defaults follow the color scheme's dark
     * flag.
     */
    @Composable
    private fun isDark() = COUITheme.colorScheme.isDark
}
