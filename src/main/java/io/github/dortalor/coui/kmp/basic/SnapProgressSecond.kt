/*
 * Moves progress to p instantly, interrupting any animation the animatable is running.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun snapProgressSecond(progress: Animatable<Float, AnimationVector1D>, p: Float) = progress.snapTo(p)
