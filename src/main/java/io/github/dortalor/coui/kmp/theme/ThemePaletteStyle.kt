package io.github.dortalor.coui.kmp.theme

/**
 * The MaterialKolor scheme that colorsFromSeed builds from the seed.
 */
enum class ThemePaletteStyle { TonalSpot, Neutral, Vibrant, Expressive, Rainbow, FruitSalad, Monochrome, Fidelity, Content }
