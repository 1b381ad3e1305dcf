/*
 * Holds a rounded mask rectangle with its radius and weight; lerp blends every field linearly
 * toward another geometry.
 */
package io.github.dortalor.coui.kmp.basic

/** Rounded mask bounds, corner radius and weight that can be interpolated with [lerp]. */
@androidx.compose.runtime.Immutable
public data class MaskGeometry(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
    val radius: Float,
    val weight: Float,
) {
    /**
     * Each field is start + (end - start) * fraction, with no clamping. Fraction 0.5 between left
     * 0 and 100 gives 50, and fraction 1.5 gives 150.
     */
    public fun lerp(
        end: MaskGeometry,
        fraction: Float,
    ): MaskGeometry = MaskGeometry(
        left = (end.left - left) * fraction + left,
        top = (end.top - top) * fraction + top,
        right = (end.right - right) * fraction + right,
        bottom = (end.bottom - bottom) * fraction + bottom,
        radius = (end.radius - radius) * fraction + radius,
        weight = weight + (end.weight - weight) * fraction,
    )
}
