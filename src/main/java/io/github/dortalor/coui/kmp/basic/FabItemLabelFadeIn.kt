package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/** Label fade-in. 350 ms, delay 0. */
internal suspend fun Animatable<Float, AnimationVector1D>.fabItemLabelFadeIn() =
    animateTo(1f, tween(350, easing = FabExpandEasing))
