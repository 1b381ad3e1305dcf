/*
 * Moves one float toward its target as a damped spring, solving the motion in closed form for each
 * dt. configure sets the frequency and damping, and step snaps to rest once isSettled holds.
 */
package io.github.dortalor.coui.kmp.basic

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Response/bounce-parametrised damped spring over floats, advanced by frame time deltas.
 * Changing the target mid-animation keeps the current value and velocity.
 */
internal class PopupSpring(private val epsilon: Float) {
    var value = 0f
    var target = 0f
    var velocity = 0f
    private var omega = 0f
    private var zeta = 1f

    fun configure(response: Float, bounce: Float) {
        // Angular frequency comes from the response period, so a response of 0.35 gives 2π/0.35 ≈
        // 17.95 rad/s.
        omega = (2f * PI.toFloat()) / response
        // A bounce of 0.15 gives zeta 0.85 and takes the underdamped branch, while a bounce of 0
        // or less gives 1, which is critically damped; the upper clamp keeps 1 - zeta²
        // non-negative for the sqrt.
        zeta = (1f - bounce).coerceIn(0.01f, 1f)
    }

    fun snap(to: Float) {
        value = to
        target = to
        velocity = 0f
    }

    val isSettled get() = abs(value - target) < epsilon && abs(velocity) < epsilon * 62.5f

    fun step(dt: Float) {
        // A dt of zero, as on a first frame, leaves value and velocity unchanged.
        if (dt <= 0f) return
        val x = value - target
        val v = velocity
        if (zeta >= 1f) { // critically damped
            val b = v + omega * x
            val e = exp(-omega * dt)
            value = target + (x + dt * b) * e
            velocity = (b - omega * (x + dt * b)) * e
        } else { // underdamped
            val od = omega * sqrt(1f - zeta * zeta)
            val b = (v + zeta * omega * x) / od
            val e = exp(-zeta * omega * dt)
            val c = cos(od * dt)
            val s = sin(od * dt)
            value = target + e * (x * c + b * s)
            velocity = e * ((b * od - zeta * omega * x) * c - (x * od + zeta * omega * b) * s)
        }
        if (isSettled) snap(target)
    }
}
