/*
 * Draws a fading camera composition guide over its bounds: a rule-of-thirds grid, a centre cross,
 * three diagonals or a golden spiral. The composable animates a 0..1 fraction that sets the layer
 * alpha. Each time the draw cache is built, it asks cameraGridPath for a path of thin filled
 * shapes about 0.2 px across, and that path is stroked three times: outline colour, a clearing
 * pass, then line colour. The helpers only add geometry to the Path they extend, so the stroke
 * width, not the shape size, sets how thick each line looks.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt

private val GRID_FIBONACCI = floatArrayOf(1f, 1f, 2f, 3f, 5f, 8f, 13f, 21f, 34f)
private const val GRID_QUARTER = 90f
private const val GRID_SHAPE_THICKNESS = 0.2f
private const val GRID_SPIRAL_UNITS = 34f
private const val GRID_SPIRAL_ARCS = 9
private const val GRID_SPIRAL_RATIO = 0.6181818f
/**
 * Cosine ease-in-out: fraction 0 maps to cos(π)/2+0.5 = 0, fraction 0.5 maps to 0.5 and fraction 1
 * maps to 1.
 */
private val GridFadeEasing = Easing { fraction ->
    ((cos((fraction + 1f) * PI.toFloat()) / 2f) + 0.5f)
}

@Composable
public fun CameraGridOverlay(
    type: CameraGridType,
    modifier: Modifier = Modifier,
    visible: Boolean = true,
    levelState: CameraLevelState? = null,
    colors: CameraGridOverlayColors = CameraGridOverlayDefaults.cameraGridOverlayColors(),
) {
    // The fraction is remembered across recompositions, so when visible flips mid-fade the
    // relaunched animation starts from the current alpha instead of jumping.
    val fraction = remember { Animatable(0f) }
    LaunchedEffect(visible) {
        fraction.animateTo(
            targetValue = if (visible) 1f else 0f,
            animationSpec = tween(
                durationMillis = CameraGridOverlayDefaults.FadeDurationMillis,
                easing = GridFadeEasing,
            ),
        )
    }
    Spacer(
        modifier = modifier
            .graphicsLayer {
                alpha = fraction.value
                // The offscreen layer makes the BlendMode.Clear pass below erase only this
                // overlay's own pixels, not the content drawn beneath it.
                compositingStrategy = CompositingStrategy.Offscreen
            }
            .drawWithCache {
                // The path shapes are GRID_SHAPE_THICKNESS wide and a stroke adds half its width
                // on each side, so subtracting that thickness keeps the drawn line at LineWidth
                // overall.
                val width = CameraGridOverlayDefaults.LineWidth.toPx() - GRID_SHAPE_THICKNESS
                val outline = CameraGridOverlayDefaults.OutlineWidth.toPx()
                val path = cameraGridPath(
                    type = type,
                    width = size.width,
                    height = size.height,
                    inset = width + outline,
                )
                val outlineStroke = Stroke(width = width + outline * 2f)
                val clearStroke = Stroke(width = width)
                onDrawBehind {
                    // The spiral never gets a cutout. The third argument is true for Symmetry and
                    // Diagonal and false for Grid.
                    val cutout = if (type != CameraGridType.GoldenSpiral) {
                        levelState?.gridCutout(
                            size,
                            this,
                            type != CameraGridType.Grid,
                        )
                    } else {
                        null
                    }
                    // Difference removes the cutout area from the guide, leaving gaps in the lines
                    // wherever they cross it.
                    val drawPath = cutout?.let {
                        Path.combine(PathOperation.Difference, path, it)
                    } ?: path
                    drawPath(
                        path = drawPath,
                        color = colors.outlineColor,
                        style = outlineStroke,
                    )
                    // This erases the outline under the line's footprint, so the translucent line
                    // colour is not blended over the outline colour.
                    drawPath(
                        path = drawPath,
                        color = Color.Black,
                        style = clearStroke,
                        blendMode = BlendMode.Clear,
                    )
                    drawPath(
                        path = drawPath,
                        color = colors.lineColor,
                        style = clearStroke,
                    )
                }
            },
    )
}

