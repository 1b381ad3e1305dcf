/*
 * Drives an icon progress Animatable to 1 over 300 ms with no delay, suspending until done.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun animateIconProgressIn(iconProgress: Animatable<Float, AnimationVector1D>) {
    iconProgress.animateTo(1f, tween(300, 0, TopMenuMoveEaseEasing))
}
