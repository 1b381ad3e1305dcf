/*
 * Builds the inputs for an AGSL runtime shader that draws a rounded rectangle, with an optional
 * inner shadow and an optional gradient edge line on top. Each Kotlin helper returns one uniform
 * array: commonArray for geometry, shadowArray for the fade block and edgeArray for the line
 * block. The shadow and edge helpers convert spec values through a unit of max(1, density) × 0.34
 * pixels, into pixels or into perimeter fractions. In the shader, main computes the signed
 * distance to the shape. It then blends shadow and edge in premultiplied form when u_shadow and
 * u_edge exceed 0.5, and scales the result by the antialiased coverage.
 */
package io.github.dortalor.coui.kmp.effect

import kotlin.math.max

/**
 * Singleton holding the AGSL source of the shadow + edge rect shader as a single string.
 *
 * Layout of `u_commonArray` (12 floats):
 *   [0..1]  resolution
 *   [2..3]  offset
 *   [4..5]  size
 *   [6..9]  corner radii per quadrant
 *   [10]    corner weight
 *   [11]    alphaBlend
 *
 * Shadow block (16 floats):
 *   [0..2]  fadeColor (rgb)
 *   [3..5]  fadeAlpha (x, y, z) where .x is the alpha at the faded edge, .y is the
 *           alpha of the inner area, .z is the strength of the inner edge fade
 *   [6]     fadeIn (fade width, px)
 *   [7..8]  fadeOffset (px)
 *   [9..10] fadeScale (w, h)
 *   [11]    fadeInPara1 (exponent for the alpha falloff)
 *   [12]    fadeInPara2 (blend coefficient between linear step and the pow version)
 *   [13]    fadeOut (inner edge fade width, px)
 *   [14]    fadeOutPara1
 *   [15]    fadeOutPara2
 *
 * Edge block (16 floats):
 *   [0..2]  rectLineColor (rgb)
 *   [3..4]  rectLineNear (inner distances from the border)
 *   [5..6]  rectLineFar
 *   [7..8]  rectLineAlpha (near, far)
 *   [9..12] rectLineFade (near start, near end, far start, far end) as perimeter ratios
 *   [13]    angle position as a fraction of the perimeter
 *   [14]    rectLinePara1 (easing exponent)
 *   [15]    rectLinePara2 (easing blend)
 */
object ShadowEdgeShader {

