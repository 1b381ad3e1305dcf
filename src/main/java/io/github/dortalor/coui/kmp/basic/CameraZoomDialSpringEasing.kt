/*
 * Provides an Easing shaped like a spring's step response, where response sets the period and
 * bounce lowers the damping ratio; transform divides by the curve's value at 1 so the output ends
 * at exactly 1.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Easing
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Spring-shaped easing, normalised so that it ends at 1.
 */
internal class CameraZoomDialSpringEasing(
    response: Double,
    bounce: Double,
) : Easing {
    private val omega = 2 * PI / response
    private val damping = 1.0 - bounce
    /**
     * Falls back to 1 when the value at 1 is zero or NaN, so transform does not divide by zero.
     */
    private val end = raw(1.0).let { if (it == 0.0 || it.isNaN()) 1.0 else it }

    private fun raw(t: Double): Double {
        val x = t.coerceAtLeast(0.0)
        val decay = exp(-damping * omega * x)
        val response = if (damping < 1.0) {
            val dim = omega * sqrt(1.0 - damping * damping)
            decay * (
                cos(dim * x) +
                    (damping * omega / dim) * sin(dim * x)
                )
        } else {
            exp(-omega * x) * (omega * x + 1.0)
        }
        return 1.0 - response
    }

    override fun transform(fraction: Float): Float =
        (raw(fraction.toDouble()) / end).toFloat()
}
