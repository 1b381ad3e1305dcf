/*
 * Supplies default sizes, color sets and a backdrop spec for an intent slider. Two composable
 * factories build IntentSliderColors: one takes its defaults from the current COUITheme color
 * scheme, the other from fixed translucent whites. Both take the thumb shadow from the theme and
 * the conic light from the shared constant. Each factory keys remember on all six colors, so
 * recompositions reuse one instance until any color changes.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.effect.MaterialBackdropSpec
import io.github.dortalor.coui.kmp.theme.COUITheme

object IntentSliderDefaults {
    val horizontalPadding = 14.dp
    val minHeight = 24.dp
    /**
     * Default conic light for both factories, so themed and fixed sets match unless a caller
     * overrides it.
     */
    val conicLightColor = Color(0xFFF87796)

    @Composable
    fun intentSliderColors(
        backgroundColor: Color = COUITheme.colorScheme.quarternaryNeutral,
        progressColor: Color = COUITheme.colorScheme.labelPrimary,
        secondaryProgressColor: Color = COUITheme.colorScheme.quarternaryNeutral,
        thumbColor: Color = COUITheme.colorScheme.labelPrimary.copy(alpha = 1f),
        thumbShadowColor: Color = COUITheme.colorScheme.sliderThumbShadow,
        conicLightColor: Color = IntentSliderDefaults.conicLightColor,
    ): IntentSliderColors {
        return remember(backgroundColor, progressColor, secondaryProgressColor, thumbColor, thumbShadowColor, conicLightColor) {
            IntentSliderColors(
                backgroundColor = backgroundColor,
                progressColor = progressColor,
                secondaryProgressColor = secondaryProgressColor,
                thumbColor = thumbColor,
                thumbShadowColor = thumbShadowColor,
                conicLightColor = conicLightColor,
            )
        }
    }

    @Composable
    fun fixedColors(
        backgroundColor: Color = Color(0x4DFFFFFF),
        progressColor: Color = Color(0x8AFFFFFF),
        secondaryProgressColor: Color = Color(0x29FFFFFF),
        thumbColor: Color = Color(0xFFFFFFFF),
        thumbShadowColor: Color = COUITheme.colorScheme.sliderThumbShadow,
        conicLightColor: Color = IntentSliderDefaults.conicLightColor,
    ): IntentSliderColors {
        return remember(backgroundColor, progressColor, secondaryProgressColor, thumbColor, thumbShadowColor, conicLightColor) {
            IntentSliderColors(
                backgroundColor = backgroundColor,
                progressColor = progressColor,
                secondaryProgressColor = secondaryProgressColor,
                thumbColor = thumbColor,
                thumbShadowColor = thumbShadowColor,
                conicLightColor = conicLightColor,
            )
        }
    }

    // Backdrop spec for the slider track.
    val backdropSpec = MaterialBackdropSpec(
        30f,
        Color(0x66333333),
        BlendMode.Lighten,
        Color(0x4DFFFFFF),
        BlendMode.Softlight,
    )
}
