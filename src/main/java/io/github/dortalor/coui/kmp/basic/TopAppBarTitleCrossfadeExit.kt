/*
 * Suspends until the exit alpha reaches 0 with the shared crossfade spec, and stops if its
 * coroutine is cancelled.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun TopAppBarTitleCrossfadeExit(
    exitAlpha: Animatable<Float, AnimationVector1D>,
) {
    exitAlpha.animateTo(targetValue = 0f, animationSpec = TitleCrossfadeSpec)
}
