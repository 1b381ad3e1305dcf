/*
 * Repeats wheel steps while a press is held: after waiting the long-press timeout, it calls step
 * in holdDirection, then pauses for the current step interval, looping until the calling coroutine
 * is cancelled.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import io.github.dortalor.coui.kmp.utils.CouiHapticEffect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/**
 * After the long-press timeout, keeps stepping the wheel in [holdDirection]
 * every step interval until the coroutine is cancelled.
 */
internal suspend fun runHoldRepeat(
    longPressTimeout: Long,
    holdDirection: Int,
    position: Animatable<Float, AnimationVector1D>,
    animationJob: MutableState<Job?>,
    latestCanWrap: State<Boolean>,
    latestItemCount: State<Int>,
    tracker: NumberPickerTracker,
    latestPerformHaptic: State<(CouiHapticEffect, Float) -> Unit>,
    latestMaxFlingVelocity: State<Float>,
    latestPlayClick: State<() -> Unit>,
    latestOnValueChange: State<(Int) -> Unit>,
    latestIgnoredIndex: State<Int>,
    latestRangeStart: State<Int>,
    scope: CoroutineScope,
    latestStepInterval: State<Long>,
) {
    // If the coroutine is cancelled before this timeout ends, delay throws and no step runs, so a
    // short press never repeats.
    delay(longPressTimeout)
    // There is no exit condition, so the loop ends only when cancellation is seen at a delay.
    while (true) {
        // Every step uses the same holdDirection fixed at the start of the hold.
        step(
            position = position,
            animationJob = animationJob,
            latestCanWrap = latestCanWrap,
            latestItemCount = latestItemCount,
            tracker = tracker,
            latestPerformHaptic = latestPerformHaptic,
            latestMaxFlingVelocity = latestMaxFlingVelocity,
            latestPlayClick = latestPlayClick,
            latestOnValueChange = latestOnValueChange,
            latestIgnoredIndex = latestIgnoredIndex,
            latestRangeStart = latestRangeStart,
            scope = scope,
            direction = holdDirection,
        )
        // The interval is read again on each pass, so a changed value applies from the next pause.
        // With a 500 ms timeout and a 100 ms interval, steps start near 500, 600 and 700 ms, plus
        // the time each step takes.
        delay(latestStepInterval.value)
    }
}
