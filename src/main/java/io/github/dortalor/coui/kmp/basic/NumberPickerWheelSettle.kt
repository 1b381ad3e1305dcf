/*
 * Forwards the wheel's Animatable position, its tracker and the latest State holders for wrapping,
 * item count, haptics, fling velocity, click sound, value callback, ignored index and range start
 * to settle, unchanged.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.State
import io.github.dortalor.coui.kmp.utils.CouiHapticEffect

/** Lets the wheel settle, passing along the latest states. */
private suspend fun settleWheel(
    position: Animatable<Float, AnimationVector1D>,
    tracker: NumberPickerTracker,
    latestCanWrap: State<Boolean>,
    latestItemCount: State<Int>,
    latestPerformHaptic: State<(CouiHapticEffect, Float) -> Unit>,
    latestMaxFlingVelocity: State<Float>,
    latestPlayClick: State<() -> Unit>,
    latestOnValueChange: State<(Int) -> Unit>,
    latestIgnoredIndex: State<Int>,
    latestRangeStart: State<Int>,
) {
    // Named arguments keep the many same-typed State parameters from being swapped if either
    // parameter list is reordered.
    settle(
        position = position,
        tracker = tracker,
        latestCanWrap = latestCanWrap,
        latestItemCount = latestItemCount,
        latestPerformHaptic = latestPerformHaptic,
        latestMaxFlingVelocity = latestMaxFlingVelocity,
        latestPlayClick = latestPlayClick,
        latestOnValueChange = latestOnValueChange,
        latestIgnoredIndex = latestIgnoredIndex,
        latestRangeStart = latestRangeStart,
    )
}
