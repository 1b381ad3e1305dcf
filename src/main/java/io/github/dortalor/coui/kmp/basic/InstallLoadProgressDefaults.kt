/*
 * Supplies the fixed sizes and the color set for an install/load progress control, choosing width
 * and height from its InstallLoadStyle and, for the small style, from whether the locale is
 * Chinese.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.theme.COUITheme

object InstallLoadProgressDefaults {
    val smallWidth: Dp = 52.dp
    val smallForeignLanguageExtraWidth: Dp = 30.dp
    val smallHeight: Dp = 28.dp
    val largeWidth: Dp = 220.dp
    val largeHeight: Dp = 44.dp
    val circleSize: Dp = 33.dp
    val circleRadius: Dp = 15.dp
    val circleCornerRadius: Dp = 7.dp
    val textPadding: Dp = 6.dp
    val pressedBrightness: Float = 0.8f

    /**
     * A Small control is 52dp wide for a Chinese locale and 52 + 30 = 82dp for any other locale,
     * while Large and Circle ignore the locale flag.
     */
    fun width(style: InstallLoadStyle, isChineseLocale: Boolean): Dp = when (style) {
        InstallLoadStyle.Small -> if (isChineseLocale) {
            smallWidth
        } else {
            smallWidth + smallForeignLanguageExtraWidth
        }
        InstallLoadStyle.Large -> largeWidth
        InstallLoadStyle.Circle -> circleSize
    }

    /**
     * Circle returns circleSize for height as well as width, so that style is always a 33dp
     * square.
     */
    fun height(style: InstallLoadStyle): Dp = when (style) {
        InstallLoadStyle.Small -> smallHeight
        InstallLoadStyle.Large -> largeHeight
        InstallLoadStyle.Circle -> circleSize
    }

    /**
     * Each default color is read from COUITheme at the call site, so any argument left out follows
     * the current theme.
     */
    @Composable
    fun installLoadProgressColors(
        progressColor: Color = COUITheme.colorScheme.primary,
        trackColor: Color = COUITheme.colorScheme.secondary,
        disabledColor: Color = COUITheme.colorScheme.secondaryVariant,
        contentColor: Color = COUITheme.colorScheme.primary,
        onProgressContentColor: Color = COUITheme.colorScheme.onPrimary
    ): InstallLoadProgressColors {
        // Keyed on all five colors, the same InstallLoadProgressColors instance is reused across
        // recompositions until one of them changes.
        return remember(progressColor, trackColor, disabledColor, contentColor, onProgressContentColor) {
            InstallLoadProgressColors(
                progressColor = progressColor,
                trackColor = trackColor,
                disabledColor = disabledColor,
                contentColor = contentColor,
                onProgressContentColor = onProgressContentColor
            )
        }
    }
}
