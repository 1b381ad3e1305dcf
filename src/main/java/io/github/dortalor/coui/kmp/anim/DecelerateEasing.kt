package io.github.dortalor.coui.kmp.anim

import androidx.compose.animation.core.Easing
import kotlin.math.pow

/**
 * A factor-based easing curve that decelerates (starts quickly, ends slowly).
 */
class DecelerateEasing(private val factor: Float = 1f) : Easing {
    override fun transform(fraction: Float): Float {
        if (factor == 1f) return 1f - (1f - fraction).let { it * it }
        // This mirrors AccelerateEasing as 1 − (1 − fraction)^(2 × factor). With factor 1.5, a
        // fraction of 0.5 gives 0.875.
        return 1f - ((1f - fraction).toDouble().pow(2.0 * factor)).toFloat()
    }
}
