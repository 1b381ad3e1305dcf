package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Colors of a [CameraZoomDial]: the dial body and its border, the ticks, the stop labels, the
 * center indicator, and the current value.
 */
@Immutable
data class CameraZoomDialColors(
    val containerColor: Color,
    val borderColor: Color,
    val tickColor: Color,
    val labelColor: Color,
    val indicatorColor: Color,
    val valueColor: Color,
)
