package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Colors of a [CameraModeBar]: the mode names, the selected name, the stroke around the names, the
 * capsule behind the selected mode, and the blur mix and blend colors.
 */
@Immutable
data class CameraModeBarColors(
    val textColor: Color,
    val selectedTextColor: Color,
    val textStrokeColor: Color,
    val capsuleColor: Color,
    val blurMixColor: Color,
    val blurBlendColor: Color,
)
