/*
 * Springs the outer progress to the given target, with OuterToEditSpring when expanded and
 * OuterToNormalSpring otherwise.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun animateOuterProgress(
    outerProgress: Animatable<Float, AnimationVector1D>,
    target: Float,
    expanded: Boolean
) {
    outerProgress.animateTo(
        target,
        animationSpec = if (expanded) OuterToEditSpring else OuterToNormalSpring,
    )
}