    /**
     * In main, y is flipped and the position is centred, so pos.y is positive in the upper half,
     * and the corner radius is picked per quadrant from indices 6 to 9. smoothSDF_D uses a capsule
     * distance below weight 2, blended with an n = 2 round rect between 1.005 and 2. From weight 2
     * up it uses an Lp-norm corner with exponent weight, taking a cheaper path within 1e-3 of 4.
     * Its aaFactor keeps the antialias width near EPS on straight sides and up to 1 near corners.
     * Pixels with coverage under 0.001 return transparent early.
     */
    val source: String = """
uniform float u_commonArray[12];
uniform float u_shadow;
uniform float u_shadowArray[16];
uniform float u_edge;
uniform float u_edgeArray[16];

const float EPS = 1e-6;
const float EFFECT_PARAM_THRESHOLD = 0.001;

struct CommonDataRect {
    vec2 halfResolution;
    vec2 pos;
    vec2 halfSize;
    float coner;
    float weight;
    float preCalcMinC;
};

float getQuadrantValue(vec2 pos, vec4 values) {
    vec2 s = step(vec2(0.0), pos);
    float valueTop = mix(values.x, values.y, s.x);
    float valueBot = mix(values.w, values.z, s.x);
    return mix(valueTop, valueBot, s.y);
}

float noise(vec2 p) {
    return fract(sin(dot(p.yx, vec2(79.1214, 78.233))) * 43760.5453);
}

float softLight(float A, float B) {
    float l = B - (1. - 2. * A) * B * (1. - B);
    float h = B + (2. * A - 1.) * (sqrt(B) - B);
    return mix(l, h, step(.5, A));
}

const float DEFAULT_TRANSITION_PIXELS = 4.0;
const float kAbs = 1.0;
const float kMax = 26.6;
const float junctionXBand = 70.0;
const float junctionYBand = 60.0;

float smoothAbs(float x, float k) {
    return sqrt(x * x + k * k);
}

float smoothMaxSqrt(float a, float b, float k) {
    float d = a - b;
    return 0.5 * (a + b + sqrt(d * d + k * k));
}

float sdCapsule(vec2 pLocal, vec2 halfSize, inout float zoneCap, inout float transitionPixels) {
    bool isVertical = halfSize.x < halfSize.y;
    vec2 hs = isVertical ? halfSize.yx : halfSize;
    vec2 pl = isVertical ? pLocal.yx : pLocal;

    vec2 q = vec2(smoothAbs(pl.x, kAbs), smoothAbs(pl.y, kAbs));
    float r = hs.y;
    float a = max(hs.x - r, 0.0);

    zoneCap = abs(pl.x) - a;

    float scale = r * 0.0125;
    float kMaxEff = kMax * scale;
    float xBandEff = junctionXBand * scale;
    float yBandEff = junctionYBand * scale;

    transitionPixels = max(DEFAULT_TRANSITION_PIXELS, xBandEff);

    float s = q.x - a;
    float xHard = max(s, 0.0);
    float xSoft = (kMaxEff > 0.0) ? smoothMaxSqrt(s, 0.0, kMaxEff) : xHard;
    float wx = 1.0 - smoothstep(0.0, max(xBandEff, 1e-3), abs(s));
    float wy = smoothstep(r - max(yBandEff, 1e-3), r, q.y);
    float w = clamp(wx * wy, 0.0, 1.0);
    float x = mix(xHard, xSoft, w);
    return length(vec2(x, q.y)) - r;
}

float powFast(float x, float n) {
    x = max(x, 1e-8);
    return exp2(log2(x) * n);
}

float lpNorm(vec2 v, float n) {
    v = abs(v);
    float m = max(v.x, v.y);
    if (m < 1e-8) return 0.0;
    vec2 u = v / m;
    float s = powFast(u.x, n) + powFast(u.y, n);
    return m * exp2(log2(max(s, EPS)) / n);
}

float lpNorm4(vec2 v) {
    v = abs(v);
    vec2 v2 = v * v;
    vec2 v4 = v2 * v2;
    return sqrt(sqrt(max(v4.x + v4.y, 0.0)));
}

float sdRoundRect(vec2 p, vec2 halfSize, float r, float n, inout vec2 q) {
    q = abs(p) - halfSize + vec2(r);
    float nClamped = max(n, 2.0);
    float dCorner = (abs(nClamped - 4.0) < 1e-3) ? lpNorm4(max(q, 0.0)) : lpNorm(max(q, 0.0), nClamped);
    if (q.x > 0.0 && q.y > 0.0) return dCorner - r;
    else return max(q.x, q.y) - r;
}

float smoothSDF_D(vec2 p, vec2 b, float corner, float weight, inout float aaFactor) {
    float rectSdf = 0.0;
    float d_corner_zone = 0.0;
    vec2 q_rect = vec2(0.0, 0.0);
    float transitionPixels = DEFAULT_TRANSITION_PIXELS;

    if (weight < 2.0) {
        float zoneCap = 0.0;
        if (weight > 1.005) {
            float t = smoothstep(2.0, 1.0, weight);
            float d_G2 = sdRoundRect(p, b, corner, 2.0, q_rect);
            float zone_G2 = min(q_rect.x, q_rect.y);
            float d_Capsule = sdCapsule(p, b, zoneCap, transitionPixels);
            rectSdf = mix(d_G2, d_Capsule, t);
            d_corner_zone = mix(zone_G2, zoneCap, t);
        } else {
            rectSdf = sdCapsule(p, b, zoneCap, transitionPixels);
            d_corner_zone = zoneCap;
        }
    } else {
        rectSdf = sdRoundRect(p, b, corner, weight, q_rect);
        d_corner_zone = min(q_rect.x, q_rect.y);
    }
    aaFactor = smoothstep(-transitionPixels - 2.0, -transitionPixels * 0.2, d_corner_zone);
    return rectSdf;
}

vec4 blendShadowColor(CommonDataRect rectData, vec4 color, float d, vec2 fragCoord) {
    vec3 uFadeColor = vec3(u_shadowArray[0], u_shadowArray[1], u_shadowArray[2]);
    vec3 uFadeAlpha = vec3(u_shadowArray[3], u_shadowArray[4], u_shadowArray[5]);
    float uFadeIn = u_shadowArray[6];
    vec2 uFadeOffset = vec2(u_shadowArray[7], u_shadowArray[8]);
    vec2 uFadeScale = vec2(u_shadowArray[9], u_shadowArray[10]);
    float uFadeInPara1 = u_shadowArray[11];
    float uFadeInPara2 = u_shadowArray[12];
    float uFadeOut = u_shadowArray[13];
    float uFadeOutPara1 = u_shadowArray[14];
    float uFadeOutPara2 = u_shadowArray[15];

    vec2 fadeConer = vec2(0.0);
    fadeConer.y = min(rectData.preCalcMinC, max(uFadeOut * 1.2, rectData.coner));
    float fadeAlpha = 0.0;

    if (any(greaterThan(uFadeAlpha.xy, vec2(EFFECT_PARAM_THRESHOLD)))) {
        vec2 pos_new = rectData.pos - uFadeOffset;
        fadeConer.x = getQuadrantValue(pos_new, vec4(u_commonArray[6], u_commonArray[7], u_commonArray[8], u_commonArray[9]));
        float fadeLine = uFadeIn * -1.0;
        float fadeSdf = fadeLine;
        vec2 halfSizeFade = rectData.halfSize * uFadeScale;
        fadeConer.x = min(min(halfSizeFade.x, halfSizeFade.y), max(uFadeIn * 1.2, fadeConer.x));
        if (rectData.weight < 2.0 || any(greaterThan(abs(pos_new), halfSizeFade - vec2(fadeConer.x)))) {
            float aaFactor = 1.0;
            fadeSdf = smoothSDF_D(pos_new, halfSizeFade, fadeConer.x, rectData.weight, aaFactor);
            float alpha = smoothstep(fadeLine, 0.0, fadeSdf);
            if (uFadeInPara2 > EFFECT_PARAM_THRESHOLD) {
                alpha = pow(alpha, uFadeInPara1) * uFadeInPara2 + (1.0 - uFadeInPara2) * alpha;
            }
            alpha = alpha * (uFadeAlpha.x - uFadeAlpha.y) + uFadeAlpha.y;
            fadeAlpha = alpha;
        } else {
            fadeAlpha = uFadeAlpha.y;
        }
    }

    if (uFadeAlpha.z > EFFECT_PARAM_THRESHOLD) {
        float fadeLine = uFadeOut * -1.0;
        float fadeSdf = fadeLine;
        if (rectData.weight < 2.0 || any(greaterThan(abs(rectData.pos), rectData.halfSize - vec2(fadeConer.y)))) {
            if (abs(fadeConer.y - rectData.coner) < EFFECT_PARAM_THRESHOLD) {
                fadeSdf = d;
            } else {
                float aaFactor = 1.0;
                fadeSdf = smoothSDF_D(rectData.pos, rectData.halfSize, fadeConer.y, rectData.weight, aaFactor);
            }
            float alpha = smoothstep(fadeLine, 0.0, fadeSdf);
            if (uFadeOutPara2 > EFFECT_PARAM_THRESHOLD) {
                alpha = pow(alpha, uFadeOutPara1) * uFadeOutPara2 + (1.0 - uFadeOutPara2) * alpha;
            }
            alpha *= uFadeAlpha.z;
            fadeAlpha = mix(fadeAlpha, 1.0, alpha);
        }
    }

    vec2 uv_pos = fragCoord.xy * 0.013;
    float n = clamp((noise(uv_pos) - .5) * 0.01 + .5, 0., 1.);
    fadeAlpha = clamp(softLight(n, fadeAlpha), 0.0, 1.0);

    vec4 fadeColor = vec4(uFadeColor, fadeAlpha);
    fadeColor.rgb *= fadeColor.a;

    vec4 reColor = vec4(0.0);
    reColor.rgb = color.rgb * (1.0 - fadeColor.a) + fadeColor.rgb;
    reColor.a = color.a * (1.0 - fadeColor.a) + fadeColor.a;
    return reColor;
}

float getDis(vec2 pos, vec2 halfsize) {
    vec2 rect = abs(pos - halfsize);
    return rect.x + rect.y;
}

vec4 blendEdge(CommonDataRect rectData, vec4 color, float d) {
    vec3 uRectLineColor = vec3(u_edgeArray[0], u_edgeArray[1], u_edgeArray[2]);
    vec2 rectLineNear = vec2(u_edgeArray[3], u_edgeArray[4]);
    vec2 rectLineFar = vec2(u_edgeArray[5], u_edgeArray[6]);
    vec2 uRectLineAlpha = vec2(u_edgeArray[7], u_edgeArray[8]);
    vec4 rectLineFade = vec4(u_edgeArray[9], u_edgeArray[10], u_edgeArray[11], u_edgeArray[12]);
    float uAngle = u_edgeArray[13];
    float uRectLinePara1 = u_edgeArray[14];
    float uRectLinePara2 = u_edgeArray[15];

    if (d < -max(rectLineNear.y, rectLineFar.y)) {
        return color;
    }

    float distanceAll = (rectData.halfSize.x + rectData.halfSize.y) * 2.0;
    vec2 halfSize = rectData.halfSize;

    float ratio = mod(uAngle + rectData.halfSize.x / distanceAll * 0.5 + 0.5, 1.0);
    vec2 dir_pos = normalize(rectData.pos);
    vec2 dirAbs_pos = abs(dir_pos);
    vec2 pos_n = min(vec2(dirAbs_pos.xy * halfSize.yx / max(vec2(EFFECT_PARAM_THRESHOLD), dirAbs_pos.yx)), halfSize) * sign(dir_pos);
    vec2 halfSize_symobol = vec2(-halfSize.y, halfSize.x);
    float flag = mix(-1.0, 1.0, step(ratio, 0.5)) * dot(halfSize_symobol, pos_n);
    float dis_point = distanceAll * min(ratio, 1.0 - ratio) * 2.0;
    float dis_pos = getDis(pos_n, halfSize);
    float distance_near = mix(dis_point + dis_pos, abs(dis_point - dis_pos), step(0., flag));
    distance_near = min(2. * distanceAll - distance_near, distance_near);
    float lineNearAlpha = uRectLineAlpha.x * smoothstep(rectLineFade.y * distanceAll, rectLineFade.x * distanceAll, distance_near);
    float lineFarAlpha = uRectLineAlpha.y * smoothstep(rectLineFade.w * distanceAll, rectLineFade.z * distanceAll, distanceAll - distance_near);

    float lineNearSdf = smoothstep(-rectLineNear.y, -rectLineNear.x, d);
    float lineFarSdf = smoothstep(-rectLineFar.y, -rectLineFar.x, d);

    if (uRectLinePara2 > EFFECT_PARAM_THRESHOLD) {
        lineNearSdf = pow(lineNearSdf, uRectLinePara1) * uRectLinePara2 + (1.0 - uRectLinePara2) * lineNearSdf;
        lineFarSdf = pow(lineFarSdf, uRectLinePara1) * uRectLinePara2 + (1.0 - uRectLinePara2) * lineFarSdf;
    }

    lineNearAlpha *= lineNearSdf;
    lineFarAlpha *= lineFarSdf;

    float lineAlpha = clamp(lineNearAlpha + lineFarAlpha, 0., 1.);

    vec4 rectLineColor = vec4(uRectLineColor, lineAlpha);
    rectLineColor.rgb *= rectLineColor.a;

    vec4 reColor = vec4(0.0);
    reColor.rgb = color.rgb * (1.0 - rectLineColor.a) + rectLineColor.rgb;
    reColor.a = color.a * (1.0 - rectLineColor.a) + rectLineColor.a;
    return reColor;
}

vec4 main(vec2 fragCoord) {
    CommonDataRect rectData;
    rectData.halfResolution = vec2(u_commonArray[0], u_commonArray[1]) * 0.5;
    rectData.pos = vec2(fragCoord.x, u_commonArray[1] - fragCoord.y) - vec2(u_commonArray[2], u_commonArray[3]) - rectData.halfResolution;
    rectData.halfSize = vec2(u_commonArray[4], u_commonArray[5]) * 0.5;

    vec2 s = step(vec2(0.0), rectData.pos);
    float rTop = mix(u_commonArray[6], u_commonArray[7], s.x);
    float rBot = mix(u_commonArray[9], u_commonArray[8], s.x);
    rectData.coner = mix(rTop, rBot, s.y);

    rectData.weight = u_commonArray[10];
    rectData.preCalcMinC = min(rectData.halfSize.x, rectData.halfSize.y);

    float aaFactor = 1.0;
    float d = smoothSDF_D(rectData.pos, rectData.halfSize, rectData.coner, rectData.weight, aaFactor);

    float aa = mix(EPS, 1.0, aaFactor);
    float shape = 1.0 - smoothstep(-aa, aa, d);
    if (shape < EFFECT_PARAM_THRESHOLD) {
        return vec4(0.0);
    }

    vec4 color = vec4(0.0);
    if (u_shadow > 0.5) {
        color = blendShadowColor(rectData, color, d, fragCoord);
    }
    if (u_edge > 0.5) {
        color = blendEdge(rectData, color, d);
    }
    return color * shape;
}
""".trim()

