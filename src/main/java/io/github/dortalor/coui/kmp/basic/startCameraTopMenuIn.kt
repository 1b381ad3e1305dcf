package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Runs the opening animations in parallel; the icon only morphs for a single-item menu.
internal fun CoroutineScope.startCameraTopMenuIn(
    single: Boolean,
    progress: Animatable<Float, AnimationVector1D>,
    contentAlpha: Animatable<Float, AnimationVector1D>,
    iconProgress: Animatable<Float, AnimationVector1D>
) {
    // Each launch is a separate coroutine, so the animations overlap and this returns without
    // waiting.
    launch { animateProgressIn(progress, single) }
    launch { animateContentAlphaIn(contentAlpha, single) }
    // For a multi-item menu, iconProgress keeps its current value.
    if (single) {
        launch { animateIconProgressIn(iconProgress) }
    }
}
