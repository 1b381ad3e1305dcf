/*
 * Rewinds the path progress to 0f with the path-exit spec, suspending the calling coroutine until
 * the animation finishes or is cancelled.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import io.github.dortalor.coui.kmp.basic.ListPopupDefaults

internal suspend fun animatePathExit(pathProgress: Animatable<Float, AnimationVector1D>) {
    pathProgress.animateTo(0f, ListPopupDefaults.pathExitAnimationSpec)
}
