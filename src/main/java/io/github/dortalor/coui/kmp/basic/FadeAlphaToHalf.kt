/*
 * Suspends while animating an alpha to 0.5 over 200 ms using the standard zoom easing.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun fadeAlphaToHalf(alpha: Animatable<Float, AnimationVector1D>) = alpha.animateTo(0.5f, tween(200, 0, ZoomStandardEasing))
