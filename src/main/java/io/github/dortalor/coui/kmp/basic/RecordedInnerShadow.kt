package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.painter.Painter

/**
 * One inner-shadow layer recorded by [recordLockInnerShadow]: a blurred [layer] where render
 * effects are supported, else a shadow [painter] drawn at [painterSize]. Both start [pad] px before
 * the outline's origin.
 */
class RecordedInnerShadow(
    val layer: GraphicsLayer?,
    val painter: Painter?,
    val painterSize: Size,
    val pad: Float,
)
