/*
 * Animates the dim progress back down to 0f with the dim-exit spec, and the call suspends until
 * the value settles or is cancelled.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import io.github.dortalor.coui.kmp.basic.ListPopupDefaults

internal suspend fun animateDimExit(dimProgress: Animatable<Float, AnimationVector1D>) {
    dimProgress.animateTo(0f, ListPopupDefaults.dimExitAnimationSpec)
}
