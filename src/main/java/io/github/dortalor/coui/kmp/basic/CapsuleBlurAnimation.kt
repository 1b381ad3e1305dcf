package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import io.github.dortalor.coui.kmp.effect.TouchMotion

internal class CapsuleBlurAnimation(
    private val blur: Animatable<Float, AnimationVector1D>,
    private val visible: Boolean,
) {
    suspend fun animate() {
        // Hiding blurs the capsule out to HiddenBlurRadiusPx while it fades; showing clears the
        // blur, with the same spring as the alpha fade.
        blur.animateTo(
            targetValue = if (visible) 0f else FloatingNavigationBarDefaults.HiddenBlurRadiusPx,
            animationSpec = TouchMotion.spring(
                0.2f,
                0f,
                0.001f,
            ),
        )
    }
}
