/*
 * Bundles three Animatables (fraction, press progress, hover progress) with flags and counters,
 * giving one mutable motion record that callers share.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal class SwitchMotionState(
    initialFraction: Float,
) {
    val fraction = Animatable(initialFraction, SwitchMotion.fractionVisibilityThreshold)
    /**
     * 0.001f is the visibility threshold at which these progress animations settle.
     */
    val pressProgress = Animatable(0f, 0.001f)
    val hoverProgress = Animatable(0f, 0.001f)

    var isDragging by mutableStateOf(false)
    var isPressed by mutableStateOf(false)
    var settleCount by mutableIntStateOf(0)
    /**
     * These are plain fields, unlike the three above, so writing them does not trigger
     * recomposition.
     */
    var isToggling = false
    var toggleToken = 0
    var isAttaching = false
}
