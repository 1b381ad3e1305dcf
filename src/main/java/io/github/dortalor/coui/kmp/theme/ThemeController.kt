package io.github.dortalor.coui.kmp.theme

/**
 * Holds the colour scheme mode that COUITheme builds its colours from.
 */
class ThemeController(val colorSchemeMode: ColorSchemeMode) {
    /**
     * System uses the default COUI blue as the seed, with the Fidelity style so that primary stays
     * close to it; the Monet modes use the Monet system colours. systemDark decides between light
     * and dark for System and MonetSystem only.
     */
    fun colors(systemDark: Boolean): Colors = when (colorSchemeMode) {
        ColorSchemeMode.System -> colorsFromSeed(
            seed = COUIThemeColors.blue.tokens(systemDark).primary,
            colorSpec = ThemeColorSpec.Spec2021,
            paletteStyle = ThemePaletteStyle.Fidelity,
            dark = systemDark,
        )
        ColorSchemeMode.MonetSystem -> monetSystemColors(systemDark)
        ColorSchemeMode.MonetLight -> monetSystemColors(false)
        ColorSchemeMode.MonetDark -> monetSystemColors(true)
    }
}
