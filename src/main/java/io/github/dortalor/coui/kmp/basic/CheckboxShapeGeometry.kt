/*
 * Precomputes every pixel shape of the checkbox from one size, scaling viewport coordinates by
 * size / ViewportSize; all values are fixed at construction.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke

/** 所有形状按 unit 缩放后的像素几何，构造时即预计算。 */
internal class CheckboxShapeGeometry(size: Float) {

    /**
     * Pixels per viewport unit; when size equals ViewportSize it is 1, so every coordinate passes
     * through unchanged.
     */
    private val unit = size / ViewportSize

    // 静止外圈
    val restFill = CheckboxRoundBox(unit, 4.3f, 15.4f, 2.7f)
    val restRing = CheckboxRoundBox(unit, 3.65f, 16.7f, 3.35f)
    val restDisabledFill = CheckboxRoundBox(unit, 4.5f, 15.0f, 3.0f)
    val restDisabledRing = CheckboxRoundBox(unit, 3.7f, 16.6f, 3.8f)
    /**
     * The 1.3-wide stroke centred on restRing's edge at 3.65 spans 3.0 to 4.3, ending exactly
     * where restFill begins.
     */
    val ringStroke = Stroke(width = 1.3f * unit)

    // 动画过程中的外圈与深色填充
    val avdRing = CheckboxRoundBox(unit, 3.7f, 16.6f, 3.8f)
    val avdDarkFill = CheckboxRoundBox(unit, 4.5f, 15.0f, 3.0f)

    // 动画填充方框
    val avdFill = CheckboxRoundBox(unit, 3.0f, 18.0f, 4.0f)

    // 对勾的三个顶点
    val check = CheckmarkCache(
        Offset(7.2938f * unit, 11.6667f * unit),
        Offset(10.8534f * unit, 15.2297f * unit),
        Offset(17.6561f * unit, 8.3637f * unit),
    )
    val checkStroke = Stroke(width = 1.5f * unit, cap = StrokeCap.Butt, join = StrokeJoin.Round)

    // 半选态：填充、描边带与横线
    val partDarkFill = CheckboxRoundBox(unit, 4.6667f, 14.6667f, 2.6667f)
    val partBand = CheckboxRoundBox(unit, 4.3333f, 15.3333f, 3.878f)
    /**
     * The 0.6667-wide stroke on partBand's edge at 4.3333 spans 4.0 to 4.6667, matching the edges
     * of partFill and partDarkFill.
     */
    val partBandStroke = Stroke(width = 0.6667f * unit)
    val partFill = CheckboxRoundBox(unit, 4.0f, 16.0f, 3.3333f)
    val dashStart = Offset(8.3333f * unit, 12.0f * unit)
    val dashLength = 7.4167f * unit
    val dashWidth = 1.3333f * unit
}
