package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/** Snaps the wheel position straight to the current index. */
private suspend fun snapToIndex(position: Animatable<Float, AnimationVector1D>, currentIndex: Int) {
    // Jumps with no animation and stops any animation already running on position.
    position.snapTo(currentIndex.toFloat())
}
