package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * A stateful animator for the slider track height.
 *
 * @property scope The coroutine scope used to trigger animations.
 */
internal class TrackEnlargeState(private val scope: CoroutineScope) {

    /** The animatable proportion for track height interpolation (0–1). */
    val fraction = Animatable(0f)

    /** Internal reference to the currently running animation coroutine job. */
    private var job: Job? = null

    /**
     * Updates the target track state and triggers animation.
     */
    fun update(enlarged: Boolean) {
        // A shrink requested while still enlarging waits until the track has reached
        // the minimum enlarge fraction before animating back.
        if (!enlarged && fraction.isRunning && fraction.targetValue == 1f && fraction.value < TrackMinEnlargeFraction) {
            // Stored in job so a later update cancels this deferred shrink. The running enlarge is
            // not cancelled and keeps going until the threshold.
            job = scope.launch {
                // Suspends until the enlarge reaches the minimum fraction; animateTo then takes
                // over the still-running enlarge.
                snapshotFlow { fraction.value }.first { it >= TrackMinEnlargeFraction }
                fraction.animateTo(targetValue = 0f, animationSpec = TrackEnlargeAnimationSpec)
            }
            return
        }

        // Read before cancelling, so the new animation continues the current motion instead of
        // restarting from rest.
        val previousVelocity = fraction.velocity
        job?.cancel()

        // Animate toward the new target, keeping the current velocity.
        job = scope.launch {
            fraction.animateTo(
                targetValue = if (enlarged) 1f else 0f,
                animationSpec = TrackEnlargeAnimationSpec,
                initialVelocity = previousVelocity,
            )
        }
    }
}
