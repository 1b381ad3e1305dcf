package io.github.dortalor.coui.kmp.blur

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color

/** The blend modes a color layer over a blur can use, each drawn with its [blendMode]. */
enum class BlurBlendMode(val blendMode: BlendMode) {
    Clear(BlendMode.Clear),
    Src(BlendMode.Src),
    Dst(BlendMode.Dst),
    SrcOver(BlendMode.SrcOver),
    DstOver(BlendMode.DstOver),
    SrcIn(BlendMode.SrcIn),
    DstIn(BlendMode.DstIn),
    SrcOut(BlendMode.SrcOut),
    DstOut(BlendMode.DstOut),
    SrcAtop(BlendMode.SrcAtop),
    DstAtop(BlendMode.DstAtop),
    Xor(BlendMode.Xor),
    Plus(BlendMode.Plus),
    Modulate(BlendMode.Modulate),
    Screen(BlendMode.Screen),
    Overlay(BlendMode.Overlay),
    Darken(BlendMode.Darken),
    Lighten(BlendMode.Lighten),
    ColorDodge(BlendMode.ColorDodge),
    ColorBurn(BlendMode.ColorBurn),
    HardLight(BlendMode.Hardlight),
    SoftLight(BlendMode.Softlight),
    Difference(BlendMode.Difference),
    Exclusion(BlendMode.Exclusion),
    Multiply(BlendMode.Multiply),
    Hue(BlendMode.Hue),
    Saturation(BlendMode.Saturation),
    Color(BlendMode.Color),
    Luminosity(BlendMode.Luminosity),
}

/** One color layer drawn over a blur with [blendMode]. */
@Immutable
data class BlendColorEntry(
    val color: Color,
    val blendMode: BlurBlendMode,
)

/** The color layers drawn, in order, over a blur; none by default. */
@Immutable
data class BlurColors(
    val blendColors: List<BlendColorEntry> = emptyList(),
)
