package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.Indication
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

import io.github.dortalor.coui.kmp.theme.COUITheme

// Ripple timing.
private const val RippleGrowDurationMillis = 225
private const val RippleFadeOutDurationMillis = 150
private const val RippleFadeInDurationMillis = 75

// Fraction of the full radius the ripple starts from.
private const val RippleStartRadiusFraction = 0.6f

/**
 * Remembers a circular press [Indication].
 *
 * @param radius The ripple radius.
 * @param color The press color.
 * @param hoverColor The color used when hovering.
 * @param focusColor The color used when focused.
 */
@Composable
fun rememberCircularPressIndication(
    radius: Dp,
    color: Color = COUITheme.colorScheme.press,
    hoverColor: Color = COUITheme.colorScheme.hover,
    focusColor: Color = COUITheme.colorScheme.focus,
): Indication {
    // The indication is rebuilt only when the radius or one of the three colors changes. Otherwise
    // recompositions reuse the same instance, which also keeps the theme defaults from creating a
    // new one each time.
    return remember(radius, color, hoverColor, focusColor) {
        CircularPressIndication(
            radius,
            color,
            hoverColor,
            focusColor,
        )
    }
}
