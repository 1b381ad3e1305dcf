/*
 * Holds one computed tooltip layout: window position, resolved side, optional arrow direction with
 * its top-left corner, and transform origin.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.unit.IntOffset

internal data class TooltipPlacement(
    val position: IntOffset,
    val side: TooltipSide,
    val arrow: TooltipArrowDirection?,
    val arrowTopLeft: Offset,
    val pivot: TransformOrigin,
)