    /**
     * Resolution and size are both width × height with a zero offset, so the shape spans the whole
     * canvas, and all four quadrant radii equal cornerRadius. Index 10 is the shader weight: below
     * 2 it selects the capsule path, and from 2 up it is the corner exponent.
     */
    fun commonArray(
        width: Float,
        height: Float,
        cornerRadius: Float,
        weight: Float,
    ): FloatArray = floatArrayOf(
        width, height,
        0f, 0f,
        width, height,
        cornerRadius, cornerRadius, cornerRadius, cornerRadius,
        weight,
        1f,
    )

    /**
     * bottomCornerRadius fills indices 6 and 7, and topCornerRadius fills 8 and 9. Because main
     * flips y against the top-left fragment origin, indices 8 and 9 are read where the centred y
     * is non-negative, the upper half of the canvas, so each radius lands on its named edge.
     */
    fun commonArray(
        width: Float,
        height: Float,
        topCornerRadius: Float,
        bottomCornerRadius: Float,
        weight: Float,
    ): FloatArray = floatArrayOf(
        width, height,
        0f, 0f,
        width, height,
        bottomCornerRadius, bottomCornerRadius, topCornerRadius, topCornerRadius,
        weight,
        1f,
    )

    /**
     * Packs the 16-float edge block. Band widths and alphas come from the spec scaled by the
     * caller's lineWidth and lineAlpha. The fade windows are rescaled from the spec's reference
     * rectLineSize to the actual size, then stored as start/end pairs.
     */
    fun edgeArray(
        spec: GradientStrokeSpec,
        width: Float,
        height: Float,
        lineWidth: Float,
        lineAlpha: Float,
        lineAngle: Float,
        density: Float,
    ): FloatArray {
        // Density below 1 counts as 1. For example, density 3 gives 1.02 px per unit, so a 1020 px
        // width becomes 1000 units; flooring width and height at 1 keeps the unit counts above
        // zero.
        val unit = max(1f, density) * 0.34f
        val widthUnits = max(1f, width) / unit
        val heightUnits = max(1f, height) / unit
        // Reference size the spec fades were laid out for, floored at 1 so its perimeter stays
        // positive.
        val lineSizeX = max(spec.rectLineSize[0], 1f)
        val lineSizeY = max(spec.rectLineSize[1], 1f)
        // Scale the near/far line layout relative to the requested line width.
        val baseLineWidth = max(max(spec.rectLineNear[0] + spec.rectLineNear[1], spec.rectLineFar[0] + spec.rectLineFar[1]), 0.0001f)
        // Ratio of requested thickness to spec thickness, where spec thickness is the larger of
        // near start plus length and far start plus length. A NaN, zero or negative lineWidth
        // gives rate 1, and the 0.0001 floor keeps the division finite.
        val lineWidthRate = (if (!lineWidth.isNaN() && lineWidth > 0f) lineWidth else baseLineWidth) / baseLineWidth
        val out = FloatArray(16)
        out[0] = spec.rectLineColor[0]
        out[1] = spec.rectLineColor[1]
        out[2] = spec.rectLineColor[2]
        // Each start and length is scaled and floored at 2 px. With rate 2, a near pair (1, 2)
        // becomes (2, 4), and after the sums below the shader sees a near band from 2 to 6.
        out[3] = max(spec.rectLineNear[0] * lineWidthRate, 2f)
        out[4] = max(spec.rectLineNear[1] * lineWidthRate, 2f)
        out[5] = max(spec.rectLineFar[0] * lineWidthRate, 2f)
        out[6] = max(spec.rectLineFar[1] * lineWidthRate, 2f)
        out[7] = spec.rectLineAlpha[0] * lineAlpha
        out[8] = spec.rectLineAlpha[1] * lineAlpha
        // Near fade goes to indices 9 and 10 and far fade to 11 and 12, each converted from
        // reference-perimeter fractions to actual-perimeter fractions.
        rectLineFadeForSize(spec.rectLineFade[0], spec.rectLineFade[1], lineSizeX, lineSizeY, widthUnits, heightUnits, out, 9, 10)
        rectLineFadeForSize(spec.rectLineFade[2], spec.rectLineFade[3], lineSizeX, lineSizeY, widthUnits, heightUnits, out, 11, 12)
        // Turns each (start, length) pair into (start, end). blendEdge uses indices 4 and 6 as the
        // deep end of its smoothstep over d, and 10 and 12 as the fade end. Without these sums,
        // bands would end at their length instead of at start plus length.
        out[4] += out[3]
        out[6] += out[5]
        out[10] += out[9]
        out[12] += out[11]
        // Passed through unchanged; the shader adds an offset based on halfSize.x and wraps the
        // result with mod 1.
        out[13] = lineAngle
        out[14] = spec.rectLinePara1
        out[15] = spec.rectLinePara2
        return out
    }

