package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object ScaleBarDefaults {
    val Height = 60.dp
    val TickWidth = 1.33.dp
    val MediumTickGap = 14.dp
    val SmallTickGap = 6.dp
    val DenseCount = 30
    val FadeWidth = 49.dp
    val TickTop = 6.dp
    val TickBottom = 18.dp
    val IndicatorTop = 0.dp
    val IndicatorBottom = 24.dp
    val ValueBandTop = (-25).dp
    val ValueBandHeight = 20.dp
    val ValueTextSize = 18.dp
    val MajorTickInterval = 2

    /**
     * minorTickColor defaults to white at alpha 0x4D, about 30% opacity.
     */
    @Composable
    fun scaleBarColors(
        majorTickColor: Color = Color.White,
        minorTickColor: Color = Color(0x4DFFFFFF),
        indicatorColor: Color = Color(0xFFFB822A),
        valueColor: Color = Color.White
    ): ScaleBarColors = remember(majorTickColor, minorTickColor, indicatorColor, valueColor) {
        // Keyed on all four colors, so recompositions reuse one instance until a color changes.
        ScaleBarColors(majorTickColor, minorTickColor, indicatorColor, valueColor)
    }
}
