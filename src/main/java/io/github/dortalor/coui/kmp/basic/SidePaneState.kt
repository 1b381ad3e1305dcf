/*
 * Tracks whether the side pane is open and moves a 0-to-1 progress value toward that target. The
 * open, close and toggle calls all go through animateTo, which sets isOpen at once and then
 * suspends while the animation runs. snapTo jumps to the end value without animating. The Saver
 * keeps only the open flag, so a restored state starts at rest at 0 or 1.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.setValue
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * State holder for [SidePaneLayout] open/close lifecycle.
 * Provides methods to open, close, and toggle the side pane.
 */
class SidePaneState(initialOpen: Boolean) {
    private val animatable = Animatable(if (initialOpen) 1f else 0f)

    var isOpen by mutableStateOf(initialOpen)
        private set

    val progress: Float
        get() = animatable.value

    val isAnimating: Boolean
        get() = animatable.isRunning

    suspend fun open() {
        animateTo(true)
    }

    suspend fun close() {
        animateTo(false)
    }

    suspend fun toggle() {
        animateTo(!isOpen)
    }

    suspend fun snapTo(open: Boolean) {
        isOpen = open
        animatable.snapTo(if (open) 1f else 0f)
    }

    private suspend fun animateTo(open: Boolean) {
        // isOpen changes before the animation starts, so a toggle called mid-animation reverses
        // toward the other end.
        isOpen = open
        val targetValue = if (open) 1f else 0f
        // The duration shrinks with the distance left: going from progress 0.25 to 1 gives 483 ×
        // 0.75 ≈ 362 ms, and it gives 0 when progress is already at the target.
        val durationMillis =
            (SidePaneLayoutDefaults.ANIMATION_DURATION_MILLIS * abs(targetValue - animatable.value)).roundToInt()

        val spec = tween<Float>(
            durationMillis = durationMillis,
            easing = SidePaneLayoutDefaults.AnimationEasing
        )
        animatable.animateTo(targetValue, animationSpec = spec)
    }

    companion object {
        val Saver: Saver<SidePaneState, Boolean> = Saver(
            save = { state -> state.isOpen },
            restore = { restoredState -> SidePaneState(restoredState) },
        )
    }
}
