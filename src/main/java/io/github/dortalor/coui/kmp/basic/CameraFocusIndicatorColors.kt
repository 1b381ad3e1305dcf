package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Colors of a [CameraFocusIndicator]: the brackets, slider and padlock, the color they are tinted to
 * while locked, the thin outline around them, and the label text with its shadow.
 */
@Immutable
data class CameraFocusIndicatorColors(
    val indicatorColor: Color,
    val lockedColor: Color,
    val outlineColor: Color,
    val labelColor: Color,
    val labelShadowColor: Color,
)
