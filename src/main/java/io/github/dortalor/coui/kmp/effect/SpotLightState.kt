package io.github.dortalor.coui.kmp.effect

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.runtime.Stable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import io.github.dortalor.coui.kmp.anim.folmeSpring
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

private val GlowSpec: AnimationSpec<Float> = folmeSpring(1f, 0.15f)
private val ExtinguishSpec: AnimationSpec<Float> = folmeSpring(1f, 0.4f)
private val FollowSpec: AnimationSpec<Float> = folmeSpring(0.85f, 0.35f)

/**
 * A press light that comes on where a finger lands ([glow]), trails it ([follow]) and fades out
 * when it lifts ([extinguish]). Draw it with [SpotLightShader] at [position], scaled by [progress].
 */
@Stable
class SpotLightState {
    /** How lit the light is, 0 (off) to 1. */
    val progress = Animatable(0f)

    private val x = Animatable(0f)
    private val y = Animatable(0f)

    /** The light's centre, trailing the finger. */
    val position: State<Offset> = derivedStateOf { Offset(x.value, y.value) }

    /** Whether the light is fading out. */
    var extinguishing by mutableStateOf(false)
        private set

    /** Lights up at [position]; a light that is off jumps there, a lit one slides there. */
    suspend fun glow(position: Offset) = coroutineScope {
        extinguishing = false
        if (progress.value == 0f) {
            x.snapTo(position.x)
            y.snapTo(position.y)
        } else {
            launch { follow(position) }
        }
        progress.animateTo(1f, GlowSpec)
    }

    /** Moves the light towards [position]. */
    suspend fun follow(position: Offset) = coroutineScope {
        launch { x.animateTo(position.x, FollowSpec) }
        launch { y.animateTo(position.y, FollowSpec) }
        Unit
    }

    /** Fades the light out. */
    suspend fun extinguish() {
        if (progress.value == 0f && progress.targetValue == 0f) return
        extinguishing = true
        try {
            progress.animateTo(0f, ExtinguishSpec)
        } finally {
            // A glow that interrupted the fade has already cleared the flag.
            if (progress.value == 0f) extinguishing = false
        }
    }
}
