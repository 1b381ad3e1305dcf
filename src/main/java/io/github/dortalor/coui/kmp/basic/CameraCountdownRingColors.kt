package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Colors of a countdown ring: the full track and the progress arc drawn over it.
 */
@Immutable
data class CameraCountdownRingColors(
    val trackColor: Color,
    val progressColor: Color,
)
