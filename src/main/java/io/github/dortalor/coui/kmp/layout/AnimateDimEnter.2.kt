package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import io.github.dortalor.coui.kmp.basic.ListPopupDefaults

/**
 * Suspends until dim reaches 1f; a later animateTo on this Animatable cancels it.
 */
suspend fun animateDimEnter(dimProgress: Animatable<Float, AnimationVector1D>) {
    dimProgress.animateTo(
        targetValue = 1f,
        animationSpec = ListPopupDefaults.dimEnterAnimationSpec
    )
}
