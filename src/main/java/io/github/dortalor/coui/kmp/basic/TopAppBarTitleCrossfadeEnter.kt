/*
 * Suspends until the enter alpha reaches 1 with the shared crossfade spec, and stops if its
 * coroutine is cancelled.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun TopAppBarTitleCrossfadeEnter(
    enterAlpha: Animatable<Float, AnimationVector1D>,
) {
    enterAlpha.animateTo(targetValue = 1f, animationSpec = TitleCrossfadeSpec)
}
