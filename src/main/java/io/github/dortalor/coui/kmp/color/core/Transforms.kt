package io.github.dortalor.coui.kmp.color.core

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.colorspace.ColorSpaces
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Conversions from the Ok colour spaces to sRGB colours.
 */
object Transforms {
    /**
     * lab holds L (0..1), a and b; the result is converted to sRGB, clamped to its gamut.
     */
    fun okLabToColor(lab: FloatArray, alpha: Float): Color =
        Color(lab[0], lab[1], lab[2], alpha, ColorSpaces.Oklab).convert(ColorSpaces.Srgb)

    /**
     * l (0..1), chroma c and hue h in degrees, taken through Ok Lab: a = c·cos h, b = c·sin h.
     */
    fun oklchToColor(l: Float, c: Float, h: Float, alpha: Float): Color {
        val radians = h * PI.toFloat() / 180f
        return okLabToColor(floatArrayOf(l, c * cos(radians), c * sin(radians)), alpha)
    }
}
