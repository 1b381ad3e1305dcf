/*
 * Paints the smooth bridge between a capsule and an action rect. The shader blends the two shapes'
 * signed distances with a polynomial smooth minimum of width u_k and keeps coverage only outside
 * both shapes; drawNeck fills uniforms and draws one full-area rect per filter, pairing filters
 * with shaders by index.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import io.github.dortalor.coui.kmp.shader.RuntimeShader
import io.github.dortalor.coui.kmp.shader.asBrush

object SearchBarMetaballShader {
    val blendStrengthPx: Float = 25f

    /**
     * Rects arrive as left, top, right, bottom; the corner radius is half the shorter side, so
     * 0,0,100,40 becomes a stadium of radius 20.
     */
    val source: String = """
        uniform float4 u_rect1;
        uniform float4 u_rect2;
        uniform float u_k;
        uniform half4 u_color;

        float sdCapsuleRect(float2 p, float4 r) {
            float2 c = (r.xy + r.zw) * 0.5;
            float2 hs = (r.zw - r.xy) * 0.5;
            float radius = min(hs.x, hs.y);
            float2 q = abs(p - c) - hs + radius;
            return length(max(q, 0.0)) + min(max(q.x, q.y), 0.0) - radius;
        }

        half4 main(float2 p) {
            float d1 = sdCapsuleRect(p, u_rect1);
            float d2 = sdCapsuleRect(p, u_rect2);
            float h = clamp(0.5 + 0.5 * (d1 - d2) / u_k, 0.0, 1.0);
            float blended = mix(d1, d2, h) - u_k * h * (1.0 - h);
            float neck = clamp(0.5 - blended, 0.0, 1.0) * clamp(min(d1, d2) + 0.5, 0.0, 1.0);
            return u_color * half(neck);
        }
    """.trimIndent()

    fun DrawScope.drawNeck(
        shaders: List<RuntimeShader>,
        capsule: Rect,
        action: Rect,
        alpha: Float,
        filters: List<Pair<Color, BlendMode>>?,
        fallback: Color,
    ) {
        if (alpha <= 0f || capsule.isEmpty || action.isEmpty) return
        // No filters: one normal pass in the fallback colour.
        val effective = filters ?: listOf(fallback to BlendMode.SrcOver)

        effective.forEachIndexed { index, (color, blendMode) ->
            val shader = shaders.getOrNull(index) ?: return
            shader.setFloatUniform("u_rect1", capsule.left, capsule.top, capsule.right, capsule.bottom)
            shader.setFloatUniform("u_rect2", action.left, action.top, action.right, action.bottom)
            shader.setFloatUniform("u_k", blendStrengthPx)
            val colorAlpha = color.alpha * alpha
            // Colour is premultiplied; colour alpha 0.8 at alpha 0.5 gives 0.4.
            shader.setFloatUniform("u_color", color.red * colorAlpha, color.green * colorAlpha, color.blue * colorAlpha, colorAlpha)
            drawRect(brush = shader.asBrush(), blendMode = blendMode)
        }
    }
}
