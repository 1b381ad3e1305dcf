package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Colors of a [CameraZoomBar]: the track and its shadow, the highlighted part of the track, the
 * thumb, the value text and its outline, and the step buttons' cross and shadow.
 */
@Immutable
data class CameraZoomBarColors(
    val trackColor: Color,
    val trackShadowColor: Color,
    val highlightColor: Color,
    val thumbColor: Color,
    val contentColor: Color,
    val contentOutlineColor: Color,
    val buttonIconColor: Color,
    val buttonShadowColor: Color,
)
