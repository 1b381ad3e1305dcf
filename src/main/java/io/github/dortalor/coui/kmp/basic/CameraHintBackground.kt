package io.github.dortalor.coui.kmp.basic

/**
 * What a [CameraHint] draws behind its text.
 */
enum class CameraHintBackground {
    /** No container; the text gets a shadow halo instead. */
    None,

    /** A dark translucent container, for light previews. */
    Dark,

    /** A light translucent container, for dark previews. */
    Light,
}
