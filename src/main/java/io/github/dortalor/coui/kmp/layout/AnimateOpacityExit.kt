/*
 * Fades the alpha progress out to 0f with the opacity-exit spec, and the caller resumes only after
 * the animation ends or is cancelled.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import io.github.dortalor.coui.kmp.basic.ListPopupDefaults

internal suspend fun animateOpacityExit(alphaProgress: Animatable<Float, AnimationVector1D>) {
    alphaProgress.animateTo(0f, ListPopupDefaults.opacityExitAnimationSpec)
}
