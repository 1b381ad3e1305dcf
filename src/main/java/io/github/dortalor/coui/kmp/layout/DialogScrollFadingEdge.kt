/*
 * Fades the top and bottom edges of a scrollable dialog body according to how far it can still
 * scroll each way. A graphics layer switches to offscreen compositing only when the content can
 * scroll. The draw step then masks the already drawn content with DstIn gradients, whose bands
 * grow with scroll distance up to the fade length.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp

/**
 * 为对话框滚动内容添加上下边缘淡出。
 */
@Suppress("DEPRECATION", "ModifierFactoryReturnType")
fun Modifier.dialogFadingEdges(scrollState: ScrollState, fadeLength: Dp): Modifier =
    this
        .graphicsLayer {
            // Offscreen compositing makes DstIn mask only this layer's pixels and not what lies
            // behind the dialog; when maxValue is 0 no mask is drawn, so Auto skips the extra
            // buffer.
            compositingStrategy =
                if (scrollState.maxValue > 0) {
                    CompositingStrategy.Offscreen
                } else {
                    CompositingStrategy.Auto
                }
        }
        .drawWithContent {
            // Content must be drawn first, because DstIn keeps the existing pixels scaled by the
            // alpha of the gradient drawn over them.
            drawContent()

            val maxScroll = scrollState.maxValue
            // Capping the fade at half the height stops the top and bottom bands from overlapping
            // on short content.
            val edgePx = fadeLength.toPx().coerceAtMost(size.height / 2f)
            if (edgePx <= 0f || maxScroll <= 0) return@drawWithContent

            // The top band scales with the scroll offset: with edgePx 96 and a scroll of 48,
            // topAlpha is 0.5, giving a 48px band that runs from transparent to opaque; at a
            // scroll of 0 no top fade is drawn.
            val topAlpha = (scrollState.value / edgePx).coerceIn(0f, 1f)
            if (topAlpha > 0f) {
                drawRect(
                    brush = Brush.verticalGradient(
                        colors = listOf(Color.Transparent, Color.Black),
                        startY = 0f,
                        endY = edgePx * topAlpha
                    ),
                    topLeft = Offset.Zero,
                    size = Size(size.width, edgePx * topAlpha),
                    blendMode = BlendMode.DstIn
                )
            }

            // The bottom band uses the scroll distance still left, so it shrinks to nothing once
            // the content is scrolled to the end.
            val bottomAlpha = ((maxScroll - scrollState.value) / edgePx).coerceIn(0f, 1f)
            if (bottomAlpha > 0f) {
                drawRect(
                    brush = Brush.verticalGradient(
                        colors = listOf(Color.Black, Color.Transparent),
                        startY = size.height - edgePx * bottomAlpha,
                        endY = size.height
                    ),
                    topLeft = Offset(0f, size.height - edgePx * bottomAlpha),
                    size = Size(size.width, edgePx * bottomAlpha),
                    blendMode = BlendMode.DstIn
                )
            }
        }
