/*
 * Supplies ready-made blur looks for top and bottom bars, the search bar, buttons, segments and
 * chip tabs. Each look is a blur radius plus two tinted colour layers, each with its own blend
 * mode. Most public functions pick one of the private light or dark presets from boolean or tier
 * flags. The primary button and FAB functions instead build a style from the caller's theme
 * colour. interpolate blends two styles by a progress fraction, so callers can animate between any
 * two of them.
 */
package io.github.dortalor.coui.kmp.blur

import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color

/**
 * Holds only immutable vals and pure functions, so callers can share the returned preset instances
 * across compositions.
 */
object ViewBlurDefaults {
    /**
     * These radii are shared by several presets and builders below. Changing one moves every style
     * that refers to it: primary buttons and FABs use the first, secondary and transparent buttons
     * the second, and all blurred chip tabs the third.
     */
    val PrimaryButtonBlurRadiusPx: Float = 10f
    val ContentButtonBlurRadiusPx: Float = 25f
    val ChipTabBlurRadiusPx: Float = 40f

    /**
     * Zero radius and two transparent SrcOver layers. interpolate returns this exact instance at
     * an endpoint whose style reports isNoEffect.
     */
    val NoEffect: ViewBlurStyle = ViewBlurStyle(
        blurRadiusPx = 0f,
        layer1 = Color.Transparent,
        mode1 = BlendMode.SrcOver,
        layer2 = Color.Transparent,
        mode2 = BlendMode.SrcOver,
    )

    /**
     * Radius 0 here is deliberate. topBar's DefaultBlur tier reuses these layers and only swaps in
     * a radius of 20.
     */
    private val TopBarDefault: ViewBlurStyle = ViewBlurStyle(
        blurRadiusPx = 0f,
        layer1 = Color(0x66_333333),
        mode1 = BlendMode.ColorDodge,
        layer2 = Color(0x99_F5F5F5),
        mode2 = BlendMode.Luminosity,
    )

    private val TopBarDefaultDark: ViewBlurStyle = ViewBlurStyle(
        blurRadiusPx = 0f,
        layer1 = Color(0xCC_262626),
        mode1 = BlendMode.SrcOver,
        layer2 = Color(0xB3_7F7F7F),
        mode2 = BlendMode.Overlay,
    )

    /**
     * No dark counterpart exists, so topBar returns this style whatever isDark is.
     */
    private val TopBarImmersive: ViewBlurStyle = ViewBlurStyle(
        blurRadiusPx = 25f,
        layer1 = Color(0x1A_6E6E6E),
        mode1 = BlendMode.ColorDodge,
        layer2 = Color(0x24_F1F1F1),
        mode2 = BlendMode.Luminosity,
    )

    private val BottomBarDefault: ViewBlurStyle = ViewBlurStyle(
        blurRadiusPx = 25f,
        layer1 = Color(0xB3_666666),
        mode1 = BlendMode.ColorDodge,
        layer2 = Color(0x99_F5F5F5),
        mode2 = BlendMode.Luminosity,
    )

    private val BottomBarDefaultDark: ViewBlurStyle = ViewBlurStyle(
        blurRadiusPx = 25f,
        layer1 = Color(0x80_666666),
        mode1 = BlendMode.Overlay,
        layer2 = Color(0xB3_262626),
        mode2 = BlendMode.Luminosity,
    )

    private val SearchBarNoMaterial: ViewBlurStyle = ViewBlurStyle(
        blurRadiusPx = 0f,
        layer1 = Color(0xD6_333333),
        mode1 = BlendMode.ColorDodge,
        layer2 = Color(0x66_F5F5F5),
        mode2 = BlendMode.Luminosity,
    )

    private val SearchBarNoMaterialDark: ViewBlurStyle = ViewBlurStyle(
        blurRadiusPx = 0f,
        layer1 = Color(0xCC_262626),
        mode1 = BlendMode.SrcOver,
        layer2 = Color(0xB3_7F7F7F),
        mode2 = BlendMode.Overlay,
    )

    private val SegmentsDefault: ViewBlurStyle = ViewBlurStyle(
        blurRadiusPx = 25f,
        layer1 = Color(0x7F_333333),
        mode1 = BlendMode.ColorDodge,
        layer2 = Color(0x99_EFEFEF),
        mode2 = BlendMode.Luminosity,
    )

    private val SegmentsDefaultDark: ViewBlurStyle = ViewBlurStyle(
        blurRadiusPx = 25f,
        layer1 = Color(0x7F_7F7F7F),
        mode1 = BlendMode.Overlay,
        layer2 = Color(0x99_262626),
        mode2 = BlendMode.Luminosity,
    )

    private val TabSelectedBlur: ViewBlurStyle = ViewBlurStyle(
        blurRadiusPx = ChipTabBlurRadiusPx,
        layer1 = Color(0x66_A3A1A1),
        mode1 = BlendMode.ColorDodge,
        layer2 = Color(0x99_F5F5F5),
        mode2 = BlendMode.Luminosity,
    )

