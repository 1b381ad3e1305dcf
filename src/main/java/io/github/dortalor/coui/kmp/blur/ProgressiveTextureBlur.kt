package io.github.dortalor.coui.kmp.blur

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer

/**
 * A blur of [backdrop] by [blurRadius] dp, with [colors] over it, that fades out where [gradient]
 * is transparent: the blurred element is masked by the gradient's alpha.
 */
fun Modifier.progressiveTextureBlur(
    backdrop: Backdrop,
    shape: Shape,
    blurRadius: Float,
    gradient: Brush,
    colors: BlurColors,
): Modifier = this
    .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
    .drawWithContent {
        drawContent()
        drawRect(gradient, blendMode = BlendMode.DstIn)
    }
    .drawBackdrop(
        backdrop = backdrop,
        shape = { shape },
        effects = {
            blur(blurRadius * density)
            blendColors(colors)
        },
    )
