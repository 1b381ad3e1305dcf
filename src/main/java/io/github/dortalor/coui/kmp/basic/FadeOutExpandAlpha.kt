/*
 * Fades an alpha value out to 0 over 250 ms on the move-ease curve. The call suspends until the
 * fade ends or its coroutine is cancelled.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import io.github.dortalor.coui.kmp.anim.COUIMoveEaseEasing

private suspend fun fadeOutExpandAlpha(expandAlpha: Animatable<Float, AnimationVector1D>) {
    expandAlpha.animateTo(0f, tween(250, easing = COUIMoveEaseEasing))
}
