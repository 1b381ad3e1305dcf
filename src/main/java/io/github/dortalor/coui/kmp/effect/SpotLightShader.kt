package io.github.dortalor.coui.kmp.effect

import io.github.dortalor.coui.kmp.shader.RuntimeShader

/** The press light: a soft white disc around a point, brightest at its centre. */
object SpotLightShader {
    const val DefaultEndRadius: Float = 200f

    val source: String = """
        uniform float2 uCenter;
        uniform float uRadius;
        uniform float uAlpha;
        uniform float uNoise;
        uniform float uDither;

        float hash(float2 p) {
            return fract(sin(dot(p, float2(12.9898, 78.233))) * 43758.5453);
        }

        half4 main(float2 coord) {
            float t = clamp(1.0 - distance(coord, uCenter) / max(uRadius, 1.0), 0.0, 1.0);
            float a = t * t * uAlpha;
            a += (hash(coord) - 0.5) * uNoise * t;
            a += (hash(coord + 17.0) - 0.5) * uDither / 255.0;
            a = clamp(a, 0.0, 1.0);
            return half4(half3(a), half(a));
        }
    """.trimIndent()

    /**
     * The light's radius for its [visibility] (0..1): it grows from 40% to [endRadius] as it comes
     * on, and keeps its full size while [extinguishing].
     */
    fun radius(visibility: Float, extinguishing: Boolean, endRadius: Float = DefaultEndRadius): Float =
        if (extinguishing) endRadius else endRadius * (0.4f + 0.6f * visibility.coerceIn(0f, 1f))

    /** Sets [shader] to a light at ([x], [y]) of [radius] pixels and peak [alpha]. */
    fun setUniforms(
        shader: RuntimeShader,
        x: Float,
        y: Float,
        radius: Float,
        alpha: Float,
        noise: Float = 0f,
        dither: Float = 1f,
    ) {
        shader.setFloatUniform("uCenter", x, y)
        shader.setFloatUniform("uRadius", radius)
        shader.setFloatUniform("uAlpha", alpha.coerceIn(0f, 1f))
        shader.setFloatUniform("uNoise", noise)
        shader.setFloatUniform("uDither", dither)
    }
}
