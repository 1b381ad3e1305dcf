package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Colors of a camera effect button: the flat container used without blur, the blur mix and blend
 * colors, and the icon in its normal and selected state.
 */
@Immutable
data class CameraEffectButtonColors(
    val containerColor: Color,
    val blurMixColor: Color,
    val blurBlendColor: Color,
    val iconColor: Color,
    val selectedIconColor: Color,
)