    /**
     * Packs the 16-float shadow block. fadeAlphaInScale scales the edge and inner alphas (indices
     * 3 and 4), and fadeAlphaOutScale scales only the inner-edge strength (index 5). Fade widths
     * and offsets are multiplied by unit to give pixels, and the widths are also scaled by
     * fadeWidthScale.
     */
    fun shadowArray(
        spec: InnerShadowSpec,
        width: Float,
        height: Float,
        fadeWidthScale: Float,
        fadeAlphaInScale: Float,
        fadeAlphaOutScale: Float,
        density: Float,
    ): FloatArray {
        val unit = max(1f, density) * 0.34f
        val widthUnits = max(1f, width) / unit
        val heightUnits = max(1f, height) / unit
        // The shader multiplies the half size by this factor, and the factor's excess over 1
        // shrinks as the size in units grows. For example, fadeSize 10, fadeScale 2 and 100 width
        // units give 1 + 10 × 1 / 100 = 1.1, while fadeScale 1 always gives 1.
        return floatArrayOf(
            spec.fadeColor[0], spec.fadeColor[1], spec.fadeColor[2],
            spec.fadeAlpha[0] * fadeAlphaInScale,
            spec.fadeAlpha[1] * fadeAlphaInScale,
            spec.fadeAlpha[2] * fadeAlphaOutScale,
            spec.fadeIn * fadeWidthScale * unit,
            spec.fadeOffset[0] * unit,
            spec.fadeOffset[1] * unit,
            1f + spec.fadeSize[0] * (spec.fadeScale[0] - 1f) / widthUnits,
            1f + spec.fadeSize[1] * (spec.fadeScale[1] - 1f) / heightUnits,
            spec.fadeInPara1,
            spec.fadeInPara2,
            spec.fadeOut * fadeWidthScale * unit,
            spec.fadeOutPara1,
            spec.fadeOutPara2,
        )
    }

