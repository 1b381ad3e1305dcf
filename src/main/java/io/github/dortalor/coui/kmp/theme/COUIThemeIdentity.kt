package io.github.dortalor.coui.kmp.theme

/**
 * The hue of a theme's identity palettes in COUIThemeColors.overlay.
 */
enum class COUIThemeIdentity { Green, Red, Yellow, Blue, Orange, SkyBlue }
