package io.github.dortalor.coui.kmp.effect

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/** How the blended color of a [MaterialBlurSpec] meets the blurred backdrop. */
enum class MaterialBlurBlendMode {
    Overlay, ColorDodge, GlowOverlay, GlowColorDodge
}

/**
 * A material blur: the backdrop blurred by [blurRadiusPx] pixels, mixed with [mixColor], then
 * [blendColor] applied with [blendMode].
 */
@Immutable
data class MaterialBlurSpec(
    val blurRadiusPx: Float,
    val mixColor: Color,
    val blendColor: Color,
    val blendMode: MaterialBlurBlendMode,
)
