package io.github.dortalor.coui.kmp.basic

/**
 * The visible part of a [CameraTopMenu] panel at one expansion progress, in pixels: its x offset
 * from the panel start and its size.
 */
internal data class TopMenuWindow(
    val offsetX: Int,
    val width: Int,
    val height: Int,
)
