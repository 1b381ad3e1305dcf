/*
 * Draws one line of text that scrolls with basicMarquee and fades both edges once its laid-out
 * width exceeds the container width. Remembered state holds both widths: onSizeChanged writes the
 * container width and onTextLayout writes the text width. The next recomposition compares them to
 * decide whether the fade and start padding apply. The private fade modifier renders offscreen and
 * then masks the edges with two gradients.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.MarqueeSpacing
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.LocalTextStyles

/**
 * Single-line text that scrolls with [androidx.compose.foundation.basicMarquee] when it is wider
 * than its container. While scrolling, both borders are faded with left/right gradients (DstIn).
 */
@Composable
public fun MarqueeText(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    color: Color = Color.Unspecified,
    style: TextStyle = LocalTextStyles.current.bodyXL,
    velocity: Dp = MarqueeTextDefaults.Velocity,
    initialDelayMillis: Int = MarqueeTextDefaults.InitialDelayMillis,
    spacing: Dp = MarqueeTextDefaults.Spacing,
    startOffset: Dp = MarqueeTextDefaults.StartOffset,
    fadingEdgeLength: Dp = MarqueeTextDefaults.FadingEdgeLength,
) {
    // When disabled, plain Text receives the caller's modifier without width tracking or any
    // marquee modifiers.
    if (!enabled) {
        Text(
            text = text,
            modifier = modifier,
            color = color,
            style = style,
        )
        return
    }

    var containerWidth by remember { mutableIntStateOf(0) }
    var textWidth by remember { mutableIntStateOf(0) }
    // Both widths start at 0, so the first composition never scrolls, and a zero container is
    // excluded. The text must also be strictly wider: container 200 and text 350 gives true, while
    // text 200 gives false.
    val needsMarquee = containerWidth in 1 until textWidth
    // The padding sits inside the marquee, so it adds startOffset to every repetition; subtracting
    // it keeps the visible gap near spacing. With the defaults, 80.dp - 10.dp = 70.dp, and an
    // offset larger than spacing clamps to 0.dp.
    val marqueeSpacing = (spacing - startOffset).coerceAtLeast(0.dp)

    Text(
        text = text,
        modifier = modifier
            .onSizeChanged { containerWidth = it.width }
            .then(
                if (needsMarquee) {
                    // Because it sits outside basicMarquee, the fade masks the clipped, scrolling
                    // viewport rather than the full text.
                    Modifier.marqueeFadingEdges(fadingEdgeLength)
                } else {
                    Modifier
                },
            )
            .basicMarquee(
                iterations = Int.MAX_VALUE,
                repeatDelayMillis = 0,
                initialDelayMillis = initialDelayMillis,
                spacing = MarqueeSpacing(marqueeSpacing),
                velocity = velocity,
            )
            .then(
                if (needsMarquee) {
                    // Placed after basicMarquee, this padding lies inside the scrolled content, so
                    // the text starts startOffset in.
                    Modifier.padding(start = startOffset)
                } else {
                    Modifier
                },
            ),
        color = color,
        softWrap = false,
        maxLines = 1,
        onTextLayout = { result -> textWidth = result.size.width },
        style = style,
    )
}

/**
 * Offscreen compositing makes DstIn affect only this layer's pixels and not whatever is drawn
 * beneath.
 */
private fun Modifier.marqueeFadingEdges(length: Dp): Modifier = this
    .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
    .drawWithCache {
        // Capping at half the width keeps the two fades from overlapping; 52px in an 80px-wide
        // view becomes 40px.
        val fadeLength = length.toPx().coerceAtMost(size.width / 2f)
        val fadeSize = Size(fadeLength, size.height)
        val horizontalFade = Brush.horizontalGradient(
            0f to Color.Transparent,
            1f to Color.Black,
            startX = 0f,
            endX = fadeLength,
        )
        val rightHorizontalFade = Brush.horizontalGradient(
            0f to Color.Black,
            1f to Color.Transparent,
            startX = size.width - fadeLength,
            endX = size.width,
        )
        val topLeft = Offset(size.width - fadeLength, 0f)

        onDrawWithContent {
            drawContent()
            if (fadeLength <= 0f) return@onDrawWithContent
            drawRect(
                brush = horizontalFade,
                size = fadeSize,
                blendMode = BlendMode.DstIn,
            )
            drawRect(
                brush = rightHorizontalFade,
                topLeft = topLeft,
                size = fadeSize,
                blendMode = BlendMode.DstIn,
            )
        }
    }
