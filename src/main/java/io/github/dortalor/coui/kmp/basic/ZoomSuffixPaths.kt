package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Path

/**
 * The "×" suffix a [CameraZoomBar] draws after a zoom value: the [fill] glyph and the [rim]
 * ring around it, both in the suffix's own viewport.
 */
internal class ZoomSuffixPaths(
    val fill: Path,
    val rim: Path,
)
