/*
 * Pairs a light and a dark token set. fromColor builds both sets from one or two base colours,
 * forcing each base opaque and deriving the other tokens from it with alpha.
 */
package io.github.dortalor.coui.kmp.theme

import androidx.compose.ui.graphics.Color

data class COUIThemeColor(
    val light: COUIThemeColorTokens,
    val dark: COUIThemeColorTokens
) {
    fun tokens(dark: Boolean): COUIThemeColorTokens = if (dark) this.dark else light

    companion object {
        /**
         * darkColor defaults to color, so a single argument gives both modes the same base.
         */
        fun fromColor(color: Color, darkColor: Color = color): COUIThemeColor {
            return COUIThemeColor(
                light = singleTokens(color, dark = false),
                dark = singleTokens(darkColor, dark = true)
            )
        }

        private fun singleTokens(base: Color, dark: Boolean): COUIThemeColorTokens {
            // Any alpha in the input is dropped, so a translucent base gives the same tokens as
            // its opaque form.
            val base100 = base.copy(alpha = 1f)
            // Hover and active get the same value, 77 in dark mode and 38 in light mode. Apart
            // from these, only the sixth token, 51 versus 31, differs between the two modes.
            val primaryHover = if (dark) base100.withAlpha(77) else base100.withAlpha(38)
            val primaryActive = if (dark) base100.withAlpha(77) else base100.withAlpha(38)
            return COUIThemeColorTokens(
                base100,
                base100,
                primaryHover,
                primaryActive,
                base100.withAlpha(77),
                base100.withAlpha(if (dark) 51 else 31),
                base100.withAlpha(102),
                base100,
                base100,
                base100,
                base100.withAlpha(76)
            )
        }
    }
}
