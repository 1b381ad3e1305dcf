package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import io.github.dortalor.coui.kmp.basic.ListPopupDefaults

/**
 * Path progress runs back to 0f, suspending until finished or cancelled.
 */
suspend fun animatePathExit(pathProgress: Animatable<Float, AnimationVector1D>) {
    pathProgress.animateTo(
        targetValue = 0f,
        animationSpec = ListPopupDefaults.pathExitAnimationSpec
    )
}
