/*
 * Animates the panel's vertical offset toward a target with a spring built from the given
 * duration, starting from the given velocity.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

private suspend fun slidePanel(
    dragOffsetY: Animatable<Float, AnimationVector1D>,
    targetValue: Float,
    duration: Float,
    initialVelocity: Float,
) {
    // The duration maps linearly to the spring argument: for example, duration 1 passes 0.19 +
    // 0.18 = 0.37 to panelSpring.
    dragOffsetY.animateTo(
        targetValue, panelSpring(duration * 0.19f + 0.18f), initialVelocity
    )
}
