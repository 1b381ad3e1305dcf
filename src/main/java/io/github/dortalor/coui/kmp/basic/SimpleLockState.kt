/*
 * Holds Compose-observable state for a six-dot lock display and runs its failure animation.
 * playFailure records the shown count, sets failing, bumps a haptic counter, then drives shake and
 * fall offsets from one linear 0-to-1 progress value. Its finally block zeroes the offsets, clears
 * failing, calls snap(false) on every dot and empties the count.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class SimpleLockState {
    /**
     * Plain var, not snapshot state, so writing it does not by itself trigger recomposition.
     */
    internal var failCount = 0
    internal var shownCount by mutableIntStateOf(0)
    internal var failing by mutableStateOf(false)
    internal var shakeX by mutableFloatStateOf(0f)
    internal var fallY by mutableFloatStateOf(0f)

    /**
     * Incremented rather than toggled, so each failure yields a new distinct value.
     */
    internal var hapticRequest by mutableIntStateOf(0)
    internal val dots: Array<SimpleLockDotState> = Array(6) { SimpleLockDotState() }

    // 执行错误动画并重置
    suspend fun playFailure() {
        // Copied before the finally block resets shownCount to 0.
        failCount = shownCount
        failing = true

        hapticRequest++

        val anim = Animatable(0f)
        try {
            anim.animateTo(
                targetValue = 1f,
                animationSpec = tween(FAIL_DURATION_MS, easing = LinearEasing)
            ) {
                shakeX = shakeAt(value)
                // Progress runs from 0 to 1, so at the halfway point fallY is half of
                // FALL_SPEED_PX.
                fallY = value * FALL_SPEED_PX
            }
        } finally {
            shakeX = 0f
            fallY = 0f
            failing = false
            dots.forEach { it.snap(false) }
            shownCount = 0
        }
    }
}
