package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * An inner shadow drawn by [cameraInnerShadow]: the outline is pushed out by [stretchX] and
 * [stretchY] on each side, and every entry of [layers] strokes it once, in list order.
 */
@Immutable
internal data class CameraInnerShadowSpec(
    val stretchX: Dp,
    val stretchY: Dp,
    val layers: List<CameraInnerShadowLayer>,
)

/**
 * One blurred stroke of a [CameraInnerShadowSpec], shifted by [dx] and [dy] and composited with
 * [blendMode]. [blurRadiusPx] is in raw pixels.
 */
@Immutable
internal data class CameraInnerShadowLayer(
    val blendMode: BlendMode,
    val alpha: Float,
    val strokeWidth: Dp,
    val blurRadiusPx: Float,
    val color: Color,
    val dx: Dp,
    val dy: Dp,
)
