package io.github.dortalor.coui.kmp.squircle.internal

import androidx.compose.ui.graphics.Path
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Soft capsule outline. Each quadrant is traced by bisecting a signed distance field along the
 * straight side and around the cap, and the traced points are joined with Hermite cubics. The
 * side-to-cap junction is smoothed inside a band scaled by the short half side, and [capsuleMix]
 * controls how this contour is blended with the plain stadium distance.
 */
@Suppress("TooManyFunctions")
internal object SoftCapsule {

    const val MIN_RADIUS_PX = 2f

    // Weights at or below this use the smoothed capsule contour alone (see [capsuleMix]).
    const val PURE_CAPSULE_WEIGHT = 1.005f
    private const val K_ABS = 1.0
    // Width of the junction band along the long side, in units of SCALE_PER_RADIUS · halfShort.
    private const val JUNCTION_X_BAND = 70.0
    // Height of the junction band next to the long side, in units of SCALE_PER_RADIUS · halfShort.
    private const val JUNCTION_Y_BAND = 60.0
    private const val CAP_SEGMENTS = 16
    private const val GRADIENT_STEP = 1e-4
    // Bisection steps used to find the contour along a ray.
    private const val ROOT_ITERATIONS = 36

    /**
     * Throws on an empty array, since radii[0] is read first. Every radius must lie within EPSILON
     * of the first before the size check runs.
     */
    fun isFullyRounded(radii: FloatArray, width: Float, height: Float): Boolean {
        val first = radii[0]
        if (radii.any { abs(it - first) > EPSILON }) return false
        return isFullyRounded(first, width, height)
    }

    fun isFullyRounded(
        topLeft: Float,
        topRight: Float,
        bottomRight: Float,
        bottomLeft: Float,
        width: Float,
        height: Float,
    ): Boolean {
        // Each corner is compared with topLeft, so the four radii pass only when all lie within
        // EPSILON of it.
        if (abs(topRight - topLeft) > EPSILON) return false
        if (abs(bottomRight - topLeft) > EPSILON) return false
        if (abs(bottomLeft - topLeft) > EPSILON) return false
        return isFullyRounded(topLeft, width, height)
    }

    /**
     * A 100×40 rect counts as fully rounded from radius 20 up.
     */
    fun isFullyRounded(radius: Float, width: Float, height: Float): Boolean =
        radius >= min(width, height) * 0.5f

    /** Blend factor for [distance]: 1 at or below [PURE_CAPSULE_WEIGHT], -1 from weight 2 on, smoothstep in between. */
    fun capsuleMix(weight: Float): Float = when {
        // Between PURE_CAPSULE_WEIGHT and 2 the result stays in [0, 1]. Weight 1.5 gives t = 0.5
        // and so a mix of 0.5.
        weight >= 2f -> -1f
        weight <= PURE_CAPSULE_WEIGHT -> 1f
        else -> ((weight - 2f) / (1f - 2f)).coerceIn(0f, 1f).let { it * it * (3f - 2f * it) }
    }

    /** Signed distance: the smoothed capsule contour when [mix] ≥ 1, else blended with the plain stadium distance by [mix]. */
    @Suppress("LongParameterList")
    fun distance(u: Double, v: Double, halfLong: Double, halfShort: Double, mix: Double): Double {
        val straightHalfSpan = max(halfLong - halfShort, 0.0)
        // sqrt(u² + 1) follows abs(u) for large u but is smooth at zero, where it is 1. The
        // finite-difference gradient therefore sees no kink on the axes.
        val magnitude = sqrt(u * u + 1.0)
        val drop = sqrt(v * v + 1.0)
        // With halfShort = 20 this gives scale 0.25, jumpEpsilon 6.65, side 17.5 and verticalBand
        // 15. The floors keep the smoothstep edges apart when halfShort is 0.
        val scale = SCALE_PER_RADIUS * halfShort
        val jumpEpsilon = max(K_MAX * scale, 1e-4)
        val side = max(JUNCTION_X_BAND * scale, 1e-3)
        val verticalBand = max(JUNCTION_Y_BAND * scale, 1e-3)
        val shifted = magnitude - straightHalfSpan
        val sideX = max(shifted, 0.0)
        // Soft max(shifted, 0): close to shifted well past the junction, close to 0 well before
        // it, and jumpEpsilon / 2 at shifted = 0.
        val sharpSeparation = (sqrt(shifted * shifted + jumpEpsilon * jumpEpsilon) + shifted) * 0.5
        val topFade = 1.0 - smoothstep(0.0, side, abs(shifted))
        val leftFade = smoothstep(halfShort - verticalBand, halfShort, drop)
        // The soft separation applies only where both fades are on: within side of the junction
        // along u and within verticalBand of the long edge.
        val junctionWeight = (topFade * leftFade).coerceIn(0.0, 1.0)
        val junctionSeparation = sideX + (sharpSeparation - sideX) * junctionWeight
        // Negative inside the contour, and root depends on that sign.
        val r = sqrt(junctionSeparation * junctionSeparation + drop * drop) - halfShort
        if (mix >= 1.0) return r
        // Exact stadium distance: a segment of half length straightHalfSpan, widened by halfShort.
        val dx = abs(u) - straightHalfSpan
        val dy = abs(v)
        val circle =
            sqrt(max(dx, 0.0) * max(dx, 0.0) + max(dy, 0.0) * max(dy, 0.0)) + min(max(dx, dy), 0.0) - halfShort
        // A mix of 0 gives the plain stadium, and a negative mix extrapolates past it.
        return circle + (r - circle) * mix
    }

