/*
 * Holds the fixed inner-shadow specs for four camera controls: panel, menu icon, selected menu
 * icon and shutter. Each spec gives a stretch and an ordered list of stroke layers for
 * cameraInnerShadow. Stretch, stroke widths and offsets are in Dp and scale with density.
 * blurRadiusPx is raw pixels and does not scale.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object CameraInnerShadows {
    /**
     * The positive dy on the first layer shifts its stroke down. The top edge of that stroke then
     * sits inside the clip, lighting the top. The second layer's negative dy does the same along
     * the bottom edge.
     */
    val panel = CameraInnerShadowSpec(
        stretchX = 0.3333f.dp,
        stretchY = 0.3333f.dp,
        layers = listOf(
            CameraInnerShadowLayer(
                blendMode = BlendMode.Overlay,
                alpha = 0.3f,
                strokeWidth = 1f.dp,
                blurRadiusPx = 3f,
                color = Color.White,
                dx = 0f.dp,
                dy = 0.6667f.dp
            ),
            CameraInnerShadowLayer(
                blendMode = BlendMode.Plus,
                alpha = 0.05f,
                strokeWidth = 0.6667f.dp,
                blurRadiusPx = 1f,
                color = Color.White,
                dx = 0f.dp,
                dy = (-0.6667f).dp
            )
        )
    )

    /**
     * Three additive Plus layers stack. The last one uses a wide stroke and a 30 px blur, so it
     * spreads a faint glow far into the shape from the bottom.
     */
    val menuIcon = CameraInnerShadowSpec(
        stretchX = 1.3333f.dp,
        stretchY = 1.3333f.dp,
        layers = listOf(
            CameraInnerShadowLayer(
                blendMode = BlendMode.Plus,
                alpha = 0.5f,
                strokeWidth = 1.3333f.dp,
                blurRadiusPx = 3f,
                color = Color.White,
                dx = (-0.3333f).dp,
                dy = 1.3333f.dp
            ),
            CameraInnerShadowLayer(
                blendMode = BlendMode.Plus,
                alpha = 0.25f,
                strokeWidth = 1.6667f.dp,
                blurRadiusPx = 3f,
                color = Color.White,
                dx = 0f.dp,
                dy = (-1f).dp
            ),
            CameraInnerShadowLayer(
                blendMode = BlendMode.Plus,
                alpha = 0.1f,
                strokeWidth = 7.3333f.dp,
                blurRadiusPx = 30f,
                color = Color.White,
                dx = 0f.dp,
                dy = (-4.6667f).dp
            )
        )
    )

    /**
     * With zero stretch the stroke is centered exactly on the edge, so half its width is clipped
     * away. Both layers use the same warm tint.
     */
    val menuIconSelected = CameraInnerShadowSpec(
        stretchX = 0f.dp,
        stretchY = 0f.dp,
        layers = listOf(
            CameraInnerShadowLayer(
                blendMode = BlendMode.Overlay,
                alpha = 0.35f,
                strokeWidth = 7.6667f.dp,
                blurRadiusPx = 20f,
                color = Color(0xFFFFD39E),
                dx = 0f.dp,
                dy = (-1.3333f).dp
            ),
            CameraInnerShadowLayer(
                blendMode = BlendMode.Overlay,
                alpha = 1f,
                strokeWidth = 0.6667f.dp,
                blurRadiusPx = 3f,
                color = Color(0xFFFFD39E),
                dx = 0f.dp,
                dy = 0f.dp
            )
        )
    )

    /**
     * The vertical stretch is twice the horizontal, pushing the stroke further out at top and
     * bottom than at the sides. The negative dy then brings the bottom edge back in.
     */
    val shutter = CameraInnerShadowSpec(
        stretchX = 0.6667f.dp,
        stretchY = 1.3333f.dp,
        layers = listOf(
            CameraInnerShadowLayer(
                blendMode = BlendMode.Overlay,
                alpha = 0.9f,
                strokeWidth = 1.3333f.dp,
                blurRadiusPx = 10f,
                color = Color.White,
                dx = 0f.dp,
                dy = (-1.6667f).dp
            )
        )
    )
}
