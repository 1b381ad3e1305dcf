/*
 * Holds the thumbnail painter being shown and the one it replaces, and animates a 0-to-1 progress
 * value between them. Callers pass each new image to update along with a coroutine scope. Drawing
 * code reads current, previous, reverse and progress, and previous is cleared once the animation
 * finishes or is skipped.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.painter.Painter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Stable
internal class CameraThumbnailState(
    initial: Painter?,
) {
    var current: Painter? by mutableStateOf(initial)
    var previous: Painter? by mutableStateOf(null)
    var reverse by mutableStateOf(false)
    var animating by mutableStateOf(false)
    val progress: Animatable<Float, AnimationVector1D> = Animatable(1f)

    fun update(
        image: Painter?,
        transition: CameraThumbnailTransition?,
        scope: CoroutineScope,
    ) {
        // This is a reference check, so passing the same painter instance does nothing, while an
        // equal but distinct instance still triggers a swap.
        if (image === current) return
        // A null image, or a missing or None transition, swaps at once and cancels any running
        // animation.
        if (image == null || transition == null || transition == CameraThumbnailTransition.None) {
            job?.cancel()
            animating = false
            previous = null
            current = image
            return
        }

        val reverseTransition = transition == CameraThumbnailTransition.ScaleOut
        // A running forward transition keeps going unless it is nearly done
        val shouldRestartVisibleTransition = reverseTransition ||
            reverse ||
            !animating ||
            progress.value >= 0.787f
        previous = current
        current = image
        reverse = reverseTransition
        // A forward transition still below 0.787 keeps running from its current progress with only
        // the painters swapped. For example, at 0.5 it continues to 1 with the new previous.
        if (!shouldRestartVisibleTransition) return
        job?.cancel()
        animating = true
        job = scope.launch {
            // Snapping to 0 restarts from the beginning even if an earlier run was cancelled
            // partway.
            progress.snapTo(0f)
            progress.animateTo(
                targetValue = 1f,
                animationSpec = tween(
                    durationMillis = CameraThumbnailDefaults.transitionDuration,
                    easing = ThumbnailMoveEase,
                ),
            )
            animating = false
            previous = null
        }
    }

    /**
     * Only the latest launched animation is tracked. Cancelling it skips its cleanup lines.
     */
    private var job: Job? = null
}
