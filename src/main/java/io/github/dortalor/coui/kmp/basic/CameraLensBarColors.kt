package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Colors of a [CameraLensBar]: the lens circles, the selected circle at rest and while pressed,
 * the ratio text in its normal and selected state, and the multiply-sign suffix of the selected
 * lens.
 */
@Immutable
data class CameraLensBarColors(
    val containerColor: Color,
    val selectedContainerColor: Color,
    val pressedSelectedContainerColor: Color,
    val contentColor: Color,
    val selectedContentColor: Color,
    val suffixColor: Color,
)
