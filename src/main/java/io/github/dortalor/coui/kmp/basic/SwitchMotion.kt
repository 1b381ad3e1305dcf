/*
 * Holds the shared motion constants and pure helpers for the switch: springs for toggling,
 * dragging, settling and state effects, the fling threshold, and functions for thumb stretch,
 * color blending and settle target.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.effect.TouchMotion

import kotlin.math.abs

object SwitchMotion {
    val fractionVisibilityThreshold = 1.5e-3f
    val toggleSpring = TouchMotion.spring(
        0.4f,
        0.3f,
        fractionVisibilityThreshold
    )
    val dragSpring = TouchMotion.spring(
        0.3f,
        0f,
        fractionVisibilityThreshold
    )
    val attachSpring = TouchMotion.spring(
        0.4f,
        0.2f,
        fractionVisibilityThreshold
    )
    val stateEffectSpring = TouchMotion.spring(
        0.3f,
        0f,
        1e-3f
    )
    val transformVelocity = 285.7143f.dp
    private const val stretchPeak = 0.34725848f
    private const val stretchAmount = 0.29999995f

    /**
     * The stretch rises linearly from 1 at fraction 0 to 1.3 at the peak, then falls back to 1 at
     * fraction 1; fraction 0.5 gives about 1.23.
     */
    fun thumbStretch(fraction: Float): Float {
        return if (fraction < stretchPeak) {
            fraction / stretchPeak * stretchAmount + 1f
        } else {
            stretchAmount + 1f - (fraction - stretchPeak) / (1f - stretchPeak) * stretchAmount
        }
    }

    /**
     * Blends each channel linearly without clamping, so fraction 0.25 takes 75% of from and 25% of
     * to.
     */
    fun blendArgb(from: Color, to: Color, fraction: Float): Color {
        val inverse = 1f - fraction
        return Color(
            red = from.red * inverse + to.red * fraction,
            green = from.green * inverse + to.green * fraction,
            blue = from.blue * inverse + to.blue * fraction,
            alpha = from.alpha * inverse + to.alpha * fraction
        )
    }

    /**
     * A fast enough fling wins over position: with limit 14, velocity −20 gives 0 even at fraction
     * 0.9. A fraction of exactly 0.5 settles to 0.
     */
    fun attachTarget(fraction: Float, velocity: Float, velocityLimit: Float): Float = when {
        velocityLimit > 0f && abs(velocity) >= velocityLimit -> {
            if (velocity > 0f) 1f else 0f
        }
        fraction > 0.5f -> 1f
        else -> 0f
    }
}
