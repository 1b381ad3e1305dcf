/*
 * Builds a blurred, tinted backdrop modifier from a ViewBlurStyle: the platform pixel radius is
 * converted to a Compose blur radius, both layer blend modes are mapped, and drawBackdrop receives
 * a blur step followed by two color blends. The whole effect is disabled when the style would draw
 * nothing. It also interpolates colors at 8-bit sRGB precision, with RGB mixed in gamma-linear
 * space.
 */
package io.github.dortalor.coui.kmp.blur

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.colorspace.ColorSpaces
import androidx.compose.ui.graphics.toArgb
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * couiViewBlurRadius uses these two constants as sigma = radiusPx * factor + offset.
 */
private const val HWUI_RADIUS_TO_SIGMA = 0.57735f
private const val HWUI_SIGMA_OFFSET = 0.5f
/**
 * RGB goes to linear as value^2.2 and back as value^(1/2.2).
 */
private const val SRGB_GAMMA = 2.2f

/**
 * 按样式绘制模糊背景：先模糊，再叠加两层混合颜色。样式无任何效果时不绘制。
 */
public fun Modifier.couiViewBlur(
    backdrop: Backdrop,
    style: ViewBlurStyle,
    shape: Shape,
    enabled: Boolean = true,
): Modifier {
    // The list order puts layer1 before layer2, so blendColors applies them in that order.
    val colors = BlurColors(
        blendColors = listOf(
            BlendColorEntry(style.layer1, style.mode1.toBlurBlendMode()),
            BlendColorEntry(style.layer2, style.mode2.toBlurBlendMode()),
        ),
    )
    // A non-positive radius gives 0, so the blur step below is skipped and only the colors are
    // blended.
    val radius = couiViewBlurRadius(style.blurRadiusPx)
    // A no-effect style turns the backdrop off entirely, so no blur or color pass is drawn.
    return drawBackdrop(
        backdrop = backdrop,
        shape = { shape },
        effects = {
            if (radius > 0f) blur(radius)
            blendColors(colors)
        },
        enabled = enabled && !style.isNoEffect,
    )
}

/**
 * 无模糊且两层颜色均为全透明时，样式不产生任何效果。
 */
public val ViewBlurStyle.isNoEffect: Boolean
    get() = blurRadiusPx == 0f && layer1.toArgb() == 0 && layer2.toArgb() == 0

/**
 * 在 sRGB 下按 8 位通道精度插值两种颜色；RGB 在线性空间中插值，透明度直接线性插值。
 */
internal fun argbEvaluate(fraction: Float, start: Color, end: Color): Color {
    // Snaps to the nearest 8-bit step, for example 0.5 becomes 128/255 ≈ 0.50196.
    fun channel8(value: Float): Float = (value * 255f).roundToInt() / 255f

    fun toLinear(value: Float): Float = channel8(value).pow(SRGB_GAMMA)

    // For example, fraction 0.5 from 0 to 1 gives linear 0.5, then 0.5^(1/2.2) ≈ 0.7297, which
    // quantizes to 186/255.
    fun lerpRgb(from: Float, to: Float): Float = channel8(
        (toLinear(from) + fraction * (toLinear(to) - toLinear(from)))
            .coerceAtLeast(0f)
            .pow(1f / SRGB_GAMMA)
            .coerceIn(0f, 1f),
    )

    val startSrgb = start.convert(ColorSpaces.Srgb)
    val endSrgb = end.convert(ColorSpaces.Srgb)
    // Alpha is mixed without gamma, and the result is clamped so a fraction outside 0..1 cannot
    // leave the valid range.
    val alpha = channel8(
        (channel8(startSrgb.alpha) + (channel8(endSrgb.alpha) - channel8(startSrgb.alpha)) * fraction)
            .coerceIn(0f, 1f),
    )
    return Color(
        lerpRgb(startSrgb.red, endSrgb.red),
        lerpRgb(startSrgb.green, endSrgb.green),
        lerpRgb(startSrgb.blue, endSrgb.blue),
        alpha,
    )
}

/**
 * 将平台 blur 像素半径换算为 sigma，再换算为 Compose 模糊半径。
 */
public fun couiViewBlurRadius(radiusPx: Float): Float {
    // Zero or negative input returns 0, which couiViewBlur treats as no blur.
    if (radiusPx <= 0f) return 0f
    val sigma = radiusPx * HWUI_RADIUS_TO_SIGMA + HWUI_SIGMA_OFFSET
    // For example, radiusPx 10 gives sigma 6.2735, which returns about 13.94.
    return sigma / 0.45f
}

/**
 * Maps each listed Compose mode to the same-named BlurBlendMode, and any other value falls back to
 * SrcOver.
 */
public fun BlendMode.toBlurBlendMode(): BlurBlendMode = when (this) {
    BlendMode.Clear -> BlurBlendMode.Clear
    BlendMode.Src -> BlurBlendMode.Src
    BlendMode.Dst -> BlurBlendMode.Dst
    BlendMode.SrcOver -> BlurBlendMode.SrcOver
    BlendMode.DstOver -> BlurBlendMode.DstOver
    BlendMode.SrcIn -> BlurBlendMode.SrcIn
    BlendMode.DstIn -> BlurBlendMode.DstIn
    BlendMode.SrcOut -> BlurBlendMode.SrcOut
    BlendMode.DstOut -> BlurBlendMode.DstOut
    BlendMode.SrcAtop -> BlurBlendMode.SrcAtop
    BlendMode.DstAtop -> BlurBlendMode.DstAtop
    BlendMode.Xor -> BlurBlendMode.Xor
    BlendMode.Plus -> BlurBlendMode.Plus
    BlendMode.Modulate -> BlurBlendMode.Modulate
    BlendMode.Screen -> BlurBlendMode.Screen
    BlendMode.Overlay -> BlurBlendMode.Overlay
    BlendMode.Darken -> BlurBlendMode.Darken
    BlendMode.Lighten -> BlurBlendMode.Lighten
    BlendMode.ColorDodge -> BlurBlendMode.ColorDodge
    BlendMode.ColorBurn -> BlurBlendMode.ColorBurn
    BlendMode.Hardlight -> BlurBlendMode.HardLight
    BlendMode.Softlight -> BlurBlendMode.SoftLight
    BlendMode.Difference -> BlurBlendMode.Difference
    BlendMode.Exclusion -> BlurBlendMode.Exclusion
    BlendMode.Multiply -> BlurBlendMode.Multiply
    BlendMode.Hue -> BlurBlendMode.Hue
    BlendMode.Saturation -> BlurBlendMode.Saturation
    BlendMode.Color -> BlurBlendMode.Color
    BlendMode.Luminosity -> BlurBlendMode.Luminosity
    else -> BlurBlendMode.SrcOver
}
