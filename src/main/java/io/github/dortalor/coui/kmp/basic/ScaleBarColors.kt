package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Colors of a [ScaleBar]: the major and minor ticks, the center indicator, and the value text.
 */
@Immutable
data class ScaleBarColors(
    val majorTickColor: Color,
    val minorTickColor: Color,
    val indicatorColor: Color,
    val valueColor: Color,
)
