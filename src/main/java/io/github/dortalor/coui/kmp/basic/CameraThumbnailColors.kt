package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Colors of a [CameraThumbnail]: the fill shown while there is no image, and the frame stroked
 * around it.
 */
@Immutable
data class CameraThumbnailColors(
    val placeholderColor: Color,
    val strokeColor: Color,
)
