/*
 * Fills the uniforms of an AGSL runtime shader that draws a cone-shaped light trailing behind a
 * spot that moves along a horizontal track. setUniforms clamps the caller's parameters and writes
 * them under names that must match the declarations in source, so the two have to change together.
 * In the shader, each pixel is measured from the spot. getBloom runs twice with separate cone
 * slopes and alphas, the two layers are combined, and everything at or ahead of the spot is
 * cleared; RTL mirrors which side that is. The output is clamped so alpha is never below any color
 * channel.
 */
package io.github.dortalor.coui.kmp.effect

import androidx.compose.ui.graphics.Color
import io.github.dortalor.coui.kmp.shader.RuntimeShader
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/**
 * 锥形流光的 AGSL 着色器与 uniform 计算。
 *
 * 光效在 RuntimeShader 中完成，两层锥形光以 plus-lighter 方式混合。
 */
object ConicLightShader {

    /** 覆盖层舞台的水平 padding（每侧）与逻辑高度。 */
    const val HORIZONTAL_PADDING = 300f
    /**
     * Used as the shader's resolution height, and the shader centers coordinates on half the
     * resolution, so the spot sits at y = 225.
     */
    const val LIGHT_HEIGHT = 450f

    // 固定参数
    private const val DENSITY = 3f
    private const val ALPHA = 1f
    private const val ANTI = 2f
    private const val THRESHOLD = 0.2f
    private const val THRESHOLD_EPSILON = 0.01f
    private const val BEZIER_THRESHOLD = 0.2f
    private const val RADIAL_FALLOFF = 1f
    private const val AXIAL_FALLOFF = 2f
    private const val LIGHT_BLEND_MODE = 1f // plus-lighter
    /**
     * The shader uses this as its feather length: edges fade over twice this, axial decay is
     * measured in it, and the height uniform is a multiple of it.
     */
    private const val SPOT_RADIUS = 500f

    // 进度不超过阈值时，高度随进度线性增长并限制在 0..1。
    fun heightScale(process: Float): Float {
        // Above 0.2 the height is full; below that, for example, process 0.1 gives 0.1 / 0.21 ≈
        // 0.48.
        if (process > BEZIER_THRESHOLD) return 1f
        return (process / (THRESHOLD + THRESHOLD_EPSILON)).coerceIn(0f, 1f)
    }

    fun setUniforms(
        shader: RuntimeShader,
        width: Float,
        process: Float,
        trackLength: Float,
        height: Float,
        heightFalloff: Float,
        alpha1: Float,
        alpha2: Float,
        w0: Float,
        coneK: Float,
        secondConeK: Float,
        isRtl: Boolean,
        color: Color,
    ) {
        // Channels are passed in 0..255 form and clamped to that range.
        val rr = (color.red * 255f).coerceIn(0f, 255f)
        val gg = (color.green * 255f).coerceIn(0f, 255f)
        val bb = (color.blue * 255f).coerceIn(0f, 255f)

        // Pairs the canvas width with the fixed LIGHT_HEIGHT; since the shader centers on half of
        // these, the track midpoint lies at width / 2.
        shader.setFloatUniform("u_resolution", width, LIGHT_HEIGHT)
        // Start and end get the same color, so the shader's mix by height factor yields that one
        // color at every distance.
        shader.setFloatUniform("u_startColor", rr, gg, bb)
        shader.setFloatUniform("u_endColor", rr, gg, bb)
        // The shader places the spot (process − 0.5) × trackLength from the center, so with
        // trackLength 1000, process 0 puts it 500 left and process 1 puts it 500 right. The glow
        // reaches height × 500 px behind the spot, and heightFalloff is the exponent of its
        // attenuation curve.
        shader.setFloatUniform(
            "u_progressHeightParams",
            process,
            trackLength.coerceAtLeast(1f),
            height.coerceIn(0f, 2f),
            heightFalloff.coerceIn(0f, 5f),
        )
        // The shader applies the second slot, alpha, as an overall multiplier on both layers'
        // alpha.
        shader.setFloatUniform("u_basicParams", DENSITY, ALPHA, ANTI, THRESHOLD)
        // alpha1 and alpha2 weight the two layers; w0 sets the cone half-width at the spot as w0 ×
        // 500 px, which is at most 50 px after clamping.
        shader.setFloatUniform(
            "u_alphaParams",
            alpha1.coerceIn(0f, 1f),
            alpha2.coerceIn(0f, 1f),
            w0.coerceIn(0f, 0.1f),
            SPOT_RADIUS,
        )
        // The cone half-width grows by coneK px per px behind the spot, so coneK 0.5 gives 50 px
        // plus the w0 part at 100 px behind. With axial falloff 2, intensity 500 px behind is e^-2
        // ≈ 0.14 of its peak, and radial falloff 1 gives exp(−r²) across the cone.
        shader.setFloatUniform(
            "u_coneParams",
            coneK.coerceIn(0f, 1f),
            secondConeK.coerceIn(0f, 1f),
            AXIAL_FALLOFF,
            RADIAL_FALLOFF,
        )
        // isRtl goes in the second slot; at 1 the shader negates the x offset, so the trail
        // extends to the right of the spot instead of the left.
        shader.setFloatUniform(
            "u_miscParams",
            LIGHT_BLEND_MODE,
            if (isRtl) 1f else 0f,
            0f,
            0f,
        )
    }

