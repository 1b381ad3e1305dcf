package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * A card's drop shadow: blur [size], [color], [offset] in the direction [angle] (degrees, 0 points
 * down), and the sides whose shadow is cut off at the card edge.
 */
@Immutable
data class CardShadow(
    val size: Dp,
    val color: Color,
    val offset: Dp,
    val angle: Int,
    val hideLeft: Boolean,
    val hideTop: Boolean,
    val hideRight: Boolean,
    val hideBottom: Boolean,
)
