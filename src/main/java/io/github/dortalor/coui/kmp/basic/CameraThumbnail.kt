/*
 * Draws a clickable, rounded-rectangle camera-style thumbnail on a Canvas and animates image
 * swaps, rotation, visibility and press feedback. A remembered CameraThumbnailState is handed each
 * new painter through update, and on every draw the Canvas reads its current, previous, progress,
 * reverse and animating members to pick the layer order and scales. Rotation and visibility each
 * keep an Animatable, driven by a LaunchedEffect keyed on that input and read inside graphicsLayer
 * blocks. The ImageBitmap overload wraps the bitmap in a BitmapPainter and delegates, and the
 * private helpers clip, center-crop and stroke the frame.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import kotlin.math.abs

/**
 * The max and min scales sum to 1, so an incoming thumb grows from 0.06 at progress 0 to exactly
 * 1.0 at progress 1, and a reversed outgoing thumb shrinks from 0.94 to 0.
 */
private const val NEW_THUMB_MAX_SCALE = 0.94f
private const val NEW_THUMB_MIN_SCALE = 0.06f
private const val BURST_RESTART_PROGRESS = 0.787f

/**
 * Used below for the rotation and visibility tweens.
 */
internal val ThumbnailMoveEase = CubicBezierEasing(0.3f, 0f, 0.1f, 1f)
/**
 * Used for the pressed-alpha fade.
 */
private val ThumbnailStandardEase = CubicBezierEasing(0.33f, 0f, 0.67f, 1f)

/**
 * 相机风格的缩略图.
 *
 * 切换图像时, 新旧缩图按 [transition] 进行过渡动画.
 *
 * **旋转**: 当 [rotation] 改变时, 缩图围绕自身中心按最短方向旋转,
 * 动画时长与旋转角度成正比.
 *
 * @param painter 当前缩图图像. Null 表示渲染 placeholderColor.
 * @param onClick 点击回调.
 * @param modifier 修饰符 (大小由 [size] 应用 — 此处不应放置 `.size(...)`).
 * @param enabled 禁用时降低透明度且不可点击.
 * @param visible 隐藏时缩放 + 透明度衰减.
 * @param transition 切换图像时的过渡动画.
 * @param rotation 设备的方向角度.
 * @param contentDescription AccessibilityLabel.
 * @param size 缩图大小.
 * @param cornerRadius 圆角半径.
 * @param strokeWidth 描边宽度.
 * @param colors 由 [CameraThumbnailDefaults.cameraThumbnailColors] 提供.
 */
