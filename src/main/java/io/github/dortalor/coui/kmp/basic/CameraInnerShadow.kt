/*
 * Draws an inner glow inside a rounded rectangle from a CameraInnerShadowSpec. Each spec layer
 * becomes a blurred, offset stroke recorded into its own graphics layer. All layers are drawn
 * behind the content, clipped to the shape. Geometry and layers are built once in the
 * drawWithCache block and reused for every frame that block serves. Drawing only replays the
 * cached layers.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.BlurEffect
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import io.github.dortalor.coui.kmp.shader.isRenderEffectSupported
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.min

internal fun Modifier.cameraInnerShadow(
    spec: CameraInnerShadowSpec,
    cornerRadius: Dp,
    enabled: Boolean = true
): Modifier {
    // Returns the modifier unchanged, drawing no shadow at all, when disabled or when blur render
    // effects are unavailable.
    if (!enabled || !isRenderEffectSupported()) return this

    return drawWithCache {
        // Clamped to half the shorter side so the shape stays valid. For example, at 40×20 px with
        // a 16 px radius, the radius becomes 10 and the shape is a pill.
        val cornerRadiusPx = min(cornerRadius.toPx(), min(size.width, size.height) / 2f)
        val stretchXPx = spec.stretchX.toPx()
        val stretchYPx = spec.stretchY.toPx()
        // Exact bounds of the shape, used only as the clip.
        val shadowPath = Path().apply {
            addRoundRect(
                RoundRect(
                    left = 0f,
                    top = 0f,
                    right = size.width,
                    bottom = size.height,
                    cornerRadius = CornerRadius(cornerRadiusPx)
                )
            )
        }
        // Outset by the stretch on every side. The stroke centered on this outline mostly lies
        // outside the clip, so only its inner edge and blur reach into the shape.
        val expandedShadowPath = Path().apply {
            addRoundRect(
                RoundRect(
                    left = -stretchXPx,
                    top = -stretchYPx,
                    right = size.width + stretchXPx,
                    bottom = size.height + stretchYPx,
                    cornerRadius = CornerRadius(cornerRadiusPx)
                )
            )
        }
        val shadowLayers = spec.layers.map { shadow ->
            val strokeWidthPx = shadow.strokeWidth.toPx()
            val dxPx = shadow.dx.toPx()
            val dyPx = shadow.dy.toPx()
            // Room around the shape so the blurred, offset stroke is not cut off
            val paddingPx = ceil(
                (shadow.blurRadiusPx * 2f) +
                    strokeWidthPx +
                    stretchXPx +
                    stretchYPx +
                    abs(dxPx) +
                    abs(dyPx)
            )
            val renderWidth = ceil(size.width + (paddingPx * 2f)).toInt()
            val renderHeight = ceil(size.height + (paddingPx * 2f)).toInt()
            val shadowLayer = obtainGraphicsLayer().apply {
                // Decal treats pixels outside the layer as transparent, so the blur fades out at
                // the layer edges instead of repeating edge pixels.
                renderEffect = BlurEffect(
                    radiusX = shadow.blurRadiusPx,
                    radiusY = shadow.blurRadiusPx,
                    edgeTreatment = TileMode.Decal
                )
                // Applied when the layer is composited onto the canvas, so each layer blends with
                // what earlier layers and the background already drew.
                blendMode = shadow.blendMode
                record(
                    size = IntSize(renderWidth, renderHeight)
                ) {
                    // Shifts the path by the padding so negative coordinates from the stretch land
                    // inside the layer. The dx/dy offset is added here as well.
                    translate(paddingPx + dxPx, paddingPx + dyPx) {
                        drawPath(
                            path = expandedShadowPath,
                            color = shadow.color.copy(alpha = shadow.alpha),
                            style = Stroke(width = strokeWidthPx)
                        )
                    }
                }
            }
            // The padding is kept with the layer so drawing can shift it back.
            shadowLayer to paddingPx
        }

        onDrawBehind {
            // Captured so the finally block can put the draw scope's size back after the layers
            // are drawn.
            val previousSize = size
            drawIntoCanvas { canvas ->
                canvas.save()
                try {
                    // Intersect keeps only the part of each blurred stroke that falls inside the
                    // shape, which is what makes the glow look inward.
                    drawContext.transform.clipPath(shadowPath, ClipOp.Intersect)
                    shadowLayers.forEach { (shadowLayer, paddingPx) ->
                        translate(-paddingPx, -paddingPx) {
                            drawLayer(shadowLayer)
                        }
                    }
                } finally {
                    // Runs in finally so the clip never carries over to later drawing, even if
                    // drawing a layer throws.
                    canvas.restore()
                    drawContext.size = previousSize
                }
            }
        }
    }
}
