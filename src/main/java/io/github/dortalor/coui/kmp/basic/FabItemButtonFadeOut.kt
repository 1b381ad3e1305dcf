package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/** Small-button alpha 1 → 0. Duration is given by the caller. */
internal suspend fun Animatable<Float, AnimationVector1D>.fabItemButtonFadeOut(
    duration: Int,
) = animateTo(0f, tween(duration, easing = FabCollapseEasing))
