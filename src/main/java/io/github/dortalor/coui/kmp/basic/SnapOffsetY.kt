/*
 * Jumps the vertical offset to y at once, cancelling any animation running on it.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun snapOffsetY(
    offsetY: Animatable<Float, AnimationVector1D>,
    y: Float,
) {
    offsetY.snapTo(y)
}
