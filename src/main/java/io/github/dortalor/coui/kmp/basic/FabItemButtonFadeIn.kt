package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/** Small-button alpha 0 → 1. 300 ms, delay 0. */
internal suspend fun Animatable<Float, AnimationVector1D>.fabItemButtonFadeIn() =
    animateTo(1f, tween(300, easing = FabExpandEasing))
