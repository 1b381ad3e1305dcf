/*
 * Grows a scale progress value to 1f with the scale-enter spec, suspending until the target is
 * reached or the animation is cancelled.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import io.github.dortalor.coui.kmp.basic.ListPopupDefaults

internal suspend fun animateScaleEnter(scaleProgress: Animatable<Float, AnimationVector1D>) {
    scaleProgress.animateTo(1f, ListPopupDefaults.scaleEnterAnimationSpec)
}
