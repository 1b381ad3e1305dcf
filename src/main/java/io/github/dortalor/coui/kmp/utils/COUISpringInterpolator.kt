package io.github.dortalor.coui.kmp.utils

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Damped spring (unit mass) that moves from 0 to [endPos] starting with [velocity], read over the
 * normalized progress 0..1 of its settle time. [velocity] is divided by [velocityUnit] to give the
 * spring's starting speed. With [normalize], the curve is scaled so progress 1 lands exactly on
 * [endPos].
 */
internal class COUISpringInterpolator(
    stiffness: Double,
    dampingRatio: Double,
    velocity: Double,
    private val endPos: Float,
    velocityUnit: Float,
    normalize: Boolean,
) {
    private val omega = sqrt(stiffness)
    private val zeta = dampingRatio
    private val v0 = velocity / velocityUnit

    // Displacement from the rest point: u(0) = -endPos, u'(0) = v0.
    private val u0 = -endPos.toDouble()

    /** Time for the slowest mode to decay to a thousandth of its size. */
    private val settleTime: Double = ln(1000.0) / when {
        zeta < 1.0 -> zeta * omega
        zeta == 1.0 -> omega
        else -> omega * (zeta - sqrt(zeta * zeta - 1.0))
    }

    private val scale: Double = if (normalize) {
        val end = position(settleTime)
        if (end == 0.0 || end.isNaN()) 1.0 else endPos / end
    } else {
        1.0
    }

    /** Position at [progress] of the settle time, 0 at progress 0 and about [endPos] at 1. */
    fun getInterpolation(progress: Float): Float = (position(progress * settleTime) * scale).toFloat()

    /** Rate of change of [getInterpolation] with respect to progress. */
    fun getSpeed(progress: Float): Float = (speed(progress * settleTime) * settleTime * scale).toFloat()

    private fun position(t: Double): Double = endPos + displacement(t, derivative = false)

    private fun speed(t: Double): Double = displacement(t, derivative = true)

    private fun displacement(t: Double, derivative: Boolean): Double = when {
        zeta < 1.0 -> {
            val wd = omega * sqrt(1.0 - zeta * zeta)
            val a = u0
            val b = (v0 + zeta * omega * u0) / wd
            val decay = exp(-zeta * omega * t)
            val u = a * cos(wd * t) + b * sin(wd * t)
            if (derivative) {
                decay * (-zeta * omega * u + (-a * wd * sin(wd * t) + b * wd * cos(wd * t)))
            } else {
                decay * u
            }
        }
        abs(zeta - 1.0) < 1e-9 -> {
            val b = v0 + omega * u0
            val decay = exp(-omega * t)
            if (derivative) decay * (b - omega * (u0 + b * t)) else decay * (u0 + b * t)
        }
        else -> {
            val root = omega * sqrt(zeta * zeta - 1.0)
            val r1 = -zeta * omega + root
            val r2 = -zeta * omega - root
            // u = c1 e^(r1 t) + c2 e^(r2 t) with c1 + c2 = u0 and r1 c1 + r2 c2 = v0.
            val c2 = (r1 * u0 - v0) / (r1 - r2)
            val c1 = u0 - c2
            if (derivative) {
                c1 * r1 * exp(r1 * t) + c2 * r2 * exp(r2 * t)
            } else {
                c1 * exp(r1 * t) + c2 * exp(r2 * t)
            }
        }
    }
}