    private val TabContainerBlur: ViewBlurStyle = ViewBlurStyle(
        blurRadiusPx = ChipTabBlurRadiusPx,
        layer1 = Color(0x14_4E4E4E),
        mode1 = BlendMode.ColorDodge,
        layer2 = Color(0x14_606060),
        mode2 = BlendMode.Luminosity,
    )

    private val TabSelectedBlurDark: ViewBlurStyle = ViewBlurStyle(
        blurRadiusPx = ChipTabBlurRadiusPx,
        layer1 = Color(0xA6_505050),
        mode1 = BlendMode.Luminosity,
        layer2 = Color(0x4C_A7A7A7),
        mode2 = BlendMode.Overlay,
    )

    private val TabContainerBlurDark: ViewBlurStyle = ViewBlurStyle(
        blurRadiusPx = ChipTabBlurRadiusPx,
        layer1 = Color(0x33_B2B2B2),
        mode1 = BlendMode.Luminosity,
        layer2 = Color(0x33_303030),
        mode2 = BlendMode.Overlay,
    )

    /**
     * The no-blur tab variants have radius 0 and make up for it with more opaque layers. For
     * example, the light selected second layer has alpha 0xCE here against 0x99 in the blurred
     * version.
     */
    private val TabSelectedNoBlur: ViewBlurStyle = ViewBlurStyle(
        blurRadiusPx = 0f,
        layer1 = Color(0x66_A3A3A3),
        mode1 = BlendMode.ColorDodge,
        layer2 = Color(0xCE_F5F5F5),
        mode2 = BlendMode.Luminosity,
    )

    private val TabContainerNoBlur: ViewBlurStyle = ViewBlurStyle(
        blurRadiusPx = 0f,
        layer1 = Color(0x9A_9B9B9B),
        mode1 = BlendMode.ColorDodge,
        layer2 = Color(0x9A_CECECE),
        mode2 = BlendMode.Luminosity,
    )

    private val TabSelectedNoBlurDark: ViewBlurStyle = ViewBlurStyle(
        blurRadiusPx = 0f,
        layer1 = Color(0xDA_888888),
        mode1 = BlendMode.Luminosity,
        layer2 = Color(0x80_A8A8A8),
        mode2 = BlendMode.Overlay,
    )

    private val TabContainerNoBlurDark: ViewBlurStyle = ViewBlurStyle(
        blurRadiusPx = 0f,
        layer1 = Color(0xEE_474747),
        mode1 = BlendMode.Luminosity,
        layer2 = Color(0xCE_8D8D8D),
        mode2 = BlendMode.Overlay,
    )

    /**
     * The second layer has alpha 0 under SrcOver, so only the white first layer tints the blurred
     * backdrop. Light and dark differ only in its alpha, 0xCC against 0x33.
     */
    private val ButtonSecondaryBlur: ViewBlurStyle = ViewBlurStyle(
        blurRadiusPx = ContentButtonBlurRadiusPx,
        layer1 = Color(0xCC_FFFFFF),
        mode1 = BlendMode.SrcOver,
        layer2 = Color(0x00_FFFFFF),
        mode2 = BlendMode.SrcOver,
    )

    private val ButtonSecondaryBlurDark: ViewBlurStyle = ViewBlurStyle(
        blurRadiusPx = ContentButtonBlurRadiusPx,
        layer1 = Color(0x33_FFFFFF),
        mode1 = BlendMode.SrcOver,
        layer2 = Color(0x00_FFFFFF),
        mode2 = BlendMode.SrcOver,
    )

    private val ButtonTransparentBlur: ViewBlurStyle = ViewBlurStyle(
        blurRadiusPx = ContentButtonBlurRadiusPx,
        layer1 = Color(0x3F_333333),
        mode1 = BlendMode.Overlay,
        layer2 = Color(0x3F_FFFFFF),
        mode2 = BlendMode.Luminosity,
    )

    /**
     * Keeps the theme colour's RGB and replaces only its alpha. When enabled, dark uses 0xE6/255 ≈
     * 0.902 and light uses 0xE5/255 ≈ 0.898. When disabled, 0x4D/255 ≈ 0.302 is used in both
     * themes. In light mode the enabled overlay layer is fully transparent.
     */
    fun contentPrimaryButton(themeColor: Color, isDark: Boolean, enabled: Boolean = true): ViewBlurStyle =
        if (enabled) {
            ViewBlurStyle(
                blurRadiusPx = PrimaryButtonBlurRadiusPx,
                layer1 = themeColor.copy(alpha = if (isDark) 0xE6 / 255f else 0xE5 / 255f),
                mode1 = BlendMode.SrcOver,
                layer2 = if (isDark) Color(0x19_FFFFFF) else Color(0x00_FFFFFF),
                mode2 = BlendMode.Overlay,
            )
        } else {
            ViewBlurStyle(
                blurRadiusPx = PrimaryButtonBlurRadiusPx,
                layer1 = themeColor.copy(alpha = 0x4D / 255f),
                mode1 = BlendMode.SrcOver,
                layer2 = Color(0x19_FFFFFF),
                mode2 = BlendMode.Overlay,
            )
        }

