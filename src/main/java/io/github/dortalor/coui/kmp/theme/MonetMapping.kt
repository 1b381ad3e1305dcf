/*
 * Builds a full Colors palette from a set of Material 3 style role colors and a dark-mode flag.
 * Each slot is filled in one of four ways: a role passed through, a role with reduced alpha,
 * tokens derived from the primary color through COUIThemeColor, or a fixed literal picked per
 * mode. The three private helpers let two translucent roles be flattened onto the surface first,
 * so those slots end up opaque.
 */
package io.github.dortalor.coui.kmp.theme

import androidx.compose.ui.graphics.Color

/**
 * Source-over blending on straight, non-premultiplied channels: the result alpha is fa + ba(1 -
 * fa), and each channel is the alpha-weighted mix divided by that alpha.
 */
private fun compositeOver(fg: Color, bg: Color): Color {
    val fa = fg.alpha
    val ba = bg.alpha
    val outA = fa + ba * (1f - fa)
    // Only both colors being fully transparent gives 0 here; returning transparent black avoids
    // dividing by zero in chan.
    if (outA == 0f) return Color(0f, 0f, 0f, 0f)

    // Example over an opaque background with fa = 0.2: outA = 1, so the channel is 0.2·fc +
    // 0.8·bc, e.g. fc = 1, bc = 0 gives 0.2.
    fun chan(fc: Float, bc: Float): Float {
        val num = fc * fa + bc * ba * (1f - fa)
        return num / outA
    }

    return Color(
        red = chan(fg.red, bg.red),
        green = chan(fg.green, bg.green),
        blue = chan(fg.blue, bg.blue),
        alpha = outA
    )
}

/**
 * The alpha is forced to 1 even when bg itself is translucent and the blended alpha would be
 * lower.
 */
private fun opaqueOver(fg: Color, bg: Color): Color {
    val out = compositeOver(fg, bg)
    return Color(out.red, out.green, out.blue, 1f)
}

/**
 * Already opaque colors are returned unchanged; callers here always lower alpha first, so they
 * always take the blending path.
 */
private fun ensureOpaqueOver(fg: Color, bg: Color): Color =
    if (fg.alpha >= 1f) fg else opaqueOver(fg = fg, bg = bg)

/**
 * The dark flag both chooses between per-mode alphas and literals and is passed through as the
 * last Colors argument.
 */
