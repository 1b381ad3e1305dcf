/*
 * Implements a Compose FlingBehavior driven by COUIReboundOverScroller. performFling runs the
 * scroller from 0 at the rounded velocity and feeds each position change into scrollBy. It stops
 * early when consumption diverges from the request and reports the scroller velocity at that point
 * as unconsumed. Equality is by type, so all instances compare equal.
 */
package io.github.dortalor.coui.kmp.utils

import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.ScrollScope
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * 基于 COUIReboundOverScroller 的自定义惯性滚动行为。
 */
class COUIFlingBehavior : FlingBehavior {
    override suspend fun ScrollScope.performFling(initialVelocity: Float): Float {
        // Velocities within ±1 skip the scroller and are returned whole, as if nothing was
        // consumed.
        if (abs(initialVelocity) <= MIN_FLING_VELOCITY) {
            return initialVelocity
        }

        // Holds the previous absolute position, so each delta is incremental: values 0, 12.4, 30
        // yield deltas 12.4, then 17.6.
        var lastValue = 0.0
        // Stays 0 if no edge mismatch occurs, reporting the whole fling as consumed.
        var remainingVelocity: Float = 0f

        val scroller = COUIReboundOverScroller()

        scroller.runFling(
            start = 0,
            velocity = initialVelocity.roundToInt(),
        ) { value, velocity ->
            val delta = (value - lastValue).toFloat()
            lastValue = value

            // 将本帧请求的滚动量注入给 Compose，并获取实际被消费的滚动量
            val innerDelta = scrollBy(delta)

            // 防误差容差：如果实际消费的滚动量与预期相差太大（例如撞墙、或越过边界折断回弹），中断循环
            if (abs(delta - innerDelta) > EDGE_TOLERANCE) {
                remainingVelocity = velocity.toFloat()
                false
            } else {
                true
            }
        }

        return remainingVelocity
    }

    /**
     * hashCode returns the shared class hash, keeping it consistent with type-based equals.
     */
    override fun equals(other: Any?): Boolean {
        return other is COUIFlingBehavior
    }

    override fun hashCode(): Int {
        return COUIFlingBehavior::class.hashCode()
    }

    private companion object {
        /**
         * A 10 px request consuming only 9.4 px differs by 0.6, exceeding this tolerance and
         * ending the fling.
         */
        const val EDGE_TOLERANCE = 0.5f
        const val MIN_FLING_VELOCITY = 1f
    }
}
