package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay

/** Fade zoom labels in, hold for 1000 ms, then fade them out. */
internal suspend fun showZoomLabels(labelsVisibility: Animatable<Float, AnimationVector1D>) {
    // Each animateTo suspends until it finishes, so the 1000 ms hold starts only after the fade-in
    // completes.
    labelsVisibility.animateTo(1f, tween(250, 0, ZoomLabelEasing))
    delay(1000L)
    labelsVisibility.animateTo(0f, tween(250, 0, ZoomLabelEasing))
}
