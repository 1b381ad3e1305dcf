package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Colors of an [ExposureBar]: the flat container and its border used without a blur provider, the
 * blur mix and blend colors, the colors of its [ScaleBar], and the reset button and its icon.
 */
@Immutable
data class ExposureBarColors(
    val containerColor: Color,
    val borderColor: Color,
    val blurMixColor: Color,
    val blurBlendColor: Color,
    val scaleBarColors: ScaleBarColors,
    val resetButtonColor: Color,
    val resetIconColor: Color,
)
