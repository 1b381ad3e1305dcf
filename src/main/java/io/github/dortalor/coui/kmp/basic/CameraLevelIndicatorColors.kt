package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Colors of a [CameraLevelIndicator]: the tilted bars, the bars and cross once level, the fixed
 * target cross, the outline drawn around all of them, and the center mark.
 */
@Immutable
data class CameraLevelIndicatorColors(
    val lineColor: Color,
    val levelColor: Color,
    val targetCrossColor: Color,
    val outlineColor: Color,
    val centerMarkColor: Color,
)
