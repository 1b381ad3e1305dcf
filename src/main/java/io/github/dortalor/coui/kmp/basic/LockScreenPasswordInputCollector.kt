/*
 * Turns a flow of press interactions into two parallel animations: a press fraction animated to 1
 * or 0 and the light effect. Press maps to pressed; Release and Cancel map to released; any other
 * interaction is ignored.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.State

import io.github.dortalor.coui.kmp.effect.pressSpring

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class LockScreenPasswordInputCollector<T : Interaction>(
    private val scope: CoroutineScope,
    private val currentAllow: State<Boolean>,
    private val press: Animatable<Float, AnimationVector1D>,
    private val light: LockLightEffectState,
) : FlowCollector<Interaction> {
    override suspend fun emit(value: Interaction) {
        val pressed = when (value) {
            is PressInteraction.Press -> true
            is PressInteraction.Release, is PressInteraction.Cancel -> false
            else -> return
        }
        // Only new presses are blocked while currentAllow is false; releases still run, so a press
        // that started while allowed returns to 0.
        if (pressed && !currentAllow.value) return
        val full = LockScreenPasswordInputDefaults.height
        // Each animation gets its own coroutine, so emit returns at once and both animations
        // progress together.
        scope.launch {
            press.animateTo(
                if (pressed) 1f else 0f,
                animationSpec = pressSpring(full.value, full.value, pressed),
            )
        }
        scope.launch {
            light.animate(pressed)
        }
    }
}
