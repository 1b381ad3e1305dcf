package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/** Label fade-out. 200 ms, delay 0. */
internal suspend fun Animatable<Float, AnimationVector1D>.fabItemLabelFadeOut() =
    animateTo(0f, tween(200, easing = FabExpandEasing))
