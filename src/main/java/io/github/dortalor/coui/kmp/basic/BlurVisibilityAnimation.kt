/*
 * Animates blur to zero when visible, otherwise to
 * FloatingNavigationBarDefaults.HiddenBlurRadiusPx, using a TouchMotion spring.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

import io.github.dortalor.coui.kmp.effect.TouchMotion

internal suspend fun Animatable<Float, AnimationVector1D>.animateBlur(visible: Boolean) =
    animateTo(
        if (visible) 0f else FloatingNavigationBarDefaults.HiddenBlurRadiusPx,
        TouchMotion.spring(0.3f, 0f, 0.01f),
    )
