/*
 * Crossfades between two icons kept as observable state, the mounted one and an outgoing one, each
 * with its own alpha and scale animatable. A call to replace moves an icon into the outgoing slot,
 * starts the new icon from zero and animates both in parallel. It suspends until the animations
 * finish, then clears the outgoing slot. When a call interrupts one still running, the more
 * visible icon is the one kept fading out.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.vector.ImageVector
import io.github.dortalor.coui.kmp.effect.TouchMotion
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal class FloatingAccessoryIcons(initial: ImageVector) {
    var current by mutableStateOf(initial)
    var outgoing by mutableStateOf<ImageVector?>(null)

    /**
     * The second argument is the visibility threshold, so springs settle within a thousandth of
     * their target.
     */
    val incomingAlpha: Animatable<Float, AnimationVector1D> = Animatable(1f, 0.001f)
    val incomingScale: Animatable<Float, AnimationVector1D> = Animatable(1f, 0.001f)
    val outgoingAlpha: Animatable<Float, AnimationVector1D> = Animatable(0f, 0.001f)
    val outgoingScale: Animatable<Float, AnimationVector1D> = Animatable(0f, 0.001f)

    suspend fun replace(icon: ImageVector, fullEffect: Boolean) {
        // Scale only counts with the full effect; for example, alpha 0.6 and scale 0.5 give 0.3,
        // otherwise 0.6.
        val mountedStrength = incomingAlpha.value * if (fullEffect) incomingScale.value else 1f
        val outgoingStrength = if (outgoing == null) {
            0f
        } else {
            outgoingAlpha.value * if (fullEffect) outgoingScale.value else 1f
        }

        // Keep whichever of the two icons is currently more visible as the one fading out.
        if (outgoing == null || outgoingStrength < mountedStrength) {
            // Otherwise the half-faded-in icon is dropped and the stronger outgoing icon keeps
            // fading from where it is.
            outgoing = current
            outgoingAlpha.snapTo(incomingAlpha.value)
            outgoingScale.snapTo(if (fullEffect) incomingScale.value else 1f)
        }

        // The outgoing icon is practically invisible: swap without animating.
        if (outgoingAlpha.value * (if (fullEffect) outgoingScale.value else 1f) < 0.05f) {
            outgoing = null
            outgoingAlpha.snapTo(0f)
            outgoingScale.snapTo(0f)
            current = icon
            incomingAlpha.snapTo(1f)
            incomingScale.snapTo(1f)
            return
        }

        current = icon
        incomingAlpha.snapTo(0f)
        // Without the full effect only alpha animates, so scale stays at 1.
        incomingScale.snapTo(if (fullEffect) 0f else 1f)

        val micro = TouchMotion.spring(0.5f, 0.4f, 0.001f)
        // Waits for every launched animation; if the caller is cancelled, the outgoing icon stays
        // set until the next call.
        coroutineScope {
            if (fullEffect) {
                launch {
                    outgoingScale.animateTo(
                        targetValue = 0f,
                        animationSpec = micro,
                    )
                }
                launch {
                    incomingScale.animateTo(
                        targetValue = 1f,
                        animationSpec = micro,
                    )
                }
            }
            launch {
                outgoingAlpha.animateTo(
                    targetValue = 0f,
                    animationSpec = TouchMotion.spring(
                        if (fullEffect) 0.15f else 0.10f,
                        0.0f,
                        0.001f,
                    ),
                )
            }
            launch {
                incomingAlpha.animateTo(
                    targetValue = 1f,
                    animationSpec = TouchMotion.spring(
                        if (fullEffect) 0.20f else 0.15f,
                        0.0f,
                        0.001f,
                    ),
                )
            }
        }
        outgoing = null
    }
}
