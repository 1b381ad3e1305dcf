package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing

/** Values of [CustomSnackbar]. */
object CustomSnackbarDefaults {
    /** How long the fade-out of an animated dismissal takes. */
    const val dismissDurationMillis: Int = 200

    val dismissEasing: Easing = CubicBezierEasing(0.33f, 0f, 0.67f, 1f)
}
