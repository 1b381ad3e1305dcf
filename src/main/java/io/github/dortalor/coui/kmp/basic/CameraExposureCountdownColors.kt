package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Colors of the long-exposure countdown: the seconds text and its shadow.
 */
@Immutable
data class CameraExposureCountdownColors(
    val contentColor: Color,
    val shadowColor: Color,
)
