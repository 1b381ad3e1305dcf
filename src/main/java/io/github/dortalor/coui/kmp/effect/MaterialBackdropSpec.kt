package io.github.dortalor.coui.kmp.effect

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color

/**
 * An element material: the backdrop blurred by [blurRadiusPx] pixels, then the surface color
 * [layer1] drawn with [mode1] and the vibrancy tint [layer2] with [mode2] over it.
 */
@Immutable
data class MaterialBackdropSpec(
    val blurRadiusPx: Float,
    val layer1: Color,
    val mode1: BlendMode,
    val layer2: Color,
    val mode2: BlendMode,
)
