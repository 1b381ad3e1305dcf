/*
 * Supplies default limits, sizes, text style and themed colors for a stepper, where the colors are
 * cached per color combination.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme

object StepperDefaults {
    /**
     * Defaults span -999 to 9999, so positives get four digits but negatives only three.
     */
    val minValue: Int = -999
    val maxValue: Int = 9999
    val repeatIntervalMillis: Long = 100L
    val buttonSize = 32.dp
    val glyphSize = 15.2.dp
    val glyphStrokeWidth = 1.6.dp
    val indicatorMinWidth = 44.dp
    val spacing = 12.dp

    @Composable
    fun textStyle(): TextStyle {
        // Copy keeps every headlineS attribute and overrides only the weight.
        return COUITheme.textStyles.headlineS.copy(fontWeight = FontWeight.Medium)
    }

    @Composable
    fun stepperColors(
        buttonColor: Color = COUITheme.colorScheme.dialogButton,
        contentColor: Color = COUITheme.colorScheme.labelPrimary,
        disabledContentColor: Color = COUITheme.colorScheme.divider,
    ): StepperColors {
        // Keyed on all three colors, so recomposition reuses one instance until any color changes.
        return remember(buttonColor, contentColor, disabledContentColor) {
            StepperColors(
                buttonColor = buttonColor,
                contentColor = contentColor,
                disabledContentColor = disabledContentColor,
            )
        }
    }
}