fun mapMd3RolesToCOUIColorsCommon(roles: MonetRoles, dark: Boolean): Colors {
    // Used as the backdrop for both flattened colors below.
    val surface = roles.surface

    // Translucent roles flattened onto the surface so the result is opaque
    val primary20 = ensureOpaqueOver(roles.primary.copy(alpha = 0.20f), surface)
    // With an opaque surface each channel becomes 0.6 of surfaceContainerHigh plus 0.4 of surface.
    val surface60 = ensureOpaqueOver(roles.surfaceContainerHigh.copy(alpha = 0.60f), surface)

    // Get theme color tokens
    val themeTokens = COUIThemeColor.fromColor(roles.primary).tokens(dark)

    // Pre-calculate frequently used alpha variants
    val onSurface54 = withAlpha(roles.onSurface, 0x8A)
    // onSurface30 below is the only one of these three whose alpha differs between modes.
    val onSurface40 = withAlpha(roles.onSurface, 0x66)
    // Used for three Colors slots, so changing it changes all three together.
    val onSurface30 = withAlpha(roles.onSurface, if (dark) 0x4D else 0x42)

    // Dark mode takes background and light mode takes surface; this value fills two slots.
    val bgBase = if (dark) roles.background else roles.surface

    // All arguments are positional and most are Colors of the same type, so the compiler will
    // accept two of them swapped or shifted; the order here has to follow the Colors parameter
    // order exactly. Several slots repeat the same role, for example surfaceContainerHigh and
    // background, while the long run of paired literals at the end ignores the roles entirely and
    // changes only with dark.
    return Colors(
        roles.primary,
        roles.onPrimary,
        roles.error,
        roles.onError,
        withAlpha(Color.White, if (dark) 0x29 else 0x8A),

        roles.surfaceContainerHigh,
        surface60,
        roles.secondaryContainer,
        themeTokens.secondary,
        roles.surfaceContainerHighest,
        roles.outline,

        primary20,
        roles.surfaceContainerHigh,
        roles.outlineVariant,

        roles.surfaceContainerHigh,
        surface60,
        withAlpha(roles.onSurface, if (dark) 0x28 else 0x42),
        Color.White.copy(alpha = 0.2f),

        Color.White,
        Color.White.copy(alpha = 0.3f),
        roles.surfaceContainerHighest,

        themeTokens.primaryTextOnPopup,
        roles.onSurface.copy(alpha = if (dark) 0.20f else 0.12f),

        roles.onSurface.copy(alpha = if (dark) 0.15f else 0.08f),
        roles.primary.copy(alpha = if (dark) 0.20f else 0.12f),

        roles.surfaceContainerHigh,
        roles.onSurface.copy(alpha = if (!dark) 0.03f else 0.20f),
        Color.White.copy(alpha = if (dark) 0.16f else 0.54f),
        roles.onSurface.copy(alpha = if (dark) 0.16f else 0.26f),
        Color.Black.copy(alpha = if (dark) 0.25f else 0.1f),
        roles.onSurface.copy(alpha = 0.1f),
        roles.onSurface.copy(alpha = if (dark) 0.15f else 0.08f),
        roles.onSurface.copy(alpha = if (dark) 0.10f else 0.08f),
        roles.onSurface.copy(alpha = if (dark) 0.16f else 0.26f),

        themeTokens.focusOutline,
        themeTokens.primaryText,
        themeTokens.labelTheme,
        themeTokens.labelTheme,
        themeTokens.disable,
        themeTokens.containerTheme,
        themeTokens.containerThemeHalftone,
        themeTokens.secondary,
        withAlpha(roles.error, 0x4D),
        roles.error.copy(alpha = if (dark) 1.0f else 0.30f),

        // Fixed colors
        if (dark) Color(0xFF24B232) else Color(0xFF00BD13),
        if (dark) Color(0xFF1A8CFF) else Color(0xFF0080FF),
        if (dark) Color(0xFF1A8CFF) else Color(0xFF0080FF),
        Color(0xFF5C93E5),

        roles.background,
        roles.background,
        roles.background,
        bgBase,
        roles.surface,
        roles.surfaceContainerHighest,
        bgBase,

        roles.background,
        roles.background,
        roles.surfaceContainer,
        roles.surfaceContainer,
        roles.surfaceContainerHigh,

        roles.onSurface,
        withAlpha(roles.onSurface, 0xB8),
        onSurface54,
        onSurface40,
        onSurface30,
        withAlpha(roles.onSurface, if (dark) 0x26 else 0x14),

        roles.onPrimary,
        onSurface30,
        onSurface30,
        withAlpha(roles.onSurface, if (dark) 0x1A else 0x0A),
        withAlpha(roles.onSurface, if (dark) 0x33 else 0x1F),
        withAlpha(roles.onSurface, if (dark) 0x40 else 0x29),
        roles.surfaceContainerHigh,
        roles.surfaceContainerHigh,
        withAlpha(roles.onSurface, if (dark) 0x14 else 0x0A),
        withAlpha(roles.onSurface, if (dark) 0x40 else 0x29),
        roles.outlineVariant,
        Color.Black.copy(alpha = if (dark) 0.6f else 0.2f),
        withAlpha(roles.onSurface, if (dark) 0x26 else 0x14),

        Color(if (dark) 0x80FFFFFF else 0x99B4B4B4),
        Color(if (dark) 0xFFEB493D else 0xFFEB3B2F),
        Color(if (dark) 0xFFCC615A else 0xFFE56E65),
        Color(if (dark) 0xFF3A3030 else 0xFFEEDADC),
        Color(if (dark) 0xFFF08222 else 0xFFFF7700),
        Color(if (dark) 0xFFCC7F3D else 0xFFE58F45),
        Color(if (dark) 0xFF39332C else 0xFFFAE7D6),
        Color(if (dark) 0xFFE5A100 else 0xFFFFB200),
        Color(if (dark) 0xFFC29427 else 0xFFE5AF2E),
        Color(if (dark) 0xFF373530 else 0xFFF6E7C6),
        if (dark) Color(0xFF24B232) else Color(0xFF00BD13),
        Color(if (dark) 0xFF43A84E else 0xFF4BBD57),
        Color(if (dark) 0xFF353E36 else 0xFFBADECA),
        Color(if (dark) 0xFF1AB883 else 0xFF00CC88),
        Color(if (dark) 0xFF32A881 else 0xFF39BD91),
        Color(if (dark) 0xFF394342 else 0xFFBADEDB),
        Color(if (dark) 0xFF25A9B8 else 0xFF1DBACC),
        Color(if (dark) 0xFF329DA8 else 0xFF39AFBD),
        Color(if (dark) 0xFF343E3D else 0xFFBEDADD),
        Color(if (dark) 0xFF209DE5 else 0xFF00A1FF),
        Color(if (dark) 0xFF3D98CC else 0xFF45ABE5),
        Color(if (dark) 0xFF373F42 else 0xFFCEE5EB),
        if (dark) Color(0xFF1A8CFF) else Color(0xFF0080FF),
        Color(0xFF5C93E5),
        Color(if (dark) 0xFF323739 else 0xFFC9DAE4),
        Color(if (dark) 0xFF7161FF else 0xFF5A47FF),
        Color(0xFF7E73E5),
        Color(if (dark) 0xFF3A3A43 else 0xFFD6D5EE),
        Color(if (dark) 0xFFAC33FF else 0xFFA723FF),
        Color(if (dark) 0xFFA466CC else 0xFFB873E5),
        Color(if (dark) 0xFF3A3540 else 0xFFE0D6EB),
        Color(if (dark) 0x4CFFFFFF else 0x0F000000),
        dark
    )
}
