/*
 * Fades an alpha Animatable up to 1f using the list popup enter spec.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import io.github.dortalor.coui.kmp.basic.ListPopupDefaults

suspend fun animateAlphaEnter(alphaProgress: Animatable<Float, AnimationVector1D>) {
    // Suspends until finished, and interrupts any animation already running on this Animatable.
    alphaProgress.animateTo(
        targetValue = 1f,
        animationSpec = ListPopupDefaults.opacityEnterAnimationSpec
    )
}
