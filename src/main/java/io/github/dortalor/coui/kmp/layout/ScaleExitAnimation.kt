/*
 * Shrinks an animated scale value to zero using the list popup's exit spec, suspending until the
 * animation ends or is interrupted.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

import io.github.dortalor.coui.kmp.basic.ListPopupDefaults

internal suspend fun Animatable<Float, AnimationVector1D>.animateScaleExit() {
    animateTo(
        targetValue = 0f,
        animationSpec = ListPopupDefaults.scaleExitAnimationSpec
    )
}
