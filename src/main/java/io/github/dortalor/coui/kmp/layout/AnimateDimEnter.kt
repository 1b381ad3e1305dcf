/*
 * Animates a dim progress value up to 1f with the popup's dim-enter spec, suspending the caller
 * until the animation finishes or is cancelled.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import io.github.dortalor.coui.kmp.basic.ListPopupDefaults

private suspend fun animateDimEnter(dimProgress: Animatable<Float, AnimationVector1D>) {
    dimProgress.animateTo(1f, ListPopupDefaults.dimEnterAnimationSpec)
}
