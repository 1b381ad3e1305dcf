/*
 * Sizes and ring fade timings for a color swatch picker; the two durations are plain Ints sharing
 * one cubic-bezier easing.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.ui.unit.dp

object ColorSwatchPickerDefaults {
    val SwatchSize = 34.dp
    val CellSize = 44.dp
    val RingStrokeWidth = 2.dp
    val Spacing = 0.dp

    val RingFadeInDuration = 280
    val RingFadeOutDuration = 150
    val RingEasing = CubicBezierEasing(0.33f, 0f, 0.67f, 1f)
}
