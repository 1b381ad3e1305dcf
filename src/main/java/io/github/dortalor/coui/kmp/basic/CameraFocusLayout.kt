package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

/**
 * Where the parts of a [CameraFocusIndicator] are placed, in pixels: the [center] of the focus
 * brackets kept inside the edges, the x of the exposure slider, and the touch area of the lock
 * button, whose center is where the padlock is drawn.
 */
internal data class CameraFocusLayout(
    val center: Offset,
    val sliderX: Float,
    val lockButton: Rect,
)
