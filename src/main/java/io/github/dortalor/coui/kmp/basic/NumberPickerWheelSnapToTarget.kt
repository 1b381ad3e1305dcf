package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope

/** Snaps the wheel position straight to the target. */
private suspend fun CoroutineScope.snapToTarget(
    position: Animatable<Float, AnimationVector1D>,
    target: Float,
) {
    // Jumps with no animation and stops any animation already running on position.
    position.snapTo(target)
}