    /** Append the CW closed contour (top = along +x) inscribed in the (left,top,w,h) rect to [path]. */
    fun appendContour(path: Path, left: Float, top: Float, width: Float, height: Float, mix: Float) {
        // Taller rects use a swapped frame so that local s always runs along the long side. px and
        // py map (s, d) back, with d pointing up when unswapped.
        val swap = height > width
        val halfLong = (if (swap) height else width) * 0.5
        val halfShort = (if (swap) width else height) * 0.5
        val quarter = quarterSegments(halfLong, halfShort, mix.toDouble())
        val centerX = left + width * 0.5
        val centerY = top + height * 0.5
        fun px(s: Double, d: Double, sx: Int, sy: Int) =
            (centerX + if (swap) sy * d else sx * s).toFloat()
        fun py(s: Double, d: Double, sx: Int, sy: Int) =
            (centerY + if (swap) sx * s else sy * -d).toFloat()

        val first = quarter.start
        path.moveTo(px(first[0], first[1], 1, 1), py(first[0], first[1], 1, 1))
        intArrayOf(1, 1, 1, -1, -1, -1, -1, 1)  // per quadrant: (sx, sy) reflection sign
            .asSequence()
            .chunked(2)
            .map { it[0] to it[1] }
            .forEachIndexed { quadrant, (sx, sy) ->
                val segments = quarter.segments
                // Each odd quadrant is one reflection away from its neighbour, which reverses
                // direction. Its segments are walked backwards to keep the outline continuous and
                // clockwise.
                if (quadrant % 2 == 0) {
                    segments.forEach { seg ->
                        path.cubicTo(
                            px(seg[0], seg[1], sx, sy),
                            py(seg[0], seg[1], sx, sy),
                            px(seg[2], seg[3], sx, sy),
                            py(seg[2], seg[3], sx, sy),
                            px(seg[4], seg[5], sx, sy),
                            py(seg[4], seg[5], sx, sy),
                        )
                    }
                } else {
                    for (index in segments.indices.reversed()) {
                        val seg = segments[index]
                        // Reversed traversal: the control points swap and each segment ends at the
                        // previous segment's end point (the first segment at the quarter start).
                        val previousTo = if (index == 0) first else segments[index - 1].let { doubleArrayOf(it[4], it[5]) }
                        path.cubicTo(
                            px(seg[2], seg[3], sx, sy),
                            py(seg[2], seg[3], sx, sy),
                            px(seg[0], seg[1], sx, sy),
                            py(seg[0], seg[1], sx, sy),
                            px(previousTo[0], previousTo[1], sx, sy),
                            py(previousTo[0], previousTo[1], sx, sy),
                        )
                    }
                }
            }
        // The quarter start has s = 0, so the x reflections leave it unchanged. The last segment
        // already lands on it, and close() adds no visible edge.
        path.close()
    }

    /** Start point of one quadrant and its cubic segments, each stored as (c1, c2, end). */
    private class Quarter(val start: DoubleArray, val segments: List<DoubleArray>)

    @Suppress("LongMethod", "CyclomaticComplexMethod")
    private fun quarterSegments(halfLong: Double, halfShort: Double, mix: Double): Quarter {
        val straightHalfSpan = max(halfLong - halfShort, 0.0)
        val separationBandEnd = max(
            JUNCTION_X_BAND * halfShort * SCALE_PER_RADIUS,
            1e-3,
        )
        /**
         * For halfLong 100 and halfShort 20: span 80, band 17.5, separationStart 61.5. Below it
         * sqrt(u²+1) ≤ abs(u)+1 keeps the junction weight at 0, so the contour is flat and one
         * straight cubic covers it.
         */
        val separationStart = max(straightHalfSpan - separationBandEnd - 1.0, 0.0)

        val segments = ArrayList<DoubleArray>()
        val squircleStart = sideQuarter(halfLong, halfShort, mix, 0.0)

        /**
         * Skipped for circles and short rects, where separationStart is 0.
         */
        if (separationStart > 0.0) {
            val from = squircleStart
            val to = doubleArrayOf(separationStart, from[1])
            val fromDistance = from[0] + (to[0] - from[0]) / 3
            segments += doubleArrayOf(
                fromDistance,
                from[1],
                from[0] + (to[0] - from[0]) * 2 / 3,
                from[1],
                to[0],
                to[1],
            )
        }

        /**
         * Skipped when straightHalfSpan is 0, which leaves only the cap.
         */
        if (straightHalfSpan > separationStart) {
            hermite(
                segments,
                separationStart,
                straightHalfSpan,
                SIDE_SEGMENTS,
            ) { sideQuarter(halfLong, halfShort, mix, it) }
        }
        /**
         * At theta = π/2 the cap searches straight up from (straightHalfSpan, 0), the same ray as
         * the last side point, so the two runs meet. The negative step turns the theta derivative
         * into the travel direction.
         */
        hermite(
            segments,
            PI / 2,
            0.0,
            CAP_SEGMENTS,
        ) { capQuarter(straightHalfSpan, halfLong, halfShort, mix, it) }

        return Quarter(squircleStart, segments)
    }

