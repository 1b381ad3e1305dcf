/*
 * Morphs progress to 1 with the spec that topMenuMorphSpec returns for the single flag.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun animateProgressIn(
    progress: Animatable<Float, AnimationVector1D>,
    single: Boolean
) {
    progress.animateTo(1f, topMenuMorphSpec(single))
}
