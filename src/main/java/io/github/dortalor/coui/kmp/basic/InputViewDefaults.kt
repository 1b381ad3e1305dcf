/*
 * Supplies the default sizes, text styles and colors for the input view, reading its styles and
 * colors from COUITheme. The composable factories take their defaults from the current theme, so
 * they must be called during composition. Callers can override any single color, and the
 * remembered results stay the same instance while their inputs stay equal.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.github.dortalor.coui.kmp.theme.COUIRoundCorner
import io.github.dortalor.coui.kmp.theme.COUITheme

object InputViewDefaults {
    val cornerRadius: Dp = COUIRoundCorner.Normal.XL
    val contentPadding: Dp = 16.dp
    val titlePaddingTop: Dp = 12.dp
    val titlePaddingBottom: Dp = 4.dp
    val titleMinHeight: Dp = 22.dp
    val fieldPaddingVertical: Dp = 15.dp
    val fieldPaddingBottomWithTitle: Dp = 12.dp
    val multiFieldPadding: Dp = 13.dp
    val multiInputHeight: Dp = 152.dp
    val multiCountMarginBottom: Dp = 12.dp
    val multiCountFontSize: TextUnit = 12.sp
    val countFontSize: TextUnit = 10.sp
    val errorFontSize: TextUnit = 10.sp
    val errorPaddingTop: Dp = 4.dp
    val maxLines: Int = 5

    @Composable
    fun textStyle(): TextStyle {
        val baseStyle = COUITheme.textStyles.bodyL
        // Keyed on the theme's bodyL style, so the copy is rebuilt only when that style changes.
        return remember(baseStyle) { baseStyle.copy(fontSize = InputFontSize) }
    }

    @Composable
    fun titleTextStyle(): TextStyle {
        // Not remembered, so each call builds a new copy of the headline style.
        return COUITheme.textStyles.headlineXS.copy(fontWeight = FontWeight.Medium)
    }

    @Composable
    fun textFieldColors(
        labelColor: Color = COUITheme.colorScheme.labelTertiary,
    ): TextFieldColors = TextFieldDefaults.textFieldColors(labelColor)

    @Composable
    fun inputViewColors(
        cardColor: Color = COUITheme.colorScheme.cardBackground,
        titleColor: Color = COUITheme.colorScheme.labelPrimary,
        disabledTitleColor: Color = COUITheme.colorScheme.disabledNeutral,
        countColor: Color = COUITheme.colorScheme.labelTertiary,
        errorColor: Color = COUITheme.colorScheme.error,
    ): InputViewColors {
        // Keyed on all five colors, so changing any argument yields a new InputViewColors, while
        // equal arguments reuse the previous one.
        return remember(
            cardColor,
            titleColor,
            disabledTitleColor,
            countColor,
            errorColor
        ) {
            InputViewColors(
                cardColor = cardColor,
                titleColor = titleColor,
                disabledTitleColor = disabledTitleColor,
                countColor = countColor,
                errorColor = errorColor
            )
        }
    }
}
