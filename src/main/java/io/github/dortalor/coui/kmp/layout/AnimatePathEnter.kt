/*
 * Advances a path progress value to 1f with the path-enter spec, suspending the calling coroutine
 * while the animation runs.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import io.github.dortalor.coui.kmp.basic.ListPopupDefaults

internal suspend fun animatePathEnter(pathProgress: Animatable<Float, AnimationVector1D>) {
    pathProgress.animateTo(1f, ListPopupDefaults.pathEnterAnimationSpec)
}
