package io.github.dortalor.coui.kmp.blur

/**
 * The blend applied in [couiMaterialBlur]. "Glow" modes additionally luminosity-transfer the mix
 * color onto the backdrop content before blending.
 */
enum class MaterialBlendMode {
    Overlay,

    ColorDodge,

    /**
     * Glow variants keep the base blend and add the luminosity transfer.
     */
    GlowOverlay,

    GlowColorDodge,
}
