package io.github.dortalor.coui.kmp.basic

/**
 * The composition guide a [CameraGridOverlay] draws.
 */
public enum class CameraGridType {
    /** Rule of thirds: two horizontal and two vertical lines. */
    Grid,

    /** One horizontal and one vertical line through the centre. */
    Symmetry,

    /** The centre diagonal and its two side diagonals. */
    Diagonal,

    /** A Fibonacci spiral of quarter arcs. */
    GoldenSpiral,
}