@Composable
fun CameraThumbnail(
    painter: Painter?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    visible: Boolean = true,
    transition: CameraThumbnailTransition? = CameraThumbnailTransition.ScaleIn,
    rotation: Int = 0,
    contentDescription: String? = null,
    size: Dp = CameraThumbnailDefaults.size,
    cornerRadius: Dp = CameraThumbnailDefaults.cornerRadius,
    strokeWidth: Dp = CameraThumbnailDefaults.strokeWidth,
    colors: CameraThumbnailColors = CameraThumbnailDefaults.cameraThumbnailColors(),
) {
    // Tied to this composition and passed to update, so work launched there is cancelled when the
    // thumbnail leaves composition.
    val scope = rememberCoroutineScope()

    // Remembered without a key, so the state is built once from the first painter, and later
    // painters reach it only through the effect below.
    val thumbState = remember { CameraThumbnailState(painter) }
    // Restarts only when the painter instance changes. A change to transition alone does not rerun
    // it, so the transition in effect is the one current at the painter change.
    LaunchedEffect(painter) {
        thumbState.update(painter, transition, scope)
    }

    // Holds an unwrapped angle that can drift past 0–360, because each step adds the shortest
    // delta to the current value.
    val rotationAnim = remember { Animatable(rotation.toFloat()) }
    LaunchedEffect(rotation) {
        val target = rotation.toFloat()
        val current = rotationAnim.value
        // Kotlin % keeps the dividend's sign, so adding 360 and taking % again gives 0..360, which
        // is then folded to -180..180. Example: current 350, target 10 gives 20, animating to 370.
        // Current 10, target 270 gives 260, folded to -100, ending at -90.
        val delta = (((target - current) % 360f + 360f) % 360f)
            .let { if (it > 180f) it - 360f else it }
        // No turn is needed, and skipping also avoids a zero-length tween. If rotation changes
        // mid-turn, the effect restarts from the in-flight value.
        if (delta == 0f) return@LaunchedEffect
        // Duration scales linearly with the angle, so a 90° turn takes one third of
        // rotationMillisPer270.
        val durationMs =
            (abs(delta) * CameraThumbnailDefaults.rotationMillisPer270 / 270f).toInt()
        rotationAnim.animateTo(
            targetValue = current + delta,
            animationSpec = tween(
                durationMillis = durationMs,
                delayMillis = 0,
                easing = ThumbnailMoveEase,
            ),
        )
    }

    val visibleAnim = remember { Animatable(if (visible) 1f else 0f) }
    LaunchedEffect(visible) {
        val target = if (visible) 1f else 0f
        // Hiding starts at once, but showing waits one visibilityDuration before it fades and
        // scales back in.
        visibleAnim.animateTo(
            targetValue = target,
            animationSpec = tween(
                durationMillis = CameraThumbnailDefaults.visibilityDuration,
                delayMillis = if (visible) CameraThumbnailDefaults.visibilityDuration else 0,
                easing = ThumbnailMoveEase,
            ),
        )
    }

    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // The press dims in 200 ms and recovers in 340 ms.
    val pressedAlpha by animateFloatAsState(
        targetValue = if (isPressed) CameraThumbnailDefaults.pressedAlpha else 1f,
        animationSpec = tween(
            durationMillis = if (isPressed) 200 else 340,
            delayMillis = 0,
            easing = ThumbnailStandardEase,
        ),
    )
    val disabledAlpha = if (enabled) 1f else CameraThumbnailDefaults.disabledAlpha

    val sizeDp = size
    val cornerRadiusDp = cornerRadius
    val strokeWidthDp = strokeWidth

    // Size is applied after the caller's modifier, so a size in modifier is the outer constraint
    // that this one must fit.
    Box(
        modifier = modifier
            .size(sizeDp)
            .graphicsLayer {
                // Alpha multiplies press, visibility and enabled factors. Scale runs linearly from
                // hiddenScale at v = 0 to 1 at v = 1, so v = 0.5 gives hiddenScale + (1 −
                // hiddenScale) / 2.
                val v = visibleAnim.value
                alpha = pressedAlpha * v * disabledAlpha
                scaleX = CameraThumbnailDefaults.hiddenScale + (1f - CameraThumbnailDefaults.hiddenScale) * v
                scaleY = CameraThumbnailDefaults.hiddenScale + (1f - CameraThumbnailDefaults.hiddenScale) * v
            }
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled && visible,
                role = Role.Button,
                onClick = onClick,
            )
            .then(
                if (contentDescription != null) {
                    // A description node is added only when one is given, so without one no
                    // description is set here.
                    Modifier.semantics {
                        this.contentDescription = contentDescription
                    }
                } else {
                    Modifier
                }
            ),
    ) {
        // rotationZ turns the drawing around the layer's center, so the frame and image rotate
        // together.
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer { rotationZ = rotationAnim.value },
        ) {
            // 圆角矩形路径, 用于裁剪缩图; 圆角不超过短边的一半.
            val cornerRadiusPx = cornerRadiusDp.toPx().let { rad ->
                if (rad > this.size.minDimension / 2f) this.size.minDimension / 2f else rad
            }
            // Zero or less disables the frame in drawFrame.
            val strokeWidthPx = strokeWidthDp.toPx()

            // Rebuilt on every draw from the current canvas size. Both thumbs share it, and
            // because drawThumb scales before clipping, the rounded corners shrink with each
            // thumb.
            val clipPath = Path().apply {
                addRoundRect(
                    roundRect = RoundRect(
                        left = 0f,
                        top = 0f,
                        right = this@Canvas.size.width,
                        bottom = this@Canvas.size.height,
                        cornerRadius = CornerRadius(cornerRadiusPx),
                    ),
                )
            }

            // Both conditions must hold, so once progress reaches 1 the static branch draws
            // current at full size even while animating is still true.
            val progress = thumbState.progress.value
            val isAnimatingActive =
                thumbState.animating && progress < 1f

            if (isAnimatingActive) {
                // In reverse, the frame is drawn between the layers, so the shrinking previous
                // thumb covers it. Going forward, the frame is drawn last and stays on top of the
                // growing current thumb.
                if (thumbState.reverse) {
                    // 反向: current 在底层, previous 在顶层并逐渐缩小.
                    drawThumb(
                        painter = thumbState.current,
                        clipPath = clipPath,
                        scale = 1f,
                        colors = colors,
                    )
                    // 描边.
                    drawFrame(strokeWidthPx, cornerRadiusPx, colors)
                    // Example: progress 0.5 gives 0.94 × 0.5 = 0.47.
                    val removeScale = NEW_THUMB_MAX_SCALE * (1f - progress)
                    drawThumb(
                        painter = thumbState.previous,
                        clipPath = clipPath,
                        scale = removeScale,
                        colors = colors,
                    )
                } else {
                    drawThumb(
                        painter = thumbState.previous,
                        clipPath = clipPath,
                        scale = 1f,
                        colors = colors,
                    )
                    // Example: progress 0 gives 0.06, so the new thumb is visible from the first
                    // frame. Progress 0.5 gives 0.53.
                    val addScale = NEW_THUMB_MIN_SCALE + NEW_THUMB_MAX_SCALE * progress
                    drawThumb(
                        painter = thumbState.current,
                        clipPath = clipPath,
                        scale = addScale,
                        colors = colors,
                    )
                    // 描边.
                    drawFrame(strokeWidthPx, cornerRadiusPx, colors)
                }
            } else {
                // Resting state: current thumb at full size with the frame above it.
                drawThumb(
                    painter = thumbState.current,
                    clipPath = clipPath,
                    scale = 1f,
                    colors = colors,
                )
                drawFrame(strokeWidthPx, cornerRadiusPx, colors)
            }
        }
    }
}

