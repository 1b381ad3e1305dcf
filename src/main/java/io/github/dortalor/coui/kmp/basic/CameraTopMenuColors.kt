package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Colors of a [CameraTopMenu]: the capsules and single-row panels used without a blur provider,
 * the multi-row panel and its border, the blur mix and blend colors, the row titles, and the
 * options in their normal and selected state.
 */
@Immutable
data class CameraTopMenuColors(
    val containerColor: Color,
    val panelContainerColor: Color,
    val panelBorderColor: Color,
    val blurMixColor: Color,
    val blurBlendColor: Color,
    val titleColor: Color,
    val optionColor: Color,
    val selectedOptionColor: Color,
)
