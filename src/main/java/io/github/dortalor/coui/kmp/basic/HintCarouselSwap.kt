/*
 * Runs a hint swap as two concurrent coroutines in the receiver scope: the outgoing progress
 * animates from its current value to 1 while the incoming one restarts at 0 and rises to 1.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Starts the outgoing and incoming hint animations side by side; returns the incoming animation's job. */
internal fun CoroutineScope.launchHintSwap(
    outProgress: Animatable<Float, AnimationVector1D>,
    inProgress: Animatable<Float, AnimationVector1D>,
): Job {
    launch { animateOut(outProgress) }
    return launch { animateIn(inProgress) }
}

private suspend fun animateOut(outProgress: Animatable<Float, AnimationVector1D>) {
    outProgress.animateTo(1f)
}

private suspend fun animateIn(inProgress: Animatable<Float, AnimationVector1D>) {
    // Snapping restarts a value left at 1 by an earlier swap.
    inProgress.snapTo(0f)
    inProgress.animateTo(1f)
}
