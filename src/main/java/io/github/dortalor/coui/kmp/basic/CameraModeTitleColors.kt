package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Colors of a [CameraModeTitle]: the title text, the close icon, the flat capsule used without a
 * blur provider, and the blur mix and blend colors.
 */
@Immutable
data class CameraModeTitleColors(
    val textColor: Color,
    val iconColor: Color,
    val containerColor: Color,
    val blurMixColor: Color,
    val blurBlendColor: Color,
)
