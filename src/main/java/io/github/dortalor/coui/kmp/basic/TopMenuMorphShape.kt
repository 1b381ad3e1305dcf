/*
 * Builds a rounded-rectangle outline whose radius is recomputed from the density on each call, so
 * the same shape follows density changes.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

import kotlin.math.min

/**
 * 按密度计算圆角半径的圆角矩形，半径不超过短边一半、不小于 0。
 */
internal class TopMenuMorphShape(private val radius: (Density) -> Float) : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        val corner = radius(density)
        val maxCorner = min(size.width, size.height) / 2f
        // The radius is capped at half the shorter side and floored at 0. For example, a 100 by 40
        // size with a requested radius of 30 gets 20, which draws a full pill, and a negative
        // request draws square corners.
        return Outline.Rounded(RoundRect(left = 0f, top = 0f, right = size.width, bottom = size.height, cornerRadius = CornerRadius(x = min(corner, maxCorner).coerceAtLeast(0f))))
    }
}
