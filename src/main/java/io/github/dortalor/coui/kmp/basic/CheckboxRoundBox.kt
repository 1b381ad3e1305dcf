/*
 * Scales one rounded square from viewport units to pixels by multiplying inset, side and radius by
 * unit.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size

/**
 * 圆角方框：按 unit 缩放后的 offset / size / radius 像素值。
 */
internal class CheckboxRoundBox(
    unit: Float,
    inset: Float,
    side: Float,
    radius: Float,
) {
    /**
     * With unit 2 and inset 4.3, topLeft is (8.6, 8.6).
     */
    val topLeft = Offset(inset * unit, inset * unit)
    val size = Size(side * unit, side * unit)
    val cornerRadius = CornerRadius(radius * unit)
}
