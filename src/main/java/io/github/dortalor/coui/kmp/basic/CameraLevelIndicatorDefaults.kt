package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object CameraLevelIndicatorDefaults {
    val LineThickness = 1.32.dp
    val TickLength = 16.dp
    val TickMargin = 4.dp
    val OutlineWidth = 0.33.dp
    val GridGapHeight = 4.33.dp
    val CrossSize = 32.dp
    val CrossMaxOffset = 40.dp
    val CrossSettleDistance = 1.dp
    val CenterMarkDiameter = 6.dp
    /**
     * Inner diameter plus a ring on each side: 4.66 + 2 * 0.67 = 6dp, which matches
     * CenterMarkDiameter.
     */
    val CenterMarkInnerDiameter = 4.66.dp
    val CenterMarkRingWidth = 0.67.dp
    val CenterMarkFillAlpha = 0.2f

    /**
     * Keyed on all five colors, so the same CameraLevelIndicatorColors instance survives
     * recomposition until one of them changes.
     */
    @Composable
    fun cameraLevelIndicatorColors(
        lineColor: Color = Color.White,
        levelColor: Color = Color(0xFFFB822A),
        targetCrossColor: Color = Color.White,
        outlineColor: Color = Color(0x4D000000),
        centerMarkColor: Color = Color.White,
    ): CameraLevelIndicatorColors = remember(lineColor, levelColor, targetCrossColor, outlineColor, centerMarkColor) {
        CameraLevelIndicatorColors(
            lineColor = lineColor,
            levelColor = levelColor,
            targetCrossColor = targetCrossColor,
            outlineColor = outlineColor,
            centerMarkColor = centerMarkColor,
        )
    }
}
