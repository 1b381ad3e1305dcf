/*
 * Fades an alpha progress value in to 1f using the opacity-enter spec, suspending the calling
 * coroutine until the animation completes or is interrupted.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import io.github.dortalor.coui.kmp.basic.ListPopupDefaults

internal suspend fun animateOpacityEnter(alphaProgress: Animatable<Float, AnimationVector1D>) {
    alphaProgress.animateTo(1f, ListPopupDefaults.opacityEnterAnimationSpec)
}
