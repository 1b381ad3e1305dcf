/*
 * Collects the default geometry, shadow and color values for cards. ShadowSize, ShadowColor and
 * ShadowOffset are the parameter defaults of shadow, which forwards its arguments unchanged into a
 * CardShadow. defaultColors reads the theme's color scheme and calls remember, so it can only run
 * during composition.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUIRoundCorner
import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * Default values for cards.
 */
object CardDefaults {

    /** Card corner radius — defaults to `COUIRoundCorner.Normal.XL`. */
    val cornerRadius: Dp = COUIRoundCorner.Normal.XL

    /**
     * Card inner padding.
     */
    val insideMargin: PaddingValues = PaddingValues(0.dp)

    /**
     * Default shadow size.
     */
    val ShadowSize: Dp = 12.dp

    /**
     * Default shadow color.
     */
    val ShadowColor: Color = Color.Black

    /** Default shadow offset. */
    val ShadowOffset: Dp = 2.dp

    /**
     * Builds a [CardShadow] with the given geometry / per-edge culling flags.
     */
    fun shadow(
        size: Dp = ShadowSize,
        color: Color = ShadowColor,
        offset: Dp = ShadowOffset,
        angle: Int = 0,
        hideLeft: Boolean = false,
        hideTop: Boolean = false,
        hideRight: Boolean = false,
        hideBottom: Boolean = false,
    ): CardShadow = CardShadow(
        size,
        color,
        offset,
        angle,
        hideLeft,
        hideTop,
        hideRight,
        hideBottom,
    )

    /**
     * Default card colors.
     */
    @Composable
    fun defaultColors(
        color: Color = COUITheme.colorScheme.cardBackground,
        contentColor: Color = COUITheme.colorScheme.labelPrimary,
        pressedColor: Color = COUITheme.colorScheme.cardPressed
    ): CardColors {
        // Keyed on all three colors, so the same CardColors instance is returned across
        // recompositions until any one of them changes.
        return remember(color, contentColor, pressedColor) {
            // The arguments are passed by position, so their order must match the CardColors
            // constructor.
            CardColors(
                color,
                contentColor,
                pressedColor
            )
        }
    }
}
