package io.github.dortalor.coui.kmp.utils

import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sqrt

object COUIPhysicalAnimation {
    /**
     * Maximum overfling display distance = screen size * this factor.
     */
    private const val OVERFLING_MAX_DISTANCE_SCREEN_FACTOR = 0.3731f

    /**
     * Drag factor applied while there is no overscroll yet.
     */
    private const val OVERSCROLL_DRAG_RATIO = 0.4f

    fun calcRealOverScrollDist(delta: Int, overScroll: Int, maxOverScroll: Int): Int {
        // Scales delta by 0.4 and by the remaining overscroll fraction, truncating toward zero.
        // With delta 100 and max 500, overScroll 0 gives 40, 250 gives 20, and 500 or more gives
        // 0.
        return (delta * (1f - min(abs(overScroll) * 1.0f / maxOverScroll, 1.0f)) / 5.0f * 2.0f).toInt()
    }

    /**
     * Maps an overfling amount [over] past [edge] to a displayed position; the displayed
     * distance approaches screenSize * [OVERFLING_MAX_DISTANCE_SCREEN_FACTOR] as [over] grows.
     */
    fun calcOverFlingDecelerateDist(edge: Int, over: Int, screenSize: Int): Int {
        val maxDist = screenSize * OVERFLING_MAX_DISTANCE_SCREEN_FACTOR
        val overDouble = over.toDouble()
        // With screenSize 1000, maxDist is 373.1, and over 373 maps to edge + 263. The sign
        // follows over.
        return edge + (over * maxDist / sqrt(overDouble * overDouble + maxDist * maxDist)).toInt()
    }

    /**
     * Drag factor for the current overscroll: decays linearly from 0.4 at no overscroll
     * to 0 at [maxOverScroll], and stays 0 beyond it.
     */
    fun overScrollDragFactor(overScroll: Float, maxOverScroll: Float): Float {
        // A non-positive max would divide by zero, so it gives no drag.
        if (maxOverScroll <= 0f) return 0f
        return OVERSCROLL_DRAG_RATIO * (1f - (abs(overScroll) / maxOverScroll).coerceAtMost(1f))
    }

    /**
     * Displayed distance for a fling overscroll of [over]; approaches
     * screenSize * [OVERFLING_MAX_DISTANCE_SCREEN_FACTOR] as [over] grows.
     */
    fun overFlingDisplayDistance(over: Float, screenSize: Float): Float {
        // Returns before the division, which would be 0/0 when both over and screenSize are 0.
        if (over == 0f || screenSize <= 0f) return 0f
        val maxDist = screenSize * OVERFLING_MAX_DISTANCE_SCREEN_FACTOR
        return maxDist * over / sqrt(over * over + maxDist * maxDist)
    }
}