/**
 * [ImageBitmap] 版本.
 */
@Composable
fun CameraThumbnail(
    bitmap: ImageBitmap?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    visible: Boolean = true,
    transition: CameraThumbnailTransition? = CameraThumbnailTransition.ScaleIn,
    rotation: Int = 0,
    contentDescription: String? = null,
    size: Dp = CameraThumbnailDefaults.size,
    cornerRadius: Dp = CameraThumbnailDefaults.cornerRadius,
    strokeWidth: Dp = CameraThumbnailDefaults.strokeWidth,
    colors: CameraThumbnailColors = CameraThumbnailDefaults.cameraThumbnailColors(),
) {
    // Keyed on the bitmap, so a new painter, and thus a restart of the painter-keyed effect,
    // happens only when the bitmap instance changes.
    val thumbPainter = remember(bitmap) {
        bitmap?.let { BitmapPainter(it) }
    }
    CameraThumbnail(
        painter = thumbPainter,
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        visible = visible,
        transition = transition,
        rotation = rotation,
        contentDescription = contentDescription,
        size = size,
        cornerRadius = cornerRadius,
        strokeWidth = strokeWidth,
        colors = colors,
    )
}

// ---- 绘制帮助方法 ----

private fun DrawScope.drawThumb(
    painter: Painter?,
    clipPath: Path,
    scale: Float,
    colors: CameraThumbnailColors,
) {
    // Nothing is drawn for a zero or negative scale, such as a reversed thumb at progress 1.
    if (scale <= 0f) return
    // Scaling is pushed before clipping, so the clip path is scaled about the center along with
    // the content.
    withTransform({
        scale(scaleX = scale, scaleY = scale, pivot = center)
    }) {
        withTransform({
            clipPath(clipPath, ClipOp.Intersect)
        }) {
            // A null painter fills the clipped area with the placeholder color.
            if (painter == null) {
                drawRect(color = colors.placeholderColor)
            } else {
                drawCenterCropped(painter)
            }
        }
    }
}

/**
 * 中心裁剪: 按固有尺寸等比缩放 Painter 至填满而不拉伸, 然后居中绘制.
 */
private fun DrawScope.drawCenterCropped(painter: Painter) {
    // Without a usable intrinsic size, the painter is drawn stretched to the full bounds instead
    // of cropped.
    val intrinsic = painter.intrinsicSize
    if (intrinsic == Size.Unspecified || intrinsic.width <= 0f || intrinsic.height <= 0f) {
        with(painter) { draw(size = size) }
        return
    }
    val targetW = size.width
    val targetH = size.height
    // The larger ratio fills both sides. Example: a 400×300 image in 100×100 gives 0.25 and 0.333,
    // so factor 0.333 yields 133.3×100 with left −16.7, and the overflow is cut by the caller's
    // clip.
    val scaleX = targetW / intrinsic.width
    val scaleY = targetH / intrinsic.height
    val factor = maxOf(scaleX, scaleY)
    val newW = intrinsic.width * factor
    val newH = intrinsic.height * factor
    val left = (targetW - newW) / 2f
    val top = (targetH - newH) / 2f
    // The finally block undoes the translation, so later draws in this scope are not offset, even
    // if draw throws.
    drawContext.transform.translate(left, top)
    try {
        with(painter) {
            draw(size = Size(newW, newH))
        }
    } finally {
        drawContext.transform.translate(-left, -top)
    }
}

private fun DrawScope.drawFrame(
    strokeWidthPx: Float,
    cornerRadiusPx: Float,
    colors: CameraThumbnailColors,
) {
    if (strokeWidthPx <= 0f) return
    // A stroke is centered on its path, so the rect is inset by half the width to keep it inside
    // the bounds. Width 2 gives a rect from 1 to size − 1.
    val halfBase = strokeWidthPx / 2f
    val rect = androidx.compose.ui.geometry.Rect(
        left = halfBase,
        top = halfBase,
        right = size.width - halfBase,
        bottom = size.height - halfBase,
    )
    // The radius is reduced by the same inset so the stroke's outer edge follows the clip's
    // corners. Radius 8 with width 2 gives 7, floored at 0.
    val rx = (cornerRadiusPx - halfBase).coerceAtLeast(0f)
    drawRoundRect(
        color = colors.strokeColor,
        topLeft = rect.topLeft,
        size = rect.size,
        cornerRadius = CornerRadius(rx),
        style = Stroke(width = strokeWidthPx),
    )
}