    // AGSL 着色器源码
    val source = """
uniform float2 u_resolution;
uniform float3 u_startColor;
uniform float3 u_endColor;
// [process, rectWidth, height, heightFalloff]
uniform float4 u_progressHeightParams;
// [density, alpha, anti, threshold]
uniform float4 u_basicParams;
// [alpha1, alpha2, w0, spotRadius]
uniform float4 u_alphaParams;
// [coneK, secondConeK, axialFalloff, radialFalloff]
uniform float4 u_coneParams;
// [lightBlendMode, isRtl, reserved, reserved]
uniform float4 u_miscParams;

const float TO_POINT = 0.003921;

float3 blendPlusLighter(float3 base, float3 blend) {
    return min(float3(1.0), base + blend);
}

float4 getBloom(float2 q, float coneK, float alpha1) {
    float u_height = u_progressHeightParams.z;
    float u_heightFalloff = u_progressHeightParams.w;
    float u_alpha = u_basicParams.y;
    float w0 = u_alphaParams.z;
    float u_spotRadius = u_alphaParams.w;
    float radialFalloff = u_coneParams.w;
    float axialFalloff = u_coneParams.z;

    float xp = max(-q.x, 0.0);
    float feather = u_spotRadius;
    float w0_px = w0 * feather;

    // Cone width.
    float wCone = coneK * xp + w0_px;
    float w = mix(w0_px, wCone, step(0.0, xp));

    // Edge mask.
    float abs_y = abs(q.y);
    float d = abs_y - w;
    float edgeMask = 1.0 - smoothstep(0.0, feather * 2.0, d);

    // Radial falloff.
    float rNorm = abs_y / (w + 1e-4);
    float radial = exp(-radialFalloff * rNorm * rNorm);

    // Axial falloff, normalized by the spot radius.
    float xpNorm = xp / feather;
    float axial = exp(-axialFalloff * xpNorm);

    // Height falloff.
    float maxHeight = feather * u_height;
    float heightFactor = clamp(xp / (maxHeight + 1e-4), 0.0, 1.0);
    float heightAttenuation = 1.0 - pow(max(heightFactor, 1e-6), u_heightFalloff);
    float cond = step(maxHeight, xp);
    float overDistance = (xp - maxHeight) / feather * cond;
    heightAttenuation *= exp(-overDistance * 3.0);

    // Intensity.
    float intensity = edgeMask * radial * heightAttenuation * axial;
    intensity *= smoothstep(0.0, 0.03 * feather, xp);

    float3 glowColor = mix(u_startColor, u_endColor, heightFactor) * TO_POINT;
    return float4(glowColor * intensity, intensity * alpha1 * u_alpha);
}

float max3(float3 v) {
    return max(max(v.r, v.g), v.b);
}

// For additive blending: keeps the light energy while guaranteeing rgb <= alpha.
float4 premulForAdditiveBlend(float4 c) {
    c.rgb = clamp(c.rgb, 0.0, 1.0);
    c.a = clamp(max(c.a, max3(c.rgb)), 0.0, 1.0);
    return c;
}

half4 main(float2 fragCoord) {
    float u_process = u_progressHeightParams.x;
    float u_rectWidth = u_progressHeightParams.y;
    float u_alpha1 = u_alphaParams.x;
    float u_alpha2 = u_alphaParams.y;
    float coneK = u_coneParams.x;
    float second_coneK = u_coneParams.y;
    float is_RTL = u_miscParams.y;

    // Pixel position relative to the light source.
    float2 pixelPos = fragCoord - u_resolution * 0.5;
    float spotX = (u_process - 0.5) * u_rectWidth;
    float2 q = pixelPos - float2(spotX, 0.0);

    // RTL mirrors the cone.
    q.x *= 1.0 - 2.0 * is_RTL;

    float4 blend_color = float4(0.0);
    float4 base = getBloom(q, coneK, u_alpha1);
    float4 blend = getBloom(q, second_coneK, u_alpha2);
    blend_color.rgb = blendPlusLighter(base.rgb, blend.rgb);
    blend_color.a = base.a * (1.0 - blend.a) + blend.a;

    float percent = abs(blend.a - base.a) / max(blend_color.a, 1e-6);
    float mix_bg = step(blend.a, base.a) * percent;
    float mix_fg = step(base.a, blend.a) * percent;
    blend_color.rgb = mix(blend_color.rgb, base.rgb, mix_bg);
    blend_color.rgb = mix(blend_color.rgb, blend.rgb, mix_fg);

    float4 final_color = mix(blend_color, float4(0.0), step(0.0, q.x));
    return half4(premulForAdditiveBlend(final_color));
}
""".trimIndent()
}
