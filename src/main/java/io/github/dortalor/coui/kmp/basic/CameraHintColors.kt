package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Colors of a [CameraHint]: the text, the dark and light containers, the text shadow used without
 * a container, and the fill, mix and blend colors of the blurred container.
 */
@Immutable
data class CameraHintColors(
    val textColor: Color,
    val darkContainerColor: Color,
    val lightContainerColor: Color,
    val textShadowColor: Color,
    val blurFillColor: Color,
    val blurMixColor: Color,
    val blurBlendColor: Color,
)
