/*
 * Jumps the horizontal offset to x at once, cancelling any animation running on it.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun snapOffsetX(
    offsetX: Animatable<Float, AnimationVector1D>,
    x: Float,
) {
    offsetX.snapTo(x)
}
