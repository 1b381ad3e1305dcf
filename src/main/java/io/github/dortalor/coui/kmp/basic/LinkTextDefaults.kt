/*
 * Builds the default link colours and TextLinkStyles from COUI theme tokens, remembered against
 * their inputs. linkStyles converts the normal and pressed colours into span styles, and the
 * disabled colour is used by LinkText directly.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * Default tokens for [LinkText].
 */
object LinkTextDefaults {
    /**
     * Scales the base colour's alpha for the pressed state: an opaque primary becomes alpha 0.3,
     * and a colour at 0.5 becomes 0.15.
     */
    private const val PRESSED_ALPHA = 0.3f

    /**
     * Creates default link text colors from COUI theme tokens.
     */
    @Composable
    fun linkTextColors(
        color: Color = COUITheme.colorScheme.primary,
        pressedColor: Color = color.copy(alpha = color.alpha * PRESSED_ALPHA),
        disabledColor: Color = COUITheme.colorScheme.outline
    ): LinkTextColors = remember(color, pressedColor, disabledColor) {
        LinkTextColors(
            color = color,
            pressedColor = pressedColor,
            disabledColor = disabledColor
        )
    }

    /**
     * Creates [TextLinkStyles] from COUI link text colors.
     */
    @Composable
    fun linkStyles(
        colors: LinkTextColors = linkTextColors()
    ): TextLinkStyles = remember(colors.color, colors.pressedColor) {
        TextLinkStyles(
            style = SpanStyle(color = colors.color),
            pressedStyle = SpanStyle(color = colors.pressedColor)
        )
    }
}
