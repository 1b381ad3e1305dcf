/*
 * Builds the app's Colors palette from one seed color. colorsFromSeed converts the seed to HCT and
 * picks a materialkolor DynamicScheme by palette style and spec version. It then copies selected
 * Material 3 roles into MonetRoles and passes them, with the dark flag, to
 * mapMd3RolesToCOUIColorsCommon. monetSystemColors runs the same path with a fixed seed, spec and
 * style. LocalColorSchemeMode exposes an optional ColorSchemeMode to composition.
 */
package io.github.dortalor.coui.kmp.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.materialkolor.dynamiccolor.ColorSpec
import com.materialkolor.hct.Hct
import com.materialkolor.scheme.DynamicScheme
import com.materialkolor.scheme.SchemeContent
import com.materialkolor.scheme.SchemeExpressive
import com.materialkolor.scheme.SchemeFidelity
import com.materialkolor.scheme.SchemeFruitSalad
import com.materialkolor.scheme.SchemeMonochrome
import com.materialkolor.scheme.SchemeNeutral
import com.materialkolor.scheme.SchemeRainbow
import com.materialkolor.scheme.SchemeTonalSpot
import com.materialkolor.scheme.SchemeVibrant

/**
 * Defaults to null when no provider supplies a mode; being static, a new provided value recomposes
 * the whole provided subtree rather than only readers.
 */
val LocalColorSchemeMode = staticCompositionLocalOf<ColorSchemeMode?> { null }

/**
 * Nothing is cached, so each call rebuilds the full scheme; identical arguments give identical
 * colors.
 */
fun colorsFromSeed(
    seed: Color,
    colorSpec: ThemeColorSpec,
    paletteStyle: ThemePaletteStyle,
    dark: Boolean,
): Colors {
    // SPEC_2025 is only applied to the palette styles that support it
    val specVersion = if (
        colorSpec == ThemeColorSpec.Spec2025 &&
            (
                paletteStyle == ThemePaletteStyle.TonalSpot ||
                    paletteStyle == ThemePaletteStyle.Neutral ||
                    paletteStyle == ThemePaletteStyle.Vibrant ||
                    paletteStyle == ThemePaletteStyle.Expressive
                )
    ) {
        // Example: Spec2025 with Vibrant gets SPEC_2025, but Spec2025 with Rainbow falls back to
        // SPEC_2021.
        ColorSpec.SpecVersion.SPEC_2025
    } else {
        ColorSpec.SpecVersion.SPEC_2021
    }
    // toArgb packs the Compose color into an ARGB int, and Hct.fromInt derives the hue, chroma and
    // tone the scheme is generated from.
    val source = Hct.fromInt(seed.toArgb())
    // The when has no else branch, so it compiles only while it covers every ThemePaletteStyle
    // value.
    val scheme: DynamicScheme = when (paletteStyle) {
        // The 0.0 argument is the contrast level, so every style uses standard contrast, and every
        // style targets the PHONE platform.
        ThemePaletteStyle.TonalSpot -> SchemeTonalSpot(source, dark, 0.0, specVersion, DynamicScheme.Platform.PHONE)
        ThemePaletteStyle.Neutral -> SchemeNeutral(source, dark, 0.0, specVersion, DynamicScheme.Platform.PHONE)
        ThemePaletteStyle.Vibrant -> SchemeVibrant(source, dark, 0.0, specVersion, DynamicScheme.Platform.PHONE)
        ThemePaletteStyle.Expressive -> SchemeExpressive(source, dark, 0.0, specVersion, DynamicScheme.Platform.PHONE)
        ThemePaletteStyle.Rainbow -> SchemeRainbow(source, dark, 0.0, specVersion, DynamicScheme.Platform.PHONE)
        ThemePaletteStyle.FruitSalad -> SchemeFruitSalad(source, dark, 0.0, specVersion, DynamicScheme.Platform.PHONE)
        ThemePaletteStyle.Monochrome -> SchemeMonochrome(source, dark, 0.0, specVersion, DynamicScheme.Platform.PHONE)
        ThemePaletteStyle.Fidelity -> SchemeFidelity(source, dark, 0.0, specVersion, DynamicScheme.Platform.PHONE)
        ThemePaletteStyle.Content -> SchemeContent(source, dark, 0.0, specVersion, DynamicScheme.Platform.PHONE)
    }
    // Only a subset of scheme roles is read, so tertiary and inverse roles never reach Colors. The
    // scheme's onSurfaceVariant is stored as onSurfaceVariantBody, and each role's ARGB int is
    // wrapped back into a Compose Color.
    return mapMd3RolesToCOUIColorsCommon(
        MonetRoles(
            primary = Color(scheme.primary),
            onPrimary = Color(scheme.onPrimary),
            primaryFixed = Color(scheme.primaryFixed),
            onPrimaryFixed = Color(scheme.onPrimaryFixed),
            error = Color(scheme.error),
            onError = Color(scheme.onError),
            errorContainer = Color(scheme.errorContainer),
            onErrorContainer = Color(scheme.onErrorContainer),
            primaryContainer = Color(scheme.primaryContainer),
            onPrimaryContainer = Color(scheme.onPrimaryContainer),
            secondary = Color(scheme.secondary),
            onSecondary = Color(scheme.onSecondary),
            secondaryContainer = Color(scheme.secondaryContainer),
            onSecondaryContainer = Color(scheme.onSecondaryContainer),
            tertiaryContainer = Color(scheme.tertiaryContainer),
            onTertiaryContainer = Color(scheme.onTertiaryContainer),
            background = Color(scheme.background),
            onBackground = Color(scheme.onBackground),
            surface = Color(scheme.surface),
            onSurface = Color(scheme.onSurface),
            surfaceVariant = Color(scheme.surfaceVariant),
            surfaceContainer = Color(scheme.surfaceContainer),
            surfaceContainerHigh = Color(scheme.surfaceContainerHigh),
            surfaceContainerHighest = Color(scheme.surfaceContainerHighest),
            outline = Color(scheme.outline),
            outlineVariant = Color(scheme.outlineVariant),
            onSurfaceVariantBody = Color(scheme.onSurfaceVariant),
        ),
        dark = dark,
    )
}

/**
 * Seed, spec and style are fixed, so only the dark flag varies the result, giving exactly two
 * possible palettes.
 */
fun monetSystemColors(dark: Boolean): Colors = colorsFromSeed(
    seed = Color(0xFF6750A4),
    colorSpec = ThemeColorSpec.Spec2021,
    paletteStyle = ThemePaletteStyle.TonalSpot,
    dark = dark,
)
