/*
 * Turns a response period and a bounce into a spring step curve usable as an Easing. The
 * constructor derives the frequency, the damping ratio and the branch coefficients once. transform
 * then evaluates the closed-form step response and divides it by its value at 1. Equality and
 * hashing use only response and bounce.
 */
package io.github.dortalor.coui.kmp.anim

import androidx.compose.animation.core.Easing
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.cosh
import kotlin.math.exp
import kotlin.math.sin
import kotlin.math.sinh
import kotlin.math.sqrt

/**
 * 公开的 COUI 弹簧缓和曲线。
 * 通过 response 与 bounce 指定弹簧视觉结果,运行时求解阻尼弹簧方程。
 */
public class COUISpringEasing(
    private val response: Float,
    private val bounce: Float = 0f
) : Easing {
    /**
     * A response of 0 is treated as 1 second.
     */
    private val omega = (2 * PI / if (response == 0f) 1.0 else response.toDouble())
    /**
     * Bounce 0 gives ratio 1 (critical damping); a bounce of 1 or more falls back to 1.15, an
     * overdamped curve.
     */
    private val zeta = (1.0 - bounce).let { if (it <= 0.0) DEFAULT_DAMPING_RATIO else it }
    private val dampedOmega = if (zeta < 1.0) omega * sqrt(1.0 - zeta * zeta) else 0.0
    private val impulse = when {
        zeta < 1.0 -> (omega * zeta) / dampedOmega
        zeta == 1.0 -> zeta * omega
        else -> omega * zeta
    }
    /**
     * Value of the curve at t=1, so that transform(1) comes out as 1; zero or NaN is replaced by
     * 1.
     */
    private val end = raw(1.0).let { if (it == 0.0 || it.isNaN()) 1.0 else it }

    private fun raw(t: Double): Double = 1.0 - when {
        zeta < 1.0 -> exp(-zeta * omega * t) * (cos(dampedOmega * t) + impulse * sin(dampedOmega * t))
        zeta == 1.0 -> (1.0 + impulse * t) * exp(-omega * t)
        else -> {
            val controlOmega = omega * sqrt(zeta * zeta - 1.0)
            exp(-zeta * omega * t) * ((zeta * omega) * sinh(controlOmega * t) + controlOmega * cosh(controlOmega * t)) / controlOmega
        }
    }

    /**
     * Negative fractions are clamped to 0, where every branch of raw gives 0.
     */
    override fun transform(fraction: Float): Float =
        (raw(fraction.coerceAtLeast(0f).toDouble()) / end).toFloat()

    override fun equals(other: Any?): Boolean =
        other is COUISpringEasing && response == other.response && bounce == other.bounce

    override fun hashCode(): Int = response.hashCode() * 31 + bounce.hashCode()
    override fun toString(): String = "COUISpringEasing(response=$response, bounce=$bounce)"

    private companion object {
        const val DEFAULT_DAMPING_RATIO = 1.15
    }
}
