/*
 * Draws an optional overlay that fills the parent box of a top app bar. When `enabled` is false it
 * draws nothing. When RuntimeShader is unsupported it paints a plain `baseColor` background, inset
 * from the bottom by the extra height. Otherwise `glowOverlayModifier` builds a scroll-driven fade
 * that layers a progressive backdrop blur over a vertical colour mask. At zero scroll the overlay
 * and its content are not composed at all.
 */
package io.github.dortalor.coui.kmp.blur

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import io.github.dortalor.coui.kmp.shader.isRuntimeShaderSupported

// 不做任何颜色混合的模糊配色
private val NoBlend = BlurColors()

/**
 * 顶部栏渐变 Overlay。
 * [scrollOffsetPx] 由调用方写入，用于计算 overlay 的透明度（0→1）。
 */
@Composable
fun BoxScope.TopAppBarGlow(
    backdrop: Backdrop,
    scrollOffsetPx: Float,
    isDark: Boolean,
    baseColor: Color,
    modifier: Modifier = Modifier,
    blurRadiusPx: Float = TopAppBarGlowDefaults.blurRadiusPx,
    shape: Shape = RectangleShape,
    enabled: Boolean = false,
    content: @Composable () -> Unit = {
        // 默认为空内容，需要时由调用方通过 content 注入。
    },
) {
    // enabled=false：不渲染任何内容
    if (!enabled) return
    // 不支持 RuntimeShader 时使用纯色背景兜底
    val overlayModifier = if (!isRuntimeShaderSupported()) {
        Modifier
            .padding(bottom = TopAppBarGlowDefaults.extraHeight)
            .background(baseColor, shape = shape)
    } else {
        // A null result means the scroll alpha is still zero, so the function returns before
        // emitting the Box and any caller content.
        glowOverlayModifier(
            backdrop = backdrop,
            scrollOffsetPx = scrollOffsetPx,
            isDark = isDark,
            baseColor = baseColor,
            blurRadiusPx = blurRadiusPx,
            shape = shape,
        ) ?: return
    }

    Box(
        modifier = modifier.matchParentSize().then(overlayModifier),
        contentAlignment = Alignment.TopStart,
    ) {
        content()
    }
}

@Composable
private fun glowOverlayModifier(
    backdrop: Backdrop,
    scrollOffsetPx: Float,
    isDark: Boolean,
    baseColor: Color,
    blurRadiusPx: Float,
    shape: Shape,
): Modifier? {
    val density = LocalDensity.current
    // Alpha ramps linearly with scroll, as the offset divided by the threshold converted to
    // pixels, clamped to 0..1. For example, half the threshold gives 0.5, and anything at or
    // beyond it gives 1.
    val rawAlpha = (scrollOffsetPx / density.run { TopAppBarGlowDefaults.alphaScrollThreshold.toPx() })
        .coerceIn(0f, 1f)
    if (rawAlpha <= 0f) return null

    // 遮罩渲染：顶部渐隐（深色模式 40%→0%，浅色不透明→70%→透明）
    val maskBrush = remember(baseColor, isDark) {
        // The brush is remembered per base colour and theme, so scroll changes reuse it and it is
        // rebuilt only when either input changes.
        if (isDark) {
            Brush.verticalGradient(
                colorStops = arrayOf(
                    0f to baseColor.copy(alpha = 0.40f),
                    1f to baseColor.copy(alpha = 0f),
                ),
            )
        } else {
            Brush.verticalGradient(
                colorStops = arrayOf(
                    0f to baseColor.copy(alpha = 1f),
                    0.6f to baseColor.copy(alpha = 0.7f),
                    1f to baseColor.copy(alpha = 0f),
                ),
            )
        }
    }

    // The graphics layer fades blur and mask together. The blur radius is divided by density and
    // floored at zero, so 30px at density 3 becomes 10. drawBehind places the mask rect beneath
    // the blurred content.
    return Modifier
        .graphicsLayer { alpha = rawAlpha }
        .then(
            Modifier.progressiveTextureBlur(
                backdrop = backdrop,
                shape = shape,
                blurRadius = (blurRadiusPx / density.density).coerceAtLeast(0f),
                gradient = TopAppBarGlowDefaults.gradient,
                colors = NoBlend,
            ),
        )
        .drawBehind { drawRect(maskBrush) }
}
