/*
 * Converts percent-scaled Oklab components to a Compose Color by mapping L to 0..1 and a and b to
 * ±0.4 (a = 50 gives 0.2), clamping each before Transforms.okLabToColor.
 */
package io.github.dortalor.coui.kmp.color.space

import androidx.compose.ui.graphics.Color
import io.github.dortalor.coui.kmp.color.core.Transforms

/**
 * 打包 Ok Lab 颜色（L: 0-100, a: -100-100, b: -100-100）。
 */
data class OkLab(val l: Float, val a: Float, val b: Float) {
    fun toColor(alpha: Float = 1f): Color {
        val arr = floatArrayOf(
            (l / 100f).coerceIn(0f, 1f),
            (a / 100f * 0.4f).coerceIn(-0.4f, 0.4f),
            (b / 100f * 0.4f).coerceIn(-0.4f, 0.4f)
        )
        return Transforms.okLabToColor(arr, alpha)
    }
}
