package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import io.github.dortalor.coui.kmp.basic.ListPopupDefaults

/**
 * Dim returns to 0f; any running animation on this Animatable is cancelled first.
 */
suspend fun animateDimExit(dimProgress: Animatable<Float, AnimationVector1D>) {
    dimProgress.animateTo(
        targetValue = 0f,
        animationSpec = ListPopupDefaults.dimExitAnimationSpec
    )
}
