/*
 * Holds fixed sizes, spacing and stroke measures for a cell-based code-entry field, plus two
 * composable builders for its text style and colors. Both builders read COUITheme and cache their
 * result with remember, so they rebuild only when a theme value, override or density changes.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.github.dortalor.coui.kmp.theme.COUITheme

object CodeTextFieldDefaults {
    /**
     * A plain Int count rather than a dimension.
     */
    val CellCount = 6
    val CellSize = DpSize(42.dp, 46.dp)
    val CellCornerRadius = 8.dp
    val MinCellSpacing = 4.dp
    val MaxCellSpacing = 16.dp
    val DefaultCellSpacing = 8.dp
    val ContainerMarginHorizontal = 16.dp
    val CellStrokeWidth = 1.6.dp
    val SecurityCircleRadius = 5.dp
    val CursorWidth = 2.dp
    val ReferenceWidth = 360.dp
    /**
     * Kept in dp and converted to sp in textStyle, so the digit size follows density but not the
     * user's font scale, unlike CellLineHeight.
     */
    val CellTextSize = 24.dp
    val CellLineHeight = 32.sp

    @Composable
    fun textStyle(): TextStyle {
        val baseStyle = COUITheme.textStyles.bodyXL
        val density = LocalDensity.current
        // Dp.toSp divides by font scale: at fontScale 2, 24.dp becomes 12.sp, which still draws at
        // 24dp.
        val fontSize = with(density) { CellTextSize.toSp() }
        return remember(baseStyle, fontSize) {
            baseStyle.copy(
                fontSize = fontSize,
                fontWeight = FontWeight.Normal,
                lineHeight = CellLineHeight
            )
        }
    }

    @Composable
    fun codeTextFieldColors(
        cellBackgroundColor: Color = COUITheme.colorScheme.cardBackground,
        textColor: Color = COUITheme.colorScheme.labelPrimary,
        focusedStrokeColor: Color = COUITheme.colorScheme.primary,
        securityCircleColor: Color = COUITheme.colorScheme.labelPrimary.copy(alpha = 0.847f),
        cursorColor: Color = COUITheme.colorScheme.primary
    ): CodeTextFieldColors {
        // Keyed on all five colors, so the same CodeTextFieldColors instance survives
        // recompositions until any of them changes.
        return remember(
            cellBackgroundColor,
            textColor,
            focusedStrokeColor,
            securityCircleColor,
            cursorColor
        ) {
            CodeTextFieldColors(
                cellBackgroundColor = cellBackgroundColor,
                textColor = textColor,
                focusedStrokeColor = focusedStrokeColor,
                securityCircleColor = securityCircleColor,
                cursorColor = cursorColor
            )
        }
    }
}
