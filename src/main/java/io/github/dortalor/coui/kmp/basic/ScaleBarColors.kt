package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Color

/** Colors of the scale bar: major and minor ticks, the indicator and the value text. */
data class ScaleBarColors internal constructor(
    val majorTickColor: Color,
    val minorTickColor: Color,
    val indicatorColor: Color,
    val valueColor: Color,
)
