package io.github.dortalor.coui.kmp.effect

import androidx.compose.ui.graphics.BlendMode

/**
 * The press-light profiles of the materials: how far the light reaches ([endRadius], pixels), how
 * bright it ends up, how it blends, and its grain, in light and dark themes.
 */
enum class SpotLightType(
    val endRadius: Float,
    private val lightIntensity: Float,
    private val darkIntensity: Float,
    private val lightBlendMode: BlendMode,
    private val darkBlendMode: BlendMode,
) {
    OpaqueSmall1(160f, 0.16f, 0.12f, BlendMode.Overlay, BlendMode.Plus),
    OpaqueSmall2(160f, 0.24f, 0.16f, BlendMode.Overlay, BlendMode.Plus),
    OpaqueMedium1(240f, 0.16f, 0.12f, BlendMode.Overlay, BlendMode.Plus),
    OpaqueMedium2(240f, 0.24f, 0.16f, BlendMode.Overlay, BlendMode.Plus),
    TransparentMedium1(240f, 0.20f, 0.14f, BlendMode.SrcOver, BlendMode.Plus),
    TranslucentLarge1(400f, 0.20f, 0.12f, BlendMode.SrcOver, BlendMode.SrcOver),
    Capsule2(200f, 0.24f, 0.16f, BlendMode.Overlay, BlendMode.Plus);

    fun endIntensity(isDark: Boolean): Float = if (isDark) darkIntensity else lightIntensity

    fun blendMode(isDark: Boolean): BlendMode = if (isDark) darkBlendMode else lightBlendMode

    /** Grain over the light, as a share of a channel. */
    fun noise(isDark: Boolean): Float = if (isDark) 0.02f else 0.015f

    /** Dithering against banding, in 8-bit steps. */
    fun dither(isDark: Boolean): Float = 1f
}
