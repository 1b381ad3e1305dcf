package io.github.dortalor.coui.kmp.theme

/**
 * The Material colour spec that colorsFromSeed asks for.
 */
enum class ThemeColorSpec { Spec2021, Spec2025 }
