package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Colors of the camera countdown digits: the digits, the container behind the compact countdown,
 * and the shadow under the large digits.
 */
@Immutable
data class CameraCountdownColors(
    val contentColor: Color,
    val compactContainerColor: Color,
    val shadowColor: Color,
)
