/*
 * Draws a focus outline along a shape's outline, either inside or outside it, and fades the
 * outline in and out as focus changes. A spring-driven Animatable in 0..1 follows the focused
 * state read from the InteractionSource, and its value is used as the stroke alpha. drawWithCache
 * builds the outline path and stroke once per size, and each draw pass reads the animated value,
 * so the fade needs no recomposition.
 */
package io.github.dortalor.coui.kmp.effect

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.addOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import io.github.dortalor.coui.kmp.theme.COUITheme

private val FocusStrokeSpring = spring<Float>(
    dampingRatio = 1f,
    stiffness = 438.65f
)

/**
 * 按照自定义圆角形状绘制焦点描边装饰。
 *
 * @param interactionSource 监听焦点状态的 [InteractionSource]。
 * @param shape 指定焦点描边边框的形状。
 * @param enabled 是否启用动画与绘制。
 * @param inner 为 true 时在形状内部描边；为 false 时在形状外部描边。
 * @param color 描边颜色，默认使用 [COUITheme.colorScheme.focusOutline] 做统一覆盖。
 * @param strokeWidth 描边线宽。
 */
@Composable
fun Modifier.couiFocusStroke(
    interactionSource: InteractionSource,
    shape: Shape,
    enabled: Boolean = true,
    inner: Boolean = false,
    color: Color = COUITheme.colorScheme.focusOutline, // 默认使用主题配色中的焦点颜色
    strokeWidth: Dp = COUIFocusStrokeDefaults.strokeWidth
): Modifier {
    val isFocused by interactionSource.collectIsFocusedAsState()
    val scale = remember { Animatable(0f) }

    // Restarts whenever enabled or focus changes. Disabling snaps the value to 0 with no
    // animation, so a disabled outline disappears at once instead of fading out.
    LaunchedEffect(enabled, isFocused) {
        if (!enabled) {
            scale.snapTo(0f)
        } else {
            scale.animateTo(
                targetValue = if (isFocused) 1f else 0f,
                animationSpec = FocusStrokeSpring
            )
        }
    }

    return drawWithCache {
        val outerPath = Path()
        outerPath.addOutline(shape.createOutline(size, layoutDirection, this))

        // 描边以路径为中心，裁剪后只保留一侧，故宽度取两倍。
        val stroke = Stroke(width = strokeWidth.toPx() * 2)
        // Intersect keeps the half of the doubled stroke that lies inside the outline, and
        // Difference keeps the half outside, so the visible width equals strokeWidth in both
        // cases.
        val clip = if (inner) ClipOp.Intersect else ClipOp.Difference

        onDrawWithContent {
            drawContent()
            val currentScale = scale.value
            // While the outline is fully hidden, the save, clip and path drawing are skipped
            // entirely.
            if (currentScale <= 0f) return@onDrawWithContent
            val drawScope = this

            drawScope.drawContext.run {
                val savedSize = size
                canvas.save()
                // The restore runs in finally, so the clip cannot carry over into later drawing
                // even if drawPath throws.
                try {
                    transform.clipPath(outerPath, clip)
                    drawScope.drawPath(outerPath, color, alpha = currentScale.coerceIn(0f, 1f), stroke)
                } finally {
                    canvas.restore()
                    this.size = savedSize
                }
            }
        }
    }
}
