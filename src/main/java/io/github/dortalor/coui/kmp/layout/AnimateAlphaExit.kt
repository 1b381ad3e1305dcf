/*
 * Fades an alpha Animatable down to 0f using the list popup exit spec.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import io.github.dortalor.coui.kmp.basic.ListPopupDefaults

suspend fun animateAlphaExit(alphaProgress: Animatable<Float, AnimationVector1D>) {
    // Another animateTo on this Animatable, such as an enter fade, cancels this one part-way.
    alphaProgress.animateTo(
        targetValue = 0f,
        animationSpec = ListPopupDefaults.opacityExitAnimationSpec
    )
}
