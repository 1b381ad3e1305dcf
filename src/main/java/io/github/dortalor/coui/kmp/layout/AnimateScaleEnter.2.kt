package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import io.github.dortalor.coui.kmp.basic.ListPopupDefaults

/**
 * Scales to 1f from the Animatable's current value, not from a reset start.
 */
suspend fun animateScaleEnter(scaleProgress: Animatable<Float, AnimationVector1D>) {
    scaleProgress.animateTo(
        targetValue = 1f,
        animationSpec = ListPopupDefaults.scaleEnterAnimationSpec
    )
}
