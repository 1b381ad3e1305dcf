/*
 * Collects wheel position updates: each emission is timestamped, passed to the tracker's speed
 * tracking, and then, unless the tracker is rebasing, handed to report together with the current
 * callbacks and range settings. The emitted value is not used; the position is read from the
 * Animatable instead.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.State
import io.github.dortalor.coui.kmp.utils.CouiHapticEffect
import kotlin.time.TimeSource
import kotlinx.coroutines.flow.FlowCollector

/**
 * Callbacks and settings arrive as State holders read at emit time, so one collector sees their
 * latest values without being rebuilt.
 */
internal class NumberPickerWheelFlowCollector(
    private val position: Animatable<Float, AnimationVector1D>,
    private val tracker: NumberPickerTracker,
    private val latestRowPx: State<Float>,
    private val latestMaxFlingVelocity: State<Float>,
    private val latestPerformHaptic: State<(CouiHapticEffect, Float) -> Unit>,
    private val latestPlayClick: State<() -> Unit>,
    private val latestOnValueChange: State<(Int) -> Unit>,
    private val latestCanWrap: State<Boolean>,
    private val latestItemCount: State<Int>,
    private val latestIgnoredIndex: State<Int>,
    private val latestRangeStart: State<Int>,
) : FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        // One timestamp serves both speed tracking and reporting.
        val now = TimeSource.Monotonic.markNow()
        val nextPosition = position.value
        tracker.trackSpeed(nextPosition, now, latestRowPx.value, latestMaxFlingVelocity.value)
        // Speed is tracked on every emission, even while rebasing; only the report is skipped
        // then.
        if (!tracker.rebasing) {
            report(
                tracker = tracker,
                currentPerformHaptic = latestPerformHaptic,
                currentMaxFlingVelocity = latestMaxFlingVelocity,
                currentPlayClick = latestPlayClick,
                currentOnValueChange = latestOnValueChange,
                currentCanWrap = latestCanWrap,
                currentItemCount = latestItemCount,
                currentIgnoredIndex = latestIgnoredIndex,
                currentRangeStart = latestRangeStart,
                nextPosition = nextPosition,
                now = now,
            )
        }
    }
}
