/*
 * Converts percent-scaled Oklch components to a Compose Color: L maps to 0..1, chroma maps to
 * 0..0.4 (C = 25 gives 0.1), and hue wraps into [0, 360) before Transforms.oklchToColor.
 */
package io.github.dortalor.coui.kmp.color.space

import androidx.compose.ui.graphics.Color
import io.github.dortalor.coui.kmp.color.core.Transforms

/**
 * 打包 Ok Lch 颜色（L: 0-100, C: 0-100, h: 0-360）。
 */
data class OkLch(val l: Float, val c: Float, val h: Float) {
    fun toColor(alpha: Float = 1f): Color {
        val nL = (l / 100f).coerceIn(0f, 1f)
        val nC = (c / 100f * 0.4f).coerceIn(0f, 0.4f)
        val nH = ((h % 360f) + 360f) % 360f
        return Transforms.oklchToColor(
            l = nL,
            c = nC,
            h = nH,
            alpha = alpha
        )
    }
}
