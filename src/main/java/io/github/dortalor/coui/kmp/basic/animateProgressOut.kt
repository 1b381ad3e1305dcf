/*
 * Morphs progress back to 0 with the same single-dependent spec as the opening morph.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun animateProgressOut(
    progress: Animatable<Float, AnimationVector1D>,
    single: Boolean
) {
    progress.animateTo(0f, topMenuMorphSpec(single))
}
