/*
 * Builds a frosted material look on top of a Backdrop. couiMaterialBlurRadius turns a COUI radius
 * into a Compose blur radius, and couiMaterialBlur adds noise and blur with that radius before
 * running MATERIAL_BLEND_SHADER. Per pixel, the shader unpremultiplies the color and mixes it
 * toward the style's mix color, or in glow modes toward the pixel moved to the mix color's
 * luminance. It then applies overlay or color dodge with the blend color, clamps, and
 * premultiplies again. The fraction argument fades the radius and both color alphas together.
 */
package io.github.dortalor.coui.kmp.blur

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape

import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlin.ranges.coerceIn

/**
 * Max number of Kawase blur passes.
 */
private const val KAWASE_MAX_PASSES = 4

/**
 * Structural Kawase variance per pass.
 */
private const val KAWASE_PASS_VARIANCE = 0.80f

/** The translucent "material" blend shader (no blur). */
private const val MATERIAL_BLEND_SHADER = """
uniform shader child;
uniform float4 uMixColor;
uniform float4 uBlendColor;
uniform float uColorDodge;
uniform float uLuminosity;

float overlay(float s, float d) {
    return (d < 0.5) ? 2.0 * s * d : 1.0 - 2.0 * (1.0 - s) * (1.0 - d);
}

float3 overlay(float3 s, float3 d) {
    return float3(overlay(s.x, d.x), overlay(s.y, d.y), overlay(s.z, d.z));
}

float colorDodge(float s, float d) {
    return d / max(1.0 - s, 1e-4);
}

float3 colorDodge(float3 s, float3 d) {
    return float3(colorDodge(s.x, d.x), colorDodge(s.y, d.y), colorDodge(s.z, d.z));
}

// libhwui `luminosity(s, d)`: d moved to the luminance of s, clipped around that luminance.
float3 luminosity(float3 s, float3 d) {
    float dLum = dot(d, float3(0.3, 0.59, 0.11));
    float sLum = dot(s, float3(0.3, 0.59, 0.11));
    float3 c = d + (sLum - dLum);
    float minC = min(min(c.x, c.y), c.z);
    float maxC = max(max(c.x, c.y), c.z);
    if (minC < 0.0) {
        return sLum + ((c - sLum) * sLum) / (sLum - minC);
    } else if (maxC > 1.0) {
        return sLum + ((c - sLum) * (1.0 - sLum)) / (maxC - sLum);
    }
    return c;
}

half4 main(float2 coord) {
    half4 src = child.eval(coord);
    float a = float(src.a);
    if (a <= 0.0) {
        return src;
    }
    float3 inColor = float3(src.rgb) / a;
    float3 mixed = uLuminosity > 0.5 ? luminosity(uMixColor.rgb, inColor) : uMixColor.rgb;
    inColor = mix(inColor, mixed, uMixColor.a);
    float3 blendColor = uColorDodge > 0.5
        ? colorDodge(uBlendColor.rgb, inColor)
        : overlay(uBlendColor.rgb, inColor);
    inColor = mix(inColor, blendColor, uBlendColor.a);
    return half4(half3(clamp(inColor, 0.0, 1.0) * a), half(a));
}
"""

/**
 * Converts a COUI blur radius (px) into the equivalent Compose blur radius by modelling the
 * Kawase pass schedule.
 */
fun couiMaterialBlurRadius(radiusPx: Float): Float {
    // A zero or negative radius returns 0, which makes couiMaterialBlur skip the noise and blur
    // steps.
    if (radiusPx <= 0f) return 0f
    val kawaseInput = radiusPx / 2f
    // The pass count is the rounded-up half radius, clamped to 1..4: an input of 1.5 gives 2
    // passes, and 80 gives 4.
    val passes = ceil(kawaseInput).toInt().coerceIn(1, KAWASE_MAX_PASSES)
    val perPass = kawaseInput / passes
    var variance = 1f
    // The variance is 1 plus i squared for each i from 1 to passes-1, so 4 passes give 1+1+4+9 =
    // 15.
    for (i in 1 until passes) variance += i * i
    // Worked example: radiusPx 160 gives perPass 80/4 = 20, then 20 × sqrt(15 × 0.8) ≈ 69.28,
    // divided by 0.45 ≈ 153.96. radiusPx 1 gives 0.5 × sqrt(0.8) / 0.45 ≈ 0.99.
    return perPass * sqrt(variance * KAWASE_PASS_VARIANCE) / 0.45f
}

/**
 * fraction is clamped to 0..1 and scales both the blur radius and the two color alphas. At
 * fraction 0 there is no blur, and both shader mixes have weight 0, so pixels pass through apart
 * from clamping. The converted radius is also capped at BlurDefaults.maxBlurRadius times density.
 */
fun Modifier.couiMaterialBlur(
    backdrop: Backdrop,
    style: MaterialBlurStyle,
    shape: Shape = RectangleShape,
    fraction: Float = 1f,
    enabled: Boolean = true,
    noiseCoefficient: Float = MaterialBlurDefaults.NoiseCoefficient,
): Modifier =
    this.drawBackdrop(
        backdrop = backdrop,
        shape = { shape },
        effects = {
            val f = fraction.coerceIn(0f, 1f)

            // Round the faded radius to whole px.
            val fadedPx = (style.blurRadiusPx * f).roundToInt().toFloat()

            val compensatedPx =
                couiMaterialBlurRadius(fadedPx).coerceIn(0f, BlurDefaults.maxBlurRadius * density)

            if (compensatedPx > 0f) {
                // Noise is added before the blur, and only when the converted radius is above
                // zero.
                noiseDither(noiseCoefficient)
                blur(compensatedPx, compensatedPx)
            }

            runtimeShaderEffect(
                "COUIMaterialBlend",
                MATERIAL_BLEND_SHADER,
                "child",
            ) {
                // The colors are passed as straight, not premultiplied, components, which matches
                // the shader mixing them against the unpremultiplied pixel color.
                val mixColor = style.mixColor
                val blendColor = style.blendColor

                // Apply only the fade `f` to the style's alpha.
                setFloatUniform(
                    "uMixColor",
                    mixColor.red,
                    mixColor.green,
                    mixColor.blue,
                    mixColor.alpha * f,
                )
                // The blend color's alpha is the weight the shader gives the overlay or dodge
                // result, so it fades with f as well.
                setFloatUniform(
                    "uBlendColor",
                    blendColor.red,
                    blendColor.green,
                    blendColor.blue,
                    blendColor.alpha * f,
                )
                // Both dodge modes set this, and every other mode falls back to overlay in the
                // shader.
                val colorDodge =
                    style.blendMode == MaterialBlendMode.ColorDodge ||
                        style.blendMode == MaterialBlendMode.GlowColorDodge
                // Glow modes make the shader replace the mix color with the pixel color moved to
                // the mix color's luminance.
                val glow =
                    style.blendMode == MaterialBlendMode.GlowOverlay ||
                        style.blendMode == MaterialBlendMode.GlowColorDodge
                // The flags go in as 1 or 0 because the shader tests them with > 0.5.
                setFloatUniform("uColorDodge", if (colorDodge) 1f else 0f)
                setFloatUniform("uLuminosity", if (glow) 1f else 0f)
            }
        },
        enabled = enabled,
    )
