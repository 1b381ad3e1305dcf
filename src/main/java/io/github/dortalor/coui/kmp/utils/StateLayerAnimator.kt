package io.github.dortalor.coui.kmp.utils

import androidx.compose.animation.core.Animatable
import kotlinx.coroutines.CancellationException

/**
 * Interruptible spring controller for state-layer progress. The velocity sampled on each animation
 * frame is carried over as the initial velocity of the next transition, so rapid retargeting keeps
 * continuous motion.
 */
internal class StateLayerAnimator {
    private val progress = Animatable(0f)
    private var target = 0f
    private var sampledVelocity = 0f

    val value: Float get() = progress.value

    suspend fun animateTo(target: Float) {
        val initialVelocity = sampledVelocity
        this.target = target
        // Skip only when already resting at the target; a nonzero sampled velocity means an
        // interrupted spring that still has to settle.
        if (progress.value == target && initialVelocity == 0f) return
        progress.animateTo(target, StateLayerSpring, initialVelocity) {
            sampledVelocity = velocity
        }
        // Reached only when the spring finishes; a cancelled call skips this line, so the next
        // transition inherits the interrupted velocity.
        sampledVelocity = 0f
    }

    suspend fun snapTo(target: Float) {
        this.target = target
        // A snap discards motion, so the next transition starts from rest.
        sampledVelocity = 0f
        progress.snapTo(target)
    }

    /**
     * While a press toward 1 is still below [minProgress], keeps springing toward 1 and stops on the
     * first frame that reaches [minProgress]; then springs to zero from the sampled velocity.
     */
    suspend fun fadeOut(minProgress: Float) {
        if (target == 1f && progress.value < minProgress) {
            try {
                progress.animateTo(1f, StateLayerSpring, sampledVelocity) {
                    sampledVelocity = velocity
                    // Throwing from the frame callback ends this spring on the first frame at or
                    // above minProgress.
                    if (value >= minProgress) throw StateLayerThresholdReached()
                }
            } catch (_: StateLayerThresholdReached) {
                // Threshold reached; continue with the fade to zero below.
            }
        }
        animateTo(0f)
    }
}

/**
 * Thrown from the fade-in frame callback to end that spring once the threshold is reached; being a
 * cancellation, it stops the Animatable cleanly before [StateLayerAnimator.fadeOut] catches it.
 */
private class StateLayerThresholdReached : CancellationException()
