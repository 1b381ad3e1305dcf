/*
 * Holds default sizes, counts and colors for a scale bar, plus a composable that builds the colors
 * object.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object ScaleBarDefaults {
    val height = 60.dp
    val tickWidth = 1.33.dp
    val mediumTickGap = 14.dp
    val smallTickGap = 6.dp
    val denseCount = 30
    val fadeWidth = 49.dp
    val tickTop = 6.dp
    val tickBottom = 18.dp
    val indicatorTop = 0.dp
    val indicatorBottom = 24.dp
    val valueBandTop = (-25).dp
    val valueBandHeight = 20.dp
    val valueTextSize = 18.dp
    val majorTickInterval = 2

    /**
     * The result is remembered and keyed on all four colors, so the same ScaleBarColors instance
     * is reused across recompositions. A new instance is created only when one of the arguments
     * changes.
     */
    @Composable
    fun scaleBarColors(
        majorTickColor: Color = Color.White,
        minorTickColor: Color = Color(0x4DFFFFFF),
        indicatorColor: Color = Color(0xFFFB822A),
        valueColor: Color = Color.White
    ): ScaleBarColors = remember(majorTickColor, minorTickColor, indicatorColor, valueColor) {
        ScaleBarColors(majorTickColor, minorTickColor, indicatorColor, valueColor)
    }
}
