package io.github.dortalor.coui.kmp.anim

import androidx.compose.animation.core.Easing
import kotlin.math.pow

/**
 * A factor-based easing curve that accelerates (starts slowly, ends quickly).
 */
class AccelerateEasing(private val factor: Float = 1f) : Easing {
    private val doubleFactor = 2.0f * factor

    override fun transform(fraction: Float): Float {
        if (factor == 1f) return fraction * fraction
        // The exponent is 2 × factor, so factor 1.5 gives fraction cubed, and 0.5 maps to 0.125.
        return (fraction.toDouble().pow(doubleFactor.toDouble())).toFloat()
    }
}
