package io.github.dortalor.coui.kmp.basic

/**
 * Where the label of the stop [value] was drawn on a [CameraZoomDial] in the last frame, in
 * pixels; a tap near ([x], [y]) glides the dial to that stop.
 */
internal data class CameraZoomDialLabelAnchor(
    val value: Float,
    val x: Float,
    val y: Float,
)
