/*
 * Collects the dimensions, fill alpha and default colors for a camera level indicator.
 * cameraLevelIndicatorColors puts five colors into a CameraLevelIndicatorColors and must be called
 * from composition.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object CameraLevelIndicatorDefaults {
    val lineThickness = 1.32.dp
    val tickLength = 16.dp
    val tickMargin = 4.dp
    val outlineWidth = 0.33.dp
    val gridGapHeight = 4.33.dp
    val crossSize = 32.dp
    val crossMaxOffset = 40.dp
    val crossSettleDistance = 1.dp
    /**
     * This must stay equal to centerMarkInnerDiameter plus two centerMarkRingWidth values whenever
     * any of the three changes.
     */
    val centerMarkDiameter = 6.dp
    /**
     * Inner diameter plus a ring on each side: 4.66 + 2 * 0.67 = 6dp, which matches
     * centerMarkDiameter.
     */
    val centerMarkInnerDiameter = 4.66.dp
    val centerMarkRingWidth = 0.67.dp
    val centerMarkFillAlpha = 0.2f

    @Composable
    fun cameraLevelIndicatorColors(
        lineColor: Color = Color.White,
        levelColor: Color = Color(0xFFFB822A),
        targetCrossColor: Color = Color.White,
        outlineColor: Color = Color(0x4D000000),
        centerMarkColor: Color = Color.White,
    ): CameraLevelIndicatorColors = remember(lineColor, levelColor, targetCrossColor, outlineColor, centerMarkColor) {
        // Keyed on all five colors, remember returns the same instance across recompositions and
        // builds a new one only when an argument changes.
        CameraLevelIndicatorColors(
            lineColor = lineColor,
            levelColor = levelColor,
            targetCrossColor = targetCrossColor,
            outlineColor = outlineColor,
            centerMarkColor = centerMarkColor,
        )
    }
}
