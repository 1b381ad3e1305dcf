package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Runs the closing animations in parallel; the icon only morphs back for a single-item menu.
internal fun CoroutineScope.startCameraTopMenuOut(
    single: Boolean,
    progress: Animatable<Float, AnimationVector1D>,
    contentAlpha: Animatable<Float, AnimationVector1D>,
    iconProgress: Animatable<Float, AnimationVector1D>
) {
    // These can interrupt unfinished opening animations, and each reverses from wherever it
    // currently stands.
    launch { animateProgressOut(progress, single) }
    launch { animateContentAlphaOut(contentAlpha, single) }
    // For a multi-item menu, iconProgress keeps its current value.
    if (single) {
        launch { animateIconProgressOut(iconProgress) }
    }
}
