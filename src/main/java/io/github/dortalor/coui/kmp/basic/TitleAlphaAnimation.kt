/*
 * Animates title alpha to 0 when shrinking and to 1 otherwise, choosing the spring's first
 * argument by direction.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

import io.github.dortalor.coui.kmp.effect.TouchMotion

internal suspend fun Animatable<Float, AnimationVector1D>.fadeTitle(shrinking: Boolean) = animateTo(
    if (shrinking) 0f else 1f,
    TouchMotion.spring(if (shrinking) 0.2f else 0.3f, 0f, 0.001f),
)
