package io.github.dortalor.coui.kmp.squircle

import android.graphics.Shader

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ShaderBrush

import io.github.dortalor.coui.kmp.shader.RuntimeShader
import io.github.dortalor.coui.kmp.shader.asComposeShader
import io.github.dortalor.coui.kmp.squircle.internal.SoftCapsule
import io.github.dortalor.coui.kmp.squircle.internal.SuperellipseCorner

import kotlin.math.max
import kotlin.math.min

/**
 * A [ShaderBrush] that paints a solid [color] clipped to a squircle with independent per-corner
 * radii, given in pixels as [topStart, topEnd, bottomEnd, bottomStart].
 *
 * Each corner can have its own radius; all share the same [weight].
 */
class SquircleShaderBrush(
    private val color: Color,
    private val cornerRadiiPx: FloatArray,
    private val weight: Float,
) : ShaderBrush() {

    /**
     * Compiled once per brush; createShader only re-uploads uniforms. A negative capsuleMix
     * selects the per-corner superellipse branch; otherwise one soft-capsule distance covers the
     * whole shape. Both branches fade coverage over about one pixel around the edge.
     */
    private val runtimeShader = RuntimeShader(
        """
uniform float2 size;
uniform float4 radii;
uniform float weight;
uniform float capsuleMix;
layout(color) uniform half4 color;

half4 main(float2 coord) {
    if (capsuleMix >= 0.0) {
        float2 halfSize = size * 0.5;
        float2 p = coord - halfSize;
        bool vertical = halfSize.x < halfSize.y;
        float2 hs = vertical ? halfSize.yx : halfSize;
        float2 pl = vertical ? p.yx : p;
        float rc = hs.y;
        float a = max(hs.x - rc, 0.0);
        float2 qc = sqrt(pl * pl + float2(1.0));
        float scale = rc * 0.0125;
        float kMax = max(26.6 * scale, 1e-4);
        float xBand = max(70.0 * scale, 1e-3);
        float yBand = max(60.0 * scale, 1e-3);
        float sc = qc.x - a;
        float xSoft = 0.5 * (sc + sqrt(sc * sc + kMax * kMax));
        float wx = 1.0 - smoothstep(0.0, xBand, abs(sc));
        float wy = smoothstep(rc - yBand, rc, qc.y);
        float xc = mix(max(sc, 0.0), xSoft, clamp(wx * wy, 0.0, 1.0));
        float dCapsule = length(float2(xc, qc.y)) - rc;
        float2 qr = float2(abs(pl.x) - a, abs(pl.y));
        float dRound = length(max(qr, float2(0.0))) + min(max(qr.x, qr.y), 0.0) - rc;
        float dc = mix(dRound, dCapsule, capsuleMix);
        return color * half(smoothstep(0.5, -0.5, dc));
    }
    float dxL = coord.x;
    float dxR = size.x - coord.x;
    float dyT = coord.y;
    float dyB = size.y - coord.y;
    bool left = dxL < dxR;
    bool top = dyT < dyB;
    float dx = left ? dxL : dxR;
    float dy = top ? dyT : dyB;
    // vec4 swizzle: AGSL forbids dynamic indexing. Channel order: x=topStart, y=topEnd, z=bottomEnd, w=bottomStart.
    float r = top ? (left ? radii.x : radii.y) : (left ? radii.w : radii.z);
    if (dx >= r || dy >= r) {
        return color;
    }
    float2 q = float2(r - dx, r - dy);
    float m = max(q.x, q.y);
    float2 u = q / m;
    float2 lu = log2(max(u, float2(1e-8)));
    float s = exp2(lu.x * weight) + exp2(lu.y * weight);
    float ls = log2(s);
    float norm = m * exp2(ls / weight);
    // |grad lpNorm| = |u^(n-1)| * s^((1-n)/n), between 2^(1/n-1/2) and 1.
    float2 grad = exp2(lu * (weight - 1.0)) * exp2(ls * (1.0 - weight) / weight);
    float dist = (norm - r) / max(length(grad), 0.5);
    return color * half(smoothstep(0.5, -0.5, dist));
}
"""
    )
    /**
     * Scratch buffer refilled on every createShader call before it is uploaded.
     */
    private val effectiveRadii = FloatArray(4)

    override fun createShader(size: Size): Shader {
        // Slots 0..3 follow [topStart, topEnd, bottomEnd, bottomStart], matching the shader's
        // radii.x, .y, .z, .w.
        for (i in 0..3) {
            effectiveRadii[i] = effectiveCornerPx(i, size)
        }
        runtimeShader.setColorUniform("color", color)
        runtimeShader.setFloatUniform("size", size.width, size.height)
        runtimeShader.setFloatUniform("radii", effectiveRadii)
        // The shader takes the exponent derived from the resolved weight, not the raw constructor
        // weight.
        runtimeShader.setFloatUniform("weight", SuperellipseCorner.exponent(resolvedWeight(size)))
        // -1 here sends the shader down its per-corner branch.
        runtimeShader.setFloatUniform("capsuleMix", capsuleMix(size))
        return runtimeShader.asComposeShader()
    }

    /**
     * The soft-capsule blend factor drawn for this size, or `-1` when the rounded-rect path applies.
     */
    fun capsuleMix(size: Size): Float {
        val w01 = resolvedWeight(size)
        // Soft-capsule mode needs three things: a resolved weight below 2, all corners fully
        // rounded, and a short side of at least 4 px. For example, 3×100 gives 1.5 < 2 and falls
        // back to the rounded-rect path.
        if (w01 >= 2f) return -1f
        if (!SoftCapsule.isFullyRounded(cornerRadiiPx, size.width, size.height)) return -1f
        if (min(size.width, size.height) * 0.5f < 2f) return -1f
        return SoftCapsule.capsuleMix(w01)
    }

    /**
     * The resolved value depends on whether the radii fully round this size, so one brush may
     * resolve differently at different sizes.
     */
    fun resolvedWeight(size: Size): Float =
        SuperellipseCorner.resolveWeight(weight, SoftCapsule.isFullyRounded(cornerRadiiPx, size.width, size.height))

    /** Height of the top band: the taller of the two top corners. */
    fun topBandHeightPx(size: Size): Float =
        max(cornerHeightPx(0, size), cornerHeightPx(1, size))

    /** Height of the bottom band: the taller of the two bottom corners. */
    fun bottomBandHeightPx(size: Size): Float =
        max(cornerHeightPx(2, size), cornerHeightPx(3, size))

    /** Effective radius of corner [index] at [size], as passed to the shader's `radii` uniform. */
    fun effectiveCornerPx(index: Int, size: Size): Float =
        SuperellipseCorner.effectiveRadius(cornerRadiiPx[index], size.width, size.height)

    /** Horizontal fill reach of corner [index]; in soft-capsule mode, bounded by the junction reach. */
    fun cornerWidthPx(index: Int, size: Size): Float {
        // Outside capsule mode the reach is the effective radius sent to the shader.
        if (capsuleMix(size) < 0f) {
            return effectiveCornerPx(index, size)
        }
        val w = size.width
        val h = size.height
        val lateral = min(w, h) * 0.5f
        // Every corner shares one reach here, and index is not used. Along the long side the reach
        // is capped by the junction reach and half the width; for example, 200×40 gives min(100,
        // junctionReach(20)). Across the short side it is half that side.
        return if (w > h) min(w * 0.5f, SoftCapsule.junctionReach(lateral)) else w * 0.5f
    }

    /** Vertical fill reach of corner [index]; in soft-capsule mode, bounded by the junction reach. */
    fun cornerHeightPx(index: Int, size: Size): Float {
        if (capsuleMix(size) < 0f) {
            return effectiveCornerPx(index, size)
        }
        val w = size.width
        val h = size.height
        val lateral = min(w, h) * 0.5f
        // Mirror of cornerWidthPx with the axes swapped. For 200×40 this returns 20.
        return if (h > w) min(h * 0.5f, SoftCapsule.junctionReach(lateral)) else h * 0.5f
    }
}
