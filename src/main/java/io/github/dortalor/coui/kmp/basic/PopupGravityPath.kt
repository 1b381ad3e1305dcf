package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.geometry.Offset
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Cubic-bezier trajectory from the anchor point ([ax], [ay]) to the origin, shaped by
 * two control points ([p1x], [p1y]) and ([p2x], [p2y]).
 */
internal data class PopupGravityPath(
    val ax: Float, val ay: Float, val p1x: Float, val p1y: Float,
    val p2x: Float, val p2y: Float,
) {
    /** Evaluate position at [t] ∈ [0, 1] on the bezier. */
    fun pointAt(t: Float): Offset {
        val mt = 1f - t
        val b0 = mt * mt * mt
        val k = 3f * mt
        val b1 = mt * k * t
        // The end point is the origin, so its t³ term is zero and left out; t = 0 gives (ax, ay),
        // t = 1 gives (0, 0).
        val b2 = k * t * t
        return Offset(
            ax * b0 + p1x * b1 + p2x * b2,
            ay * b0 + p1y * b1 + p2y * b2,
        )
    }

    companion object {
        // Fractions along the chord where the two control points sit.
        const val GRAVITY_P1_T = 0.35f
        const val GRAVITY_P2_T = 0.65f
        // Distance → deflection mapping (scaled by pxScale).
        const val GRAVITY_DISTANCE_MIN = 30f
        const val GRAVITY_DISTANCE_MAX = 400f
        const val GRAVITY_ARC_MAX = 130f

        /**
         * Build the control points for a path from ([ax], [ay]) to the origin: points on
         * the chord at [GRAVITY_P1_T] / [GRAVITY_P2_T], pushed sideways along the chord's
         * perpendicular by a bulge that grows with distance and with how diagonal the
         * chord is. A path shorter than 1 px collapses to a direct one.
         */
        fun from(ax: Float, ay: Float, pxScale: Float = 1f): PopupGravityPath {
            val dx = -ax
            val dy = -ay
            val distance = sqrt(dx * dx + dy * dy)
            // Start becomes the first control point, so every t returns (ax, ay).
            if (distance < 1f) return PopupGravityPath(ax, ay, ax, ay, 0f, 0f)
            // Example with pxScale 1: distance 215 gives (215 − 30) / 370 = 0.5; at or below 30 it
            // is 0, at or above 400 it is 1.
            val gain = ((distance - GRAVITY_DISTANCE_MIN * pxScale) /
                ((GRAVITY_DISTANCE_MAX - GRAVITY_DISTANCE_MIN) * pxScale)).coerceIn(0f, 1f)
            val absDx = abs(dx)
            val absDy = abs(dy)
            // The axis ratio is 0 for a horizontal or vertical chord (no bulge) and 1 at 45°.
            // Example: (−300, −300) gives gain 1 and a bulge of about 130.
            val magnitude = pxScale * GRAVITY_ARC_MAX * gain * (min(absDx, absDy) / (max(absDx, absDy) + 0.0001f))
            var perpX = -dy / distance
            var perpY = dx / distance
            // Flipped so the bulge always bends toward +y, whichever way the chord runs.
            if (perpY < 0f) { perpX = -perpX; perpY = -perpY }
            if (abs(perpY) < 0.001f) { perpX = 0f; perpY = 1f }
            val bx = perpX * magnitude
            val by = perpY * magnitude
            return PopupGravityPath(
                ax, ay,
                ax + dx * GRAVITY_P1_T + bx, ay + dy * GRAVITY_P1_T + by,
                ax + dx * GRAVITY_P2_T + bx, ay + dy * GRAVITY_P2_T + by,
            )
        }

        /**
         * All points at the origin, so every t yields (0, 0).
         */
        val None = PopupGravityPath(0f, 0f, 0f, 0f, 0f, 0f)
    }
}
