package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import io.github.dortalor.coui.kmp.anim.COUIMoveEaseEasing
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

private const val PauseFadeDurationMillis = 200
private const val PauseIconHiddenScale = 0.6f

/**
 * The state overlays of [CircularProgressIndicator]: the pause icon's alpha and scale, the ring's
 * alpha (hidden while paused), and the error fraction from the ring to the error mark.
 */
internal class CircularProgressStateAnimation {
    val pauseIconAlpha: Animatable<Float, AnimationVector1D> = Animatable(0f)
    val pauseIconScale: Animatable<Float, AnimationVector1D> = Animatable(PauseIconHiddenScale)
    val ringAlpha: Animatable<Float, AnimationVector1D> = Animatable(1f)
    val error: Animatable<Float, AnimationVector1D> = Animatable(0f)

    /** The pause icon fades in and grows to full size. */
    suspend fun animatePauseIconIn() {
        val spec = tween<Float>(PauseFadeDurationMillis, easing = COUIMoveEaseEasing)
        coroutineScope {
            launch { pauseIconScale.animateTo(1f, spec) }
            pauseIconAlpha.animateTo(1f, spec)
        }
    }

    /** The pause icon fades out and shrinks. */
    suspend fun animatePauseIconOut() {
        val spec = tween<Float>(PauseFadeDurationMillis, easing = COUIMoveEaseEasing)
        coroutineScope {
            launch { pauseIconScale.animateTo(PauseIconHiddenScale, spec) }
            pauseIconAlpha.animateTo(0f, spec)
        }
    }

    /** Entering the pause state: the ring fades away behind the pause icon. */
    suspend fun animateRingIn() {
        ringAlpha.animateTo(0f, tween(PauseFadeDurationMillis, easing = COUIMoveEaseEasing))
    }

    /** Leaving the pause state: the ring fades back. */
    suspend fun animateRingOut() {
        ringAlpha.animateTo(1f, tween(PauseFadeDurationMillis, easing = COUIMoveEaseEasing))
    }
}
