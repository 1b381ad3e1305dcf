/*
 * Drives an icon progress Animatable back to 0 over 300 ms with no delay, using the same easing as
 * the opening.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun animateIconProgressOut(iconProgress: Animatable<Float, AnimationVector1D>) {
    iconProgress.animateTo(0f, tween(300, 0, TopMenuMoveEaseEasing))
}