    /**
     * The point is (drop, contour height), and the tangent is (1, dv/du) by implicit
     * differentiation.
     */
    private fun sideQuarter(halfLong: Double, halfShort: Double, mix: Double, drop: Double): DoubleArray {
        val distance = root(drop, 0.0, 0.0, 1.0, halfLong, halfShort, mix)
        val gradient = gradient(drop, distance, halfLong, halfShort, mix)
        return doubleArrayOf(drop, distance, 1.0, -gradient[0] / gradient[1])
    }

    private fun capQuarter(
        straightHalfSpan: Double,
        halfLong: Double,
        halfShort: Double,
        mix: Double,
        theta: Double,
    ): DoubleArray {
        val cosine = cos(theta)
        val sine = sin(theta)
        val distance = root(straightHalfSpan, 0.0, cosine, sine, halfLong, halfShort, mix)
        val capX = straightHalfSpan + distance * cosine
        val capY = distance * sine
        val gradient = gradient(capX, capY, halfLong, halfShort, mix)
        // dρ/dθ by implicit differentiation of distance along the ray. The divisor is the gradient
        // component along the ray.
        val outgoingLength = -distance * (-gradient[0] * sine + gradient[1] * cosine) /
            (gradient[0] * cosine + gradient[1] * sine)
        // Derivative of the polar point (capX, capY) with respect to theta.
        return doubleArrayOf(
            capX,
            capY,
            cosine * outgoingLength - capY,
            outgoingLength * sine + distance * cosine,
        )
    }

    @Suppress("LongParameterList")
    private fun hermite(
        out: MutableList<DoubleArray>,
        from: Double,
        to: Double,
        count: Int,
        curve: (Double) -> DoubleArray,
    ) {
        // Each curve sample is (x, y, dx/dt, dy/dt), and handles of step / 3 turn it into Bézier
        // controls. The last position is set to `to` exactly so that rounding in index * step
        // cannot miss the end.
        val step = (to - from) / count
        var start = curve(from)
        for (index in 1..count) {
            val position = if (index == count) to else from + index * step
            val end = curve(position)
            val handle = step / 3.0
            out += doubleArrayOf(
                start[0] + start[2] * handle,
                start[1] + start[3] * handle,
                end[0] - end[2] * handle,
                end[1] - end[3] * handle,
                end[0],
                end[1],
            )
            start = end
        }
    }

    /**
     * Central differences, costing four distance calls per gradient.
     */
    private fun gradient(u: Double, v: Double, halfLong: Double, halfShort: Double, mix: Double) = doubleArrayOf(
        (
            distance(u + GRADIENT_STEP, v, halfLong, halfShort, mix) -
                distance(u - GRADIENT_STEP, v, halfLong, halfShort, mix)
            ) /
            (2 * GRADIENT_STEP),
        (
            distance(u, v + GRADIENT_STEP, halfLong, halfShort, mix) -
                distance(u, v - GRADIENT_STEP, halfLong, halfShort, mix)
            ) /
            (2 * GRADIENT_STEP),
    )

    @Suppress("LongParameterList")
    private fun root(startU: Double, startV: Double, dirU: Double, dirV: Double, halfLong: Double, halfShort: Double, mix: Double): Double {
        var lo = 0.0
        // Assumes distance is negative at the ray start and non-negative by 1.5·halfShort + 2.
        // Without a sign change the result drifts to an end. For halfShort 20, 36 halvings of 32
        // leave under 1e-9.
        var hi = 1.5 * halfShort + 2.0
        repeat(ROOT_ITERATIONS) {
            val mid = (lo + hi) * 0.5
            val u = startU + mid * dirU
            val v = startV + mid * dirV
            if (distance(u, v, halfLong, halfShort, mix) < 0.0) lo = mid else hi = mid
        }
        return (lo + hi) * 0.5
    }

    private fun smoothstep(edge0: Double, edge1: Double, x: Double): Double {
        // Equal edges would divide by zero, and callers keep them apart.
        val t = ((x - edge0) / (edge1 - edge0)).coerceIn(0.0, 1.0)
        return t * t * (3.0 - 2.0 * t)
    }

    /** Reach of the side-to-cap junction for the given [halfShort]. */
    fun junctionReach(halfShort: Float): Float = 2f + halfShort * 1.875f

    private const val SIDE_SEGMENTS = 8

    /**
     * Junction bands scale with halfShort: halfShort 20 gives a unit of 0.25.
     */
    private const val SCALE_PER_RADIUS = 0.0125
    /**
     * Softness of the junction separation, in the same units.
     */
    private const val K_MAX = 26.6

    /**
     * Radii within 0.01 px of each other count as equal.
     */
    private const val EPSILON = 0.01f
}
