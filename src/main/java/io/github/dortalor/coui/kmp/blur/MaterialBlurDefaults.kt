/*
 * Holds fixed blur-radius tokens and eight prebuilt MaterialBlurStyle values, and picks one by
 * component, by dark mode and, for popups only, by HDR. Each style uses its component's radius
 * token. The light dialog, bottom-sheet and HDR popup styles use ColorDodge, and their dark
 * counterparts use Overlay. The two non-HDR popup styles use GlowOverlay.
 */
package io.github.dortalor.coui.kmp.blur

import androidx.compose.ui.graphics.Color

/**
 * MaterialBlur per-component blur-radius tokens (px) and styles.
 */
object MaterialBlurDefaults {
    /**
     * These radii are COUI pixels, which couiMaterialBlur fades and converts through
     * couiMaterialBlurRadius before blurring.
     */
    val DialogBlurRadiusPx: Float = 200f
    val BottomSheetBlurRadiusPx: Float = 400f
    val PopupBlurRadiusPx: Float = 160f

    /**
     * This is the default noiseCoefficient of couiMaterialBlur.
     */
    val NoiseCoefficient = 0.005f

    fun dialog(isDark: Boolean): MaterialBlurStyle =
        if (isDark) DialogDark else DialogLight

    fun bottomSheet(isDark: Boolean): MaterialBlurStyle =
        if (isDark) BottomSheetDark else BottomSheetLight

    fun popup(
        isDark: Boolean,
        hdr: Boolean = false,
    ): MaterialBlurStyle =
        when {
            // hdr is checked before isDark, so an HDR dark popup gets PopupHdrDark and not
            // PopupDark.
            hdr && isDark -> PopupHdrDark
            hdr -> PopupHdrLight
            isDark -> PopupDark
            else -> PopupLight
        }

    /**
     * The styles are created once and shared, so every caller gets the same instances.
     */
    private val PopupHdrLight =
        MaterialBlurStyle(
            blurRadiusPx = PopupBlurRadiusPx,
            mixColor = Color(0xDC7A7A7A),
            blendColor = Color(0xC8868686),
            blendMode = MaterialBlendMode.ColorDodge,
        )
    private val PopupHdrDark =
        MaterialBlurStyle(
            blurRadiusPx = PopupBlurRadiusPx,
            mixColor = Color(0x50262626),
            blendColor = Color(0x990F0F0F),
            blendMode = MaterialBlendMode.Overlay,
        )
    private val PopupLight =
        MaterialBlurStyle(
            blurRadiusPx = PopupBlurRadiusPx,
            mixColor = Color(0x99CDCDCD),
            blendColor = Color(0xBFEEEEEE),
            blendMode = MaterialBlendMode.GlowOverlay,
        )
    private val PopupDark =
        MaterialBlurStyle(
            blurRadiusPx = PopupBlurRadiusPx,
            mixColor = Color(0x99262626),
            blendColor = Color(0x99262626),
            blendMode = MaterialBlendMode.GlowOverlay,
        )
    private val DialogLight =
        MaterialBlurStyle(
            blurRadiusPx = DialogBlurRadiusPx,
            mixColor = Color(0xDC909090),
            blendColor = Color(0x509F9F9F),
            blendMode = MaterialBlendMode.ColorDodge,
        )
    private val DialogDark =
        MaterialBlurStyle(
            blurRadiusPx = DialogBlurRadiusPx,
            mixColor = Color(0x8C777777),
            blendColor = Color(0xB2292929),
            blendMode = MaterialBlendMode.Overlay,
        )
    private val BottomSheetLight =
        MaterialBlurStyle(
            blurRadiusPx = BottomSheetBlurRadiusPx,
            mixColor = Color(0xDCC8C8C8),
            blendColor = Color(0x376E6E6E),
            blendMode = MaterialBlendMode.ColorDodge,
        )
    private val BottomSheetDark =
        MaterialBlurStyle(
            blurRadiusPx = BottomSheetBlurRadiusPx,
            mixColor = Color(0xA4515151),
            blendColor = Color(0xB30F0F0F),
            blendMode = MaterialBlendMode.Overlay,
        )
}
