/*
 * Animates a shared capsule alpha toward 1 when visible or 0 when hidden, using a TouchMotion
 * spring with fixed arguments.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

import io.github.dortalor.coui.kmp.effect.TouchMotion

internal class CapsuleAlphaAnimation(
    private val alpha: Animatable<Float, AnimationVector1D>,
    private val visible: Boolean,
) {
    suspend fun animate() {
        // The visibility is fixed per instance, so showing or hiding again needs a new object.
        alpha.animateTo(
            targetValue = if (visible) 1f else 0f,
            animationSpec = TouchMotion.spring(
                0.2f,
                0f,
                0.001f,
            ),
        )
    }
}
