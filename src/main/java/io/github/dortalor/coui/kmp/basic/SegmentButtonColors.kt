package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Colors of the segment button: the track, the sliding indicator, the text of the selected and
 * the other segments, and the indicator's shadow from its start to its end color.
 */
@Immutable
data class SegmentButtonColors(
    val backgroundColor: Color,
    val indicatorColor: Color,
    val selectedTextColor: Color,
    val unselectedTextColor: Color,
    val indicatorShadowColor: Color,
    val indicatorShadowEndColor: Color,
)
