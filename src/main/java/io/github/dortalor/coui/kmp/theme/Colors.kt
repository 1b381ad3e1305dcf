package io.github.dortalor.coui.kmp.theme

import androidx.compose.runtime.Immutable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * The colour roles of a COUI theme. mapMd3RolesToCOUIColorsCommon fills them by position, so the
 * order here follows its argument list, with isDark last.
 */
@Immutable
class Colors(
    val primary: Color,
    val onPrimary: Color,
    val error: Color,
    val onError: Color,
    val disabledOnPrimaryButton: Color,

    val secondaryButton: Color,
    val disabledSecondaryButton: Color,
    val secondaryContainer: Color,
    val secondary: Color,
    val surfaceContainerHighest: Color,
    val outline: Color,

    val secondaryVariant: Color,
    val disabledSecondaryVariant: Color,
    val outlineVariant: Color,

    val chip: Color,
    val disabledChip: Color,
    val disabledOnSecondaryButton: Color,
    val transparentButton: Color,

    val onTransparentButton: Color,
    val disabledOnTransparentButton: Color,
    val neutralButton: Color,

    val primaryTextOnPopup: Color,
    val press: Color,

    val hover: Color,
    val focus: Color,

    val dialogButton: Color,
    val hoverBackground: Color,
    val disabledSliderThumb: Color,
    val disabledProgress: Color,
    val sliderThumbShadow: Color,
    val disabledProgressBackground: Color,
    val pressBackground: Color,
    val selectedBackground: Color,
    val scrollBar: Color,

    val focusOutline: Color,
    val primaryText: Color,
    val labelTheme: Color,
    val iconTheme: Color,
    val disable: Color,
    val containerTheme: Color,
    val containerThemeHalftone: Color,
    val secondaryTheme: Color,
    val errorTextBg: Color,
    val errorText: Color,

    val success: Color,
    val link: Color,
    val info: Color,
    val infoSoft: Color,

    val background: Color,
    val backgroundTop: Color,
    val backgroundBottom: Color,
    val backgroundWithCard: Color,
    val surface: Color,
    val backgroundElevated: Color,
    val pageBackground: Color,

    val windowBackground: Color,
    val sheetBackground: Color,
    val bar: Color,
    val cardBackground: Color,
    val surfaceContainerHigh: Color,

    val labelPrimary: Color,
    val labelSecondary: Color,
    val labelTertiary: Color,
    val labelQuaternary: Color,
    val disabledNeutral: Color,
    val divider: Color,

    val labelOnColor: Color,
    val quarternaryNeutral: Color,
    val disabledChipText: Color,
    val container4: Color,
    val container12: Color,
    val container16: Color,
    val cardPressed: Color,
    val inputBackground: Color,
    val hoverNeutral: Color,
    val dragHandle: Color,
    val disabledTextFieldBorder: Color,
    val mask: Color,
    val container8: Color,

    val placeholder: Color,
    val red: Color,
    val redSoft: Color,
    val redContainer: Color,
    val orange: Color,
    val orangeSoft: Color,
    val orangeContainer: Color,
    val yellow: Color,
    val yellowSoft: Color,
    val yellowContainer: Color,
    val green: Color,
    val greenSoft: Color,
    val greenContainer: Color,
    val mint: Color,
    val mintSoft: Color,
    val mintContainer: Color,
    val cyan: Color,
    val cyanSoft: Color,
    val cyanContainer: Color,
    val skyBlue: Color,
    val skyBlueSoft: Color,
    val skyBlueContainer: Color,
    val blue: Color,
    val blueSoft: Color,
    val blueContainer: Color,
    val indigo: Color,
    val indigoSoft: Color,
    val indigoContainer: Color,
    val purple: Color,
    val purpleSoft: Color,
    val purpleContainer: Color,
    val hairline: Color,
    val isDark: Boolean,
)

/**
 * The colours that COUITheme provides; outside of it, the light colours of the System mode.
 */
val LocalColors = staticCompositionLocalOf { ThemeController(ColorSchemeMode.System).colors(systemDark = false) }

/**
 * The same local under the name that the switch defaults read it by.
 */
@get:JvmName("localColorsAlias")
val localColors get() = LocalColors
