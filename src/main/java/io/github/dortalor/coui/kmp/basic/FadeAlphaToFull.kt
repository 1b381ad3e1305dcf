/*
 * Suspends while animating an alpha to 1 over 340 ms using the standard zoom easing.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun fadeAlphaToFull(alpha: Animatable<Float, AnimationVector1D>) = alpha.animateTo(1f, tween(340, 0, ZoomStandardEasing))