private fun cameraGridPath(
    type: CameraGridType,
    width: Float,
    height: Float,
    inset: Float,
): Path {
    return Path().apply {
        // A zero or negative size leaves the path empty.
        if (width <= 0f || height <= 0f) return@apply
        when (type) {
            CameraGridType.Grid -> {
                // The positions are rounded to whole pixels; a width of 1000 gives lines at x =
                // 333 and 667.
                val xa = (width / 3f).roundToInt().toFloat()
                val xb = (width * 2f / 3f).roundToInt().toFloat()
                val ya = (height / 3f).roundToInt().toFloat()
                val yb = (height * 2f / 3f).roundToInt().toFloat()

                addGridSegment(0f, ya, width, ya)
                addGridSegment(0f, yb, width, yb)
                addGridSegment(xa, 0f, xa, height)
                addGridSegment(xb, 0f, xb, height)
            }
            CameraGridType.Symmetry -> {
                val center = (width / 2f).roundToInt().toFloat()
                val middle = (height / 2f).roundToInt().toFloat()
                addGridSegment(0f, middle, width, middle)
                addGridSegment(center, 0f, center, height)
            }
            CameraGridType.Diagonal -> addGridDiagonal(width, height)
            CameraGridType.GoldenSpiral -> addGridSpiral(width, height, inset)
        }
    }
}

/**
 * Each diagonal is a parallelogram shifted GRID_SHAPE_THICKNESS along x. The centre one runs from
 * the top-right corner to the bottom-left corner.
 */
private fun Path.addGridDiagonal(width: Float, height: Float) {
    // Center diagonal.
    moveTo(width, 0f)
    lineTo(0f, height)
    lineTo(GRID_SHAPE_THICKNESS, height)
    lineTo(width + GRID_SHAPE_THICKNESS, 0f)
    close()

    // Left diagonal.
    val leftX = width / 3f
    val leftY = height * 2f / 3f
    // The side segment starts at the point one third along the main diagonal and has slope
    // width/height, which makes it perpendicular to that diagonal. For example, 300x600 gives
    // leftX 100, leftY 400 and leftCurveY = 400 - 10000/200 = 350.
    val leftCurveY = (leftX.pow(2) / (leftY - height)) + leftY
    moveTo(0f, leftCurveY)
    lineTo(leftX, leftY)
    lineTo(leftX + GRID_SHAPE_THICKNESS, leftY)
    lineTo(GRID_SHAPE_THICKNESS, leftCurveY)
    close()

    // Right diagonal.
    val rightX = width * 2f / 3f
    val rightY = height / 3f
    // This mirrors the left segment from the two-thirds point to the right edge. With 300x600 it
    // runs from (200, 200) to (300, 250).
    val rightCurveY = ((width - rightX).pow(2) / rightY) + rightY
    moveTo(width, rightCurveY)
    lineTo(rightX, rightY)
    lineTo(rightX + GRID_SHAPE_THICKNESS, rightY)
    lineTo(width + GRID_SHAPE_THICKNESS, rightCurveY)
    close()
}

