package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Colors of a [CameraGridOverlay]: the grid line and the darker outline drawn around it.
 */
@Immutable
public data class CameraGridOverlayColors(
    val lineColor: Color,
    val outlineColor: Color,
)
