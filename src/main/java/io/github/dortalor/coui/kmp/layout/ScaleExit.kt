/*
 * Animates a scale progress down to zero using the popup's scale-exit spec.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

import io.github.dortalor.coui.kmp.basic.ListPopupDefaults

private suspend fun scaleExit(scaleProgress: Animatable<Float, AnimationVector1D>) {
    // Suspends the caller until the animation ends.
    scaleProgress.animateTo(0f, ListPopupDefaults.scaleExitAnimationSpec)
}
