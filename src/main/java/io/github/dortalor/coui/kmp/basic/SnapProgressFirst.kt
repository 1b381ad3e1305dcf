/*
 * Sets progress to p at once, with no animation, stopping any running animation.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun snapProgressFirst(progress: Animatable<Float, AnimationVector1D>, p: Float) = progress.snapTo(p)
