package io.github.dortalor.coui.kmp.theme

/**
 * Which of an identity's six palettes COUIThemeColors.overlay picks.
 */
enum class COUIThemeOverlaySet { Default, First, Second, Third, Fourth, Fifth }