    /**
     * Maps a fade window, given as fractions of the reference perimeter (sizeWidth, sizeHeight),
     * onto the actual perimeter (unitWidth, unitHeight). It writes the new start fraction to
     * startIndex and the length fraction to lengthIndex. Reference and actual lengths are added
     * together, so both are taken in the same unit.
     */
    private fun rectLineFadeForSize(
        fadeStart: Float,
        fadeLength: Float,
        sizeWidth: Float,
        sizeHeight: Float,
        unitWidth: Float,
        unitHeight: Float,
        out: FloatArray,
        startIndex: Int,
        lengthIndex: Int,
    ) {
        val perimeter = (sizeHeight + sizeWidth) * 2f
        val unitPerimeter = (unitHeight + unitWidth) * 2f
        val fadeEnd = fadeStart + fadeLength
        val fadeEndLength = fadeEnd * perimeter
        // This branch handles a window that ends past the reference width: the fade keeps its
        // reference length, and its overshoot past that width is added to the actual width. For a
        // reference 100 × 50 (perimeter 300) and an actual 200 × 100 (600), start 0.3 and length
        // 0.1 give an end of 120. That yields fadeLen 30, start (200 + 20 − 30) / 600 ≈ 0.317 and
        // length 0.05.
        if (fadeEndLength > sizeWidth) {
            val fadeLen = fadeLength * perimeter
            out[startIndex] = (unitWidth + (fadeEndLength - sizeWidth) - fadeLen) / unitPerimeter
            out[lengthIndex] = fadeLen / unitPerimeter
            return
        }
        // A window ending at or before the perimeter origin passes through unscaled, which also
        // keeps the branch below from dividing by a zero fadeEnd.
        if (fadeEnd <= 0f) {
            out[startIndex] = fadeStart
            out[lengthIndex] = fadeLength
            return
        }
        // The window ends within the reference width, so its gap to that width is kept; fadeLen
        // here is the new end fraction, and start and length are scaled by it in proportion. With
        // the sizes above, start 0.1 and length 0.1 give an end of 60, fadeLen (200 − 40) / 600 ≈
        // 0.267, start ≈ 0.133 and length ≈ 0.133.
        val fadeLen = (unitWidth - (sizeWidth - fadeEndLength)) / unitPerimeter
        out[startIndex] = fadeStart * fadeLen / fadeEnd
        out[lengthIndex] = fadeLen * fadeLength / fadeEnd
    }
}