    /**
     * Same alphas as contentPrimaryButton, but here the enabled light overlay is white at alpha
     * 0x1A rather than transparent. Also, a disabled FAB gets alpha 0x19 white whatever the theme.
     */
    fun frameworkFab(themeColor: Color, isDark: Boolean, enabled: Boolean = true): ViewBlurStyle =
        ViewBlurStyle(
            blurRadiusPx = PrimaryButtonBlurRadiusPx,
            layer1 = themeColor.copy(
                alpha = when {
                    // The disabled check comes first, so isDark is ignored for disabled FABs.
                    // Swapping the order would give a disabled dark FAB the 0xE6 alpha.
                    !enabled -> 0x4D / 255f
                    isDark -> 0xE6 / 255f
                    else -> 0xE5 / 255f
                },
            ),
            mode1 = BlendMode.SrcOver,
            layer2 = when {
                !enabled -> Color(0x19_FFFFFF)
                isDark -> Color(0x19_FFFFFF)
                else -> Color(0x1A_FFFFFF)
            },
            mode2 = BlendMode.Overlay,
        )

    fun frameworkBottomBar(isDark: Boolean): ViewBlurStyle =
        if (isDark) BottomBarDefaultDark else BottomBarDefault

    fun searchBarNoMaterial(isDark: Boolean): ViewBlurStyle =
        if (isDark) SearchBarNoMaterialDark else SearchBarNoMaterial

    fun contentSecondaryButton(isDark: Boolean): ViewBlurStyle =
        if (isDark) ButtonSecondaryBlurDark else ButtonSecondaryBlur

    fun contentTransparentButton(): ViewBlurStyle =
        ButtonTransparentBlur

    fun contentSegmentButton(isDark: Boolean): ViewBlurStyle =
        if (isDark) SegmentsDefaultDark else SegmentsDefault

    /**
     * Picks one of eight presets from three flags. When blur is false the radius is 0 and the more
     * opaque no-blur layers apply, whether or not the tab is selected.
     */
    fun contentChipTab(
        isDark: Boolean,
        selected: Boolean,
        blur: Boolean = true,
    ): ViewBlurStyle =
        when {
            // This branch must stay above the plain !blur branch, or selected tabs without blur
            // would fall into the container style.
            !blur && selected -> if (isDark) TabSelectedNoBlurDark else TabSelectedNoBlur
            !blur -> if (isDark) TabContainerNoBlurDark else TabContainerNoBlur
            selected -> if (isDark) TabSelectedBlurDark else TabSelectedBlur
            else -> if (isDark) TabContainerBlurDark else TabContainerBlur
        }

    /**
     * The when is used as an expression, so it must cover every tier. Adding a tier therefore
     * needs a branch here.
     */
    fun topBar(
        tier: TopBarMaterialTier,
        isDark: Boolean,
    ): ViewBlurStyle =
        when (tier) {
            TopBarMaterialTier.Default -> if (isDark) TopBarDefaultDark else TopBarDefault
            // copy keeps the default layers and modes and only raises the radius from 0 to 20.
            TopBarMaterialTier.DefaultBlur -> (if (isDark) TopBarDefaultDark else TopBarDefault).copy(blurRadiusPx = 20f)
            TopBarMaterialTier.Immersive -> TopBarImmersive
        }

    /**
     * Blends linearly. For example, with a start radius of 10, an end radius of 40 and progress
     * 0.5, the radius is 10 + 30 × 0.5 = 25. Both colour layers go through argbEvaluate. Blend
     * modes are not blended: they come whole from blendModes, which defaults to end, so modes
     * switch at once while colours fade.
     */
    fun interpolate(
        start: ViewBlurStyle,
        end: ViewBlurStyle,
        progress: Float,
        blendModes: ViewBlurStyle = end,
    ): ViewBlurStyle {
        // The shortcut fires only at exactly 0 or 1. At any value in between, a NoEffect endpoint
        // still takes part as radius 0 with transparent layers, so the effect fades in or out
        // instead of snapping.
        if ((progress == 0f && start.isNoEffect) || (progress == 1f && end.isNoEffect)) {
            return NoEffect
        }
        return ViewBlurStyle(
            blurRadiusPx = start.blurRadiusPx + (end.blurRadiusPx - start.blurRadiusPx) * progress,
            layer1 = argbEvaluate(progress, start.layer1, end.layer1),
            mode1 = blendModes.mode1,
            layer2 = argbEvaluate(progress, start.layer2, end.layer2),
            mode2 = blendModes.mode2,
        )
    }
}
