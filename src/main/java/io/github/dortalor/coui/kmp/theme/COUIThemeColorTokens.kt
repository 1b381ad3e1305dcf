package io.github.dortalor.coui.kmp.theme

import androidx.compose.ui.graphics.Color

/**
 * The eleven colours that one theme colour gives, in the order COUIThemeColors lists them.
 */
class COUIThemeColorTokens(
    val primary: Color,
    val containerTheme: Color,
    val primaryHover: Color,
    val primaryActive: Color,
    val disable: Color,
    val secondary: Color,
    val focusOutline: Color,
    val labelTheme: Color,
    val primaryText: Color,
    val primaryTextOnPopup: Color,
    val containerThemeHalftone: Color,
)
