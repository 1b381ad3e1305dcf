package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Colors of a [CameraSwitchButton]: the flat container used without a blur provider, the blur mix
 * and blend colors, and the icon tint.
 */
@Immutable
data class CameraSwitchButtonColors(
    val containerColor: Color,
    val blurMixColor: Color,
    val blurBlendColor: Color,
    val iconColor: Color,
)
