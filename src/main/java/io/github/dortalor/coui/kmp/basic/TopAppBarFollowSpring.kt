/*
 * Animates a follow offset that chases the state's heightOffset, publishing it as
 * state.followOffset on each frame until it lands on the current target. follow() launches one
 * frame loop per run; repeated calls while running only replace the animation spec. stepAt()
 * advances the vectorized spec by each frame's elapsed nanoseconds and re-anchors the curve
 * whenever the target moves. When the loop finishes or is cancelled, followOffset is reset to NaN.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.VectorizedAnimationSpec
import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

private class TopAppBarFollowSpring(
    private val state: TopAppBarState,
    private val scope: CoroutineScope,
) {
    /**
     * Guards against a second loop: calls to follow() during a run never launch another coroutine.
     */
    var isRunning = false
        private set

    private var sourceSpec: AnimationSpec<Float>? = null
    private var spec: VectorizedAnimationSpec<AnimationVector1D>? = null

    private var value = 0f
    private var velocity = 0f
    private var startValue = 0f
    private var startVelocity = 0f
    private var target = 0f
    private var playTimeNanos = 0L
    private var durationNanos = 0L
    /**
     * Forces stepAt to re-anchor the curve even if the target is unchanged, as after a spec swap
     * or a fresh start.
     */
    private var restartPending = false

    fun follow(
        from: Float,
        animationSpec: AnimationSpec<Float>,
    ) {
        // Compared by identity, so only a different spec instance is re-vectorized.
        if (animationSpec !== sourceSpec) {
            sourceSpec = animationSpec
            spec = animationSpec.vectorize(Float.VectorConverter)
            restartPending = true
        }

        // A new `from` is ignored mid-run; the loop keeps its own value and velocity.
        if (isRunning) {
            return
        }

        isRunning = true
        restartPending = true
        value = from
        velocity = 0f
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            // Publishes the spring's value as the follow offset every frame until the
            // spring settles; the offset is cleared again once the loop ends.
            try {
                state.followOffset = value
                // The sentinel makes the first pass publish without stepping, since no frame delta
                // exists yet.
                var previousFrameNanos = Long.MIN_VALUE
                var frameNanos = withFrameNanos { it }
                while (
                    previousFrameNanos == Long.MIN_VALUE ||
                    stepAt(frameNanos - previousFrameNanos)
                ) {
                    state.followOffset = value
                    previousFrameNanos = frameNanos
                    frameNanos = withFrameNanos { it }
                }
            } finally {
                isRunning = false
                state.followOffset = Float.NaN
            }
        }
    }

    private fun stepAt(deltaNanos: Long): Boolean {
        val activeSpec = spec ?: return false

        val current = state.heightOffset
        // If heightOffset jumps from -40 to -60 mid-flight, the curve restarts from the current
        // value and velocity toward -60 at play time 0, so motion stays continuous.
        if (restartPending || current != target) {
            restartPending = false
            startValue = value
            startVelocity = velocity
            target = current
            playTimeNanos = 0L
            durationNanos = activeSpec.getDurationNanos(
                AnimationVector1D(startValue),
                AnimationVector1D(target),
                AnimationVector1D(startVelocity),
            )
        }

        playTimeNanos += deltaNanos
        // Past the duration, the value snaps to the target and the loop ends.
        if (playTimeNanos >= durationNanos) {
            value = target
            velocity = 0f
            return false
        }

        val start = AnimationVector1D(startValue)
        val end = AnimationVector1D(target)
        val initialVelocity = AnimationVector1D(startVelocity)
        // Value and velocity are read at the same play time, so a later restart starts with
        // matching velocity.
        value = activeSpec.getValueFromNanos(
            playTimeNanos,
            start,
            end,
            initialVelocity,
        ).value
        velocity = activeSpec.getVelocityFromNanos(
            playTimeNanos,
            start,
            end,
            initialVelocity,
        ).value
        return true
    }
}
