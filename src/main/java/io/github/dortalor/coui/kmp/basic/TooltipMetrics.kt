package io.github.dortalor.coui.kmp.basic

import kotlin.math.roundToInt

/**
 * Pixel metrics of a tooltip window at one [density]. The window is larger than the bubble body
 * by the transparent insets on each side (room for the shadow); the overflows are the distances
 * from the anchor's edge to the window's edge, so the body ends an arrow's length plus a gap away
 * from the anchor.
 */
internal class TooltipMetrics private constructor(
    val density: Float,
    val insetLeft: Int,
    val insetTop: Int,
    val insetRight: Int,
    val insetBottom: Int,
) {
    /** Part of the arrow that overlaps the body, so no seam shows between them. */
    val embed: Float = 1f * density

    /** The straight arrow keeps this far from the body's ends, clear of the rounded corners. */
    val arrowCornerThreshold: Float = TooltipDefaults.cornerRadius.value * density

    /** Extra room a corner arrow keeps from the body's left end (and right end when below). */
    val edgeExtra: Float = 2f * density

    /** Least distance between the body and the viewport's sides. */
    val screenMargin: Int = (16f * density).roundToInt()

    private val gap: Int = ((TooltipArrowGeometry.MiddleSize.height + 4f) * density).roundToInt() - embed.roundToInt()

    val overflowAbove: Int = gap - insetBottom
    val overflowBelow: Int = gap - insetTop
    val overflowSide: Int = gap - insetLeft

    companion object {
        /** Insets in dp, converted to whole pixels. */
        fun of(density: Float, left: Float, top: Float, right: Float, bottom: Float): TooltipMetrics =
            TooltipMetrics(
                density,
                (left * density).roundToInt(),
                (top * density).roundToInt(),
                (right * density).roundToInt(),
                (bottom * density).roundToInt(),
            )
    }
}
