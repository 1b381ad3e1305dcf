/*
 * Appends a closed outline of a rectangle with squircle corners to a Compose Path. The outline
 * runs clockwise from the middle of the top edge through the top-right, bottom-right, bottom-left
 * and top-left corners. Each enabled corner is three cubic curves whose offsets scale with the
 * radius, and each disabled corner is one line to the rectangle's corner point.
 */
package io.github.dortalor.coui.kmp.squircle

import androidx.compose.ui.graphics.Path

/**
 * The largest fraction cut from the corner extent, reached once the radius is 0.9 of half the
 * shorter side.
 */
private const val EXTENSION_SHRINK = 0.13877845f
/**
 * The largest fraction added to the curve handle, also reached at a ratio of 0.9.
 */
private const val CONTROL_GROWTH = 0.042454004f

internal fun Path.addLegacySquircleRect(
    width: Float,
    height: Float,
    cornerRadius: Float,
    left: Float = 0f,
    top: Float = 0f,
    topLeft: Boolean = true,
    topRight: Boolean = true,
    bottomRight: Boolean = true,
    bottomLeft: Boolean = true,
) {
    // A zero or negative size adds nothing, which also keeps maxRadius above zero for the division
    // below.
    if (width <= 0f || height <= 0f) return
    val radius = cornerRadius.takeIf { it >= 0f && !it.isNaN() } ?: 0f

    val halfW = width / 2f
    val halfH = height / 2f
    val maxRadius = minOf(halfW, halfH)
    // The ratio can go above 1 because the radius is never capped at maxRadius, but both factors
    // below stop changing from a ratio of 0.9 upward.
    val ratio = radius / maxRadius

    // For example, 200x100 with radius 40 gives ratio 0.8, so pathShrink is 1 - 0.75*0.1388 ≈
    // 0.896 and controlGrowth is 1 + 0.667*0.0425 ≈ 1.028.
    val pathShrink = if (ratio > 0.5f) 1f - minOf(1f, (ratio - 0.5f) / 0.4f) * EXTENSION_SHRINK else 1f
    val controlGrowth = if (ratio > 0.6f) 1f + minOf(1f, (ratio - 0.6f) / 0.3f) * CONTROL_GROWTH else 1f

    // Corner curve offsets, defined for a radius of 100 and scaled to the actual radius
    val scale = radius / 100f
    val extent = 128.19f * scale * pathShrink
    val handle = 83.62f * scale * controlGrowth
    val point1Major = 67.45f * scale
    val point1Minor = 4.64f * scale
    val point2Major = 51.16f * scale
    val point2Minor = 13.36f * scale
    val point3Major = 34.86f * scale
    val point3Minor = 22.07f * scale

    val right = left + width
    val bottom = top + height

    moveTo(left + halfW, top)
    if (topRight) {
        // The straight run stops extent short of the right edge but never before the midpoint, so
        // with width 100 and extent 128 it stays at x = 50.
        lineTo(left + maxOf(halfW, width - extent), top)
        cubicTo(right - handle, top, right - point1Major, top + point1Minor, right - point2Major, top + point2Minor)
        cubicTo(right - point3Major, top + point3Minor, right - point3Minor, top + point3Major, right - point2Minor, top + point2Major)
        cubicTo(right - point1Minor, top + point1Major, right, top + handle, right, top + minOf(halfH, extent))
    } else {
        lineTo(right, top)
    }

    if (bottomRight) {
        lineTo(right, top + maxOf(halfH, height - extent))
        cubicTo(right, bottom - handle, right - point1Minor, bottom - point1Major, right - point2Minor, bottom - point2Major)
        cubicTo(right - point3Minor, bottom - point3Major, right - point3Major, bottom - point3Minor, right - point2Major, bottom - point2Minor)
        cubicTo(right - point1Major, bottom - point1Minor, right - handle, bottom, left + maxOf(halfW, width - extent), bottom)
    } else {
        lineTo(right, bottom)
    }

    if (bottomLeft) {
        lineTo(left + minOf(halfW, extent), bottom)
        cubicTo(left + handle, bottom, left + point1Major, bottom - point1Minor, left + point2Major, bottom - point2Minor)
        cubicTo(left + point3Major, bottom - point3Minor, left + point3Minor, bottom - point3Major, left + point2Minor, bottom - point2Major)
        cubicTo(left + point1Minor, bottom - point1Major, left, bottom - handle, left, top + maxOf(halfH, height - extent))
    } else {
        lineTo(left, bottom)
    }

    if (topLeft) {
        lineTo(left, top + minOf(halfH, extent))
        cubicTo(left, top + handle, left + point1Minor, top + point1Major, left + point2Minor, top + point2Major)
        cubicTo(left + point3Minor, top + point3Major, left + point3Major, top + point3Minor, left + point2Major, top + point2Minor)
        cubicTo(left + point1Major, top + point1Minor, left + handle, top, left + minOf(halfW, extent), top)
    } else {
        lineTo(left, top)
    }
    // Joins the end of the top-left corner back to the starting midpoint.
    close()
}
