package io.github.dortalor.coui.kmp.basic

/**
 * How a [CameraThumbnail] swaps to a new image.
 */
enum class CameraThumbnailTransition {
    /** The new image replaces the old one at once. */
    None,

    /** The new image grows in over the old one. */
    ScaleIn,

    /** The old image shrinks away over the new one. */
    ScaleOut,
}
