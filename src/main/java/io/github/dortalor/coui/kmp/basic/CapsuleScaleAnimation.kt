/*
 * Animates a shared capsule scale to 1 when visible or to
 * FloatingNavigationBarDefaults.HiddenScale when hidden, using a TouchMotion spring with fixed
 * arguments.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

import io.github.dortalor.coui.kmp.effect.TouchMotion

internal class CapsuleScaleAnimation(
    private val scale: Animatable<Float, AnimationVector1D>,
    private val visible: Boolean,
) {
    suspend fun animate() {
        // Suspends the caller until the spring settles or the calling coroutine is cancelled.
        scale.animateTo(
            targetValue = if (visible) 1f else FloatingNavigationBarDefaults.HiddenScale,
            animationSpec = TouchMotion.spring(
                0.35f,
                0.35f,
                0.001f,
            ),
        )
    }
}
