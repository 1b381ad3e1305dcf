/*
 * Wraps a finite spring so that a bottom sheet settling onto its target overshoots less. Each
 * frame samples the wrapped spring at the same play time and reads one component of its value and
 * velocity. overshootFactor decides whether that sample is a damped overshoot, and if so the
 * distance past the target and the velocity are scaled by the same factor. Timing and duration
 * stay the spring's own.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.VectorizedFiniteAnimationSpec

/**
 * 底部面板高度结算曲线。
 *
 * 它包装底层弹簧，仅在数值越过目标值时按 ShakeHandFactor 收短越线距离；上拉与下拉的越线阻尼
 * 分别由 dampUpward、dampDownward 开启，且初速须超过 ShakeHandVelocity。未越线时直接使用原始弹簧值。
 */
internal class BottomSheetSettleVectorizedSpec<V : AnimationVector>(
    private val spring: VectorizedFiniteAnimationSpec<V>,
    private val dampUpward: Boolean,
    private val dampDownward: Boolean,
) : VectorizedFiniteAnimationSpec<V> {

    override fun getDurationNanos(
        initialValue: V,
        targetValue: V,
        initialVelocity: V,
    ): Long = spring.getDurationNanos(initialValue, targetValue, initialVelocity)

    override fun getValueFromNanos(
        playTimeNanos: Long,
        initialValue: V,
        targetValue: V,
        initialVelocity: V,
    ): V {
        val raw = spring.getValueFromNanos(playTimeNanos, initialValue, targetValue, initialVelocity).firstValue()
        val factor = overshootFactor(raw, initialValue, targetValue, initialVelocity)
        val target = targetValue.firstValue()
        // Example: with target 100, a raw value of 90 in an upward overshoot and factor f, the
        // result is 100 − 10f, so the sheet passes the target by 10f instead of 10.
        val adjusted = if (factor == 1f) raw else target + (raw - target) * factor
        return vectorOf(adjusted)
    }

    override fun getVelocityFromNanos(
        playTimeNanos: Long,
        initialValue: V,
        targetValue: V,
        initialVelocity: V,
    ): V {
        // target + (raw − target) × f changes at f times the raw rate, so the velocity takes the
        // same factor. The raw value is sampled again here to decide whether this moment is an
        // overshoot.
        val rawVelocity = spring.getVelocityFromNanos(playTimeNanos, initialValue, targetValue, initialVelocity).firstValue()
        val raw = spring.getValueFromNanos(playTimeNanos, initialValue, targetValue, initialVelocity).firstValue()
        return vectorOf(rawVelocity * overshootFactor(raw, initialValue, targetValue, initialVelocity))
    }

    private fun overshootFactor(
        value: Float,
        initialValue: V,
        targetValue: V,
        initialVelocity: V,
    ): Float {
        val start = initialValue.firstValue()
        val target = targetValue.firstValue()
        val velocity = initialVelocity.firstValue()
        // The upward case needs the value to move from above the target to below it, with a start
        // velocity below −ShakeHandVelocity. The downward case reverses each comparison.
        val upwardOvershoot = dampUpward && velocity < -ShakeHandVelocity && start > target && value < target
        val downwardOvershoot = dampDownward && velocity > ShakeHandVelocity && start < target && value > target
        return if (upwardOvershoot || downwardOvershoot) ShakeHandFactor else 1f
    }
}
