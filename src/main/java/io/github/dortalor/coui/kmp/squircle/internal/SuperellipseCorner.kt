package io.github.dortalor.coui.kmp.squircle.internal

import io.github.dortalor.coui.kmp.squircle.SquircleDefaults
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/**
 * Superellipse (Lamé) corners.
 *
 * Unit quadrant `{(x,y) | x^n + y^n = 1}`, `n = max(weight, 2)`, split on the
 * diagonal at `x = y = 2^(-1/n)`: the first half is traced along x from (0, 1),
 * the second half along y down to (1, 0).
 */
internal object SuperellipseCorner {

    // Cubic segments per quadrant, half of them traced along each axis.
    const val SEGMENTS = 12
    /**
     * Must equal SEGMENTS / 2, because the two loops together write exactly SEGMENTS * 6 floats.
     */
    const val SEGMENTS_PER_HALF = 6

    /** Clamp to the supported weight range; NaN falls back to the default weight. */
    fun clampWeight(weight: Float): Float = when {
        // coerceIn passes NaN through, so NaN is caught first.
        weight.isNaN() -> SquircleDefaults.weight
        else -> weight.coerceIn(SquircleDefaults.weightMin, SquircleDefaults.weightMax)
    }

    /**
     * Absent geometry weight is shape-derived: fully rounded capsules default to
     * the capsule weight; partial rounded corners default to the G2 default weight.
     * Explicit values are clamped with [clampWeight].
     */
    fun resolveWeight(weight: Float, fullyRounded: Boolean): Float = when (weight) {
        // The sentinel is checked before clamping so that it is not pulled into range.
        SquircleDefaults.UnspecifiedWeight ->
            if (fullyRounded) SquircleDefaults.capsuleWeight else SquircleDefaults.DefaultG2Weight
        else -> clampWeight(weight)
    }

    /**
     * Normalize a public weight without replacing the unspecified sentinel; other
     * values are clamped with [clampWeight].
     */
    fun normalizeWeight(weight: Float): Float = if (weight == SquircleDefaults.UnspecifiedWeight) {
        // Kept as is so resolveWeight can still choose the shape-dependent default.
        weight
    } else {
        clampWeight(weight)
    }

    /** Superellipse exponent n, never below 2. */
    fun exponent(weight: Float): Float = max(clampWeight(weight), 2f)

    /** Unit-quadrant outline from (0, 1) to (1, 0) as [SEGMENTS] cubics of (c1x, c1y, c2x, c2y, endX, endY). */
    fun unitQuarter(weight: Float): FloatArray {
        val n = exponent(weight).toDouble()
        // Splits the diagonal into equal steps. n = 4 gives 2^(-1/4) ≈ 0.841 and step ≈ 0.140.
        val step = 2.0.pow(-1.0 / n) / SEGMENTS_PER_HALF
        val out = FloatArray(SEGMENTS * 6)

        // The clamps keep pow away from negative bases, which yield NaN.
        fun lp(t: Double) = (1.0 - t.coerceAtLeast(0.0).pow(n)).coerceAtLeast(0.0).pow(1.0 / n)
        fun lpDerivative(t: Double): Double {
            // Zero slope at x = 0 keeps the top flat, and the 1e-12 floor keeps the negative power
            // finite.
            if (t <= 0.0) return 0.0
            val inside = (1.0 - t.pow(n)).coerceAtLeast(1e-12)
            return -t.pow(n - 1.0) * inside.pow(1.0 / n - 1.0)
        }

        var index = 0
        for (segment in 0 until SEGMENTS_PER_HALF) {
            val d0 = segment * step
            val d3 = (segment + 1) * step
            val sideStart = lp(d0)
            val sideEnd = lp(d3)
            val sideStartSlope = lpDerivative(d0)
            val sideEndSlope = lpDerivative(d3)
            val handle = step / 3.0
            // Hermite to Bézier: handles are step / 3 along x and slope · step / 3 along y.
            out[index++] = (d0 + handle).toFloat()
            out[index++] = (sideStart + sideStartSlope * handle).toFloat()
            out[index++] = (d3 - handle).toFloat()
            out[index++] = (sideEnd - handle * sideEndSlope).toFloat()
            out[index++] = d3.toFloat()
            out[index++] = sideEnd.toFloat()
        }
        // In the mirrored half x = lp(y), with y falling from the diagonal, hence the negative
        // handle. It starts at (diag, diag), where the first half ended.
        for (segment in 0 until SEGMENTS_PER_HALF) {
            val sideStart = (SEGMENTS_PER_HALF - segment) * step
            val sideEnd = (SEGMENTS_PER_HALF - segment - 1) * step
            val capStart = lp(sideStart)
            val capEnd = lp(sideEnd)
            val capStartSlope = lpDerivative(sideStart)
            val capEndSlope = lpDerivative(sideEnd)
            val handle = -step / 3.0
            out[index++] = (capStart + capStartSlope * handle).toFloat()
            out[index++] = (sideStart + handle).toFloat()
            out[index++] = (capEnd - capEndSlope * handle).toFloat()
            out[index++] = (sideEnd - handle).toFloat()
            out[index++] = capEnd.toFloat()
            out[index++] = sideEnd.toFloat()
        }
        // Pins the final end point to exactly (1, 0).
        out[SEGMENTS * 6 - 2] = 1f
        out[SEGMENTS * 6 - 1] = 0f
        return out
    }

    /** `r` in `[0, min(w,h)/2]`. A negative border-box snaps to a visible zero. */
    fun effectiveRadius(radius: Float, width: Float, height: Float): Float {
        val halfMin = min(width, height) * 0.5f
        // The upper bound is floored at 0 so coerceIn never gets a max below its min for negative
        // sizes. A 100×40 rect with radius 30 gives 20.
        return if (radius.isNaN()) 0f else radius.coerceIn(0f, max(halfMin, 0f))
    }
}
