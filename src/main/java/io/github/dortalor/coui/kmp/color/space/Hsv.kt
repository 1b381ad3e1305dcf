/*
 * Converts an HSV color, with hue in degrees and saturation and value in percent, to a Compose
 * Color; the hue is wrapped so -30 becomes 330.
 */
package io.github.dortalor.coui.kmp.color.space

import androidx.compose.ui.graphics.Color

/**
 * 打包 HSV 颜色。
 */
data class Hsv(val h: Float, val s: Float, val v: Float) {
    fun toColor(alpha: Float = 1f): Color {
        val normalizedHue = ((h % 360f) + 360f) % 360f
        return Color.hsv(
            hue = normalizedHue,
            saturation = (s / 100f).coerceIn(0f, 1f),
            value = (v / 100f).coerceIn(0f, 1f),
            alpha = alpha
        )
    }
}
