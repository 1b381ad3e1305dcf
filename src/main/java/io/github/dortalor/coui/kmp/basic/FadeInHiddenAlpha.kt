/*
 * Fades an alpha value in to 1 after a short pause.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay
import io.github.dortalor.coui.kmp.anim.COUIMoveEaseEasing

private suspend fun fadeInHiddenAlpha(hiddenAlpha: Animatable<Float, AnimationVector1D>) {
    delay(100)
    // Counting from the call, full opacity arrives after 500 ms: a 100 ms wait plus the 400 ms
    // tween.
    hiddenAlpha.animateTo(1f, tween(400, easing = COUIMoveEaseEasing))
}
