package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import io.github.dortalor.coui.kmp.basic.ListPopupDefaults

/**
 * Drives path progress to 1f, suspending the caller until the spec completes.
 */
suspend fun animatePathEnter(pathProgress: Animatable<Float, AnimationVector1D>) {
    pathProgress.animateTo(
        targetValue = 1f,
        animationSpec = ListPopupDefaults.pathEnterAnimationSpec
    )
}
