/*
 * Cross-fades a navigation item's full title and short title in opposite directions. One call
 * launches both spring animations concurrently in the receiver scope, and each targets 0 or 1
 * depending on target.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

import io.github.dortalor.coui.kmp.effect.TouchMotion

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun CoroutineScope.launchAlphaAnimations(
    titleAlpha: Animatable<Float,AnimationVector1D>,
    target: Boolean,
    shortTitleAlpha: Animatable<Float,AnimationVector1D>,
): Job {
    launch {
        titleAlphaAnimation(titleAlpha, target)
    }
    // Only this second job is returned, so cancelling or joining it leaves the full-title fade
    // launched above untouched.
    return launch {
        shortTitleAlphaAnimation(shortTitleAlpha, target)
    }
}

// The full title fades the other way from the short one: out when target is true, in otherwise.
private suspend fun titleAlphaAnimation(titleAlpha: Animatable<Float, AnimationVector1D>, target: Boolean) {
    titleAlpha.animateTo(if (target) 0f else 1f, TouchMotion.spring(if (target) 0.2f else 0.3f, 0f, 1e-3f))
}

private suspend fun shortTitleAlphaAnimation(shortTitleAlpha: Animatable<Float, AnimationVector1D>, target: Boolean) {
    // When target is true the short title fades in to 1 with 0.3 as the spring's first argument,
    // which mirrors the 0.2/0.3 pairing used for the full title.
    val bounce = if (target) 0.3f else 0.2f
    shortTitleAlpha.animateTo(
        if (target) {
            1f
        } else {
            0f
        },
        TouchMotion.spring(
            bounce,
            0f,
            1e-3f
        )
    )
}