private fun Path.addGridSpiral(width: Float, height: Float, inset: Float) {
    val outlineWidth = inset.toInt().toFloat()
    val w = width - inset * 2f
    val h = height - inset * 2f
    // The spiral is skipped if the insets leave no room.
    if (w <= 0f || h <= 0f) return

    // Width of the golden rectangle that holds the spiral, centred on the free axis.
    val actualWidth: Float
    var xOffset = 0f
    var yOffset = 0f
    // When the area is wider than the ratio, the full height is used and the rectangle is centred
    // horizontally. Otherwise the full width is used and it is centred vertically.
    if (w / h >= GRID_SPIRAL_RATIO) {
        actualWidth = GRID_SPIRAL_RATIO * h
        xOffset = (w - actualWidth) * 0.5f
    } else {
        yOffset = (h - w / GRID_SPIRAL_RATIO) * 0.5f
        actualWidth = w
    }
    // Drawing starts at the bottom-left corner of the fitted rectangle.
    var xCurrent = xOffset + outlineWidth
    var yCurrent = outlineWidth + h - yOffset
    var theta = 0
    repeat(GRID_SPIRAL_ARCS) { index ->
        val n = GRID_FIBONACCI[GRID_FIBONACCI.size - 1 - index]
        // Radii run through the array from its last entry to its first: 34, 21 ... 1. The first
        // radius equals actualWidth, so actualWidth 340 gives 340, 210, 130, 80 ...
        val k = n * actualWidth / GRID_SPIRAL_UNITS
        val xNext: Float
        val yNext: Float
        val rect: Rect
        when (theta) {
            0 -> {
                xNext = xCurrent + k
                yNext = yCurrent - k
                rect = Rect(xCurrent - k, yCurrent - 2f * k, xNext, yCurrent)
            }
            GRID_QUARTER.toInt() -> {
                xNext = xCurrent + k
                yNext = yCurrent + k
                rect = Rect(xCurrent, yCurrent - k, xCurrent + 2f * k, yNext)
            }
            180 -> {
                xNext = xCurrent - k
                yNext = yCurrent + k
                rect = Rect(xNext, yCurrent, xCurrent + k, yCurrent + 2f * k)
            }
            else -> {
                xNext = xCurrent - k
                yNext = yCurrent - k
                rect = Rect(xCurrent - 2f * k, yNext, xCurrent, yCurrent + k)
            }
        }

        // Each arc sweeps 90° clockwise from (xNext, yNext) to the current point. The short step,
        // the reverse arc on a rect inflated by the thickness and close() together make a closed
        // band.
        addArc(rect, theta.toFloat(), GRID_QUARTER)
        when (theta) {
            0 -> relativeLineTo(0f, GRID_SHAPE_THICKNESS)
            GRID_QUARTER.toInt() -> relativeLineTo(-GRID_SHAPE_THICKNESS, 0f)
            180 -> relativeLineTo(0f, -GRID_SHAPE_THICKNESS)
            else -> relativeLineTo(GRID_SHAPE_THICKNESS, 0f)
        }
        arcTo(rect.inflate(GRID_SHAPE_THICKNESS), theta + GRID_QUARTER, -GRID_QUARTER, false)
        close()

        // Both radii of a quarter arc are horizontal or vertical, so addGridSegment can draw them.
        if (index in 1..4) {
            val center = rect.center
            addGridSegment(center.x, center.y, xCurrent, yCurrent)
            addGridSegment(center.x, center.y, xNext, yNext)
        }
        if (index == 4) {
            addGridSegment(xCurrent, yCurrent, xNext, yCurrent)
        }

        // Adding 270° turns theta through 0, 270, 180, 90 and back to 0, matching the four cases
        // above.
        theta = (theta + (GRID_QUARTER * 3f).toInt()) % 360
        xCurrent = xNext
        yCurrent = yNext
    }
}

/**
 * Draws a thin rectangle. A segment counts as horizontal only when both y values are equal; any
 * other segment is drawn as a vertical bar at the smaller x.
 */
private fun Path.addGridSegment(
    xa: Float,
    ya: Float,
    xb: Float,
    yb: Float,
) {
    val left = min(xa, xb)
    val top = min(ya, yb)
    val right = max(xa, xb)
    val bottom = max(ya, yb)
    if (top == bottom) {
        addRect(Rect(left, top, right, top + GRID_SHAPE_THICKNESS))
    } else {
        addRect(Rect(left, top, left + GRID_SHAPE_THICKNESS, bottom))
    }
}
