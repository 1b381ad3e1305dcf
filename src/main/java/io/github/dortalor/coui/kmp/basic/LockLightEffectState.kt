package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope

/**
 * The press light of a lock-screen key: [inner] is the bright core and [outer] the halo around it,
 * both from 0 (dark) to 1 (fully lit).
 */
class LockLightEffectState {
    val inner: Animatable<Float, AnimationVector1D> = Animatable(0f)
    val outer: Animatable<Float, AnimationVector1D> = Animatable(0f)

    // The outer animation of the latest press or release; a new one takes over from it.
    private var job: Job? = null

    /** Lights up when [pressed], dies down otherwise, and returns once both parts have settled. */
    internal suspend fun animate(pressed: Boolean) {
        coroutineScope { animateScope(this@LockLightEffectState, pressed) }
    }

    /** Starts the light for a press and ends it for a release or cancel; other interactions are ignored. */
    internal fun handle(interaction: Interaction, scope: CoroutineScope) {
        val pressed = when (interaction) {
            is PressInteraction.Press -> true
            is PressInteraction.Release, is PressInteraction.Cancel -> false
            else -> return
        }
        job?.cancel()
        job = scope.animateScope(this, pressed)
    }
}
