/*
 * Runs the exit and enter fades as sibling coroutines in the receiver scope, so they play at the
 * same time.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun CoroutineScope.TopAppBarTitleCrossfadeLaunch(
    exitAlpha: Animatable<Float, AnimationVector1D>,
    enterAlpha: Animatable<Float, AnimationVector1D>,
): Job {
    launch { TopAppBarTitleCrossfadeExit(exitAlpha) }
    // Only the enter job is returned, so cancelling it leaves the exit fade running.
    return launch { TopAppBarTitleCrossfadeEnter(enterAlpha) }
}
