/*
 * Adds a theme-aware border that a runtime shader paints behind the content. It picks the light or
 * dark MaterialStrokeParams from COUITheme. It then fills the shader's common, shadow and edge
 * uniforms inside a drawWithCache builder and draws a full-size rect with the shader brush. The
 * shader is remembered without keys, so it is created once and reused. The builder lambda is
 * recreated when the shader, radii, weight or selected params change, and drawWithCache reruns it
 * when the size changes.
 */
package io.github.dortalor.coui.kmp.effect

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.unit.Dp
import io.github.dortalor.coui.kmp.shader.RuntimeShader
import io.github.dortalor.coui.kmp.shader.asBrush
import io.github.dortalor.coui.kmp.shader.isRuntimeShaderSupported
import io.github.dortalor.coui.kmp.theme.COUITheme
import kotlin.math.min

/**
 * Stroke-style material border drawn with the shadow/edge runtime shader.
 * Leaves the modifier unchanged when disabled or when runtime shaders are
 * not supported.
 */
@Composable
fun Modifier.materialStroke(
    light: MaterialStrokeParams,
    dark: MaterialStrokeParams,
    topCornerRadius: Dp,
    bottomCornerRadius: Dp,
    enabled: Boolean = true,
    weight: Float = MaterialStrokePresets.cornerWeight,
): Modifier {
    if (!enabled) return this

    // With no remember keys, support is checked only once; a null result makes the Elvis return
    // hand back the modifier unchanged.
    val shader = remember {
        if (isRuntimeShaderSupported()) RuntimeShader(ShadowEdgeShader.source) else null
    } ?: return this

    val isDark = COUITheme.colorScheme.isDark
    val currentParams = if (isDark) dark else light

    val onBuildDrawCache: CacheDrawScope.() -> DrawResult =
        remember(shader, topCornerRadius, bottomCornerRadius, weight, currentParams) {
            {
                // Radii are clamped to half the shorter side: for a 100×40 px node, a 30 px top
                // radius becomes 20.
                val maxRadius = min(size.width, size.height) / 2f
                shader.setFloatUniform(
                    "u_commonArray",
                    ShadowEdgeShader.commonArray(
                        width = size.width,
                        height = size.height,
                        topCornerRadius = topCornerRadius.toPx().coerceAtMost(maxRadius),
                        bottomCornerRadius = bottomCornerRadius.toPx().coerceAtMost(maxRadius),
                        weight = weight,
                    ),
                )
                // Each uniform is written in the build step before the brush is made, so the
                // shader sees values matching the current size and params.
                shader.setFloatUniform("u_shadow", 1f)
                shader.setFloatUniform(
                    "u_shadowArray",
                    ShadowEdgeShader.shadowArray(
                        spec = currentParams.shadow,
                        width = size.width,
                        height = size.height,
                        fadeWidthScale = currentParams.fadeWidthScale,
                        fadeAlphaInScale = currentParams.fadeAlphaIn,
                        fadeAlphaOutScale = currentParams.fadeAlphaOut,
                        density = density,
                    ),
                )
                shader.setFloatUniform("u_edge", 1f)
                // lineWidth is converted from Dp using this draw scope's density, so the edge
                // thickness follows the screen density.
                shader.setFloatUniform(
                    "u_edgeArray",
                    ShadowEdgeShader.edgeArray(
                        spec = currentParams.edge,
                        width = size.width,
                        height = size.height,
                        lineWidth = currentParams.lineWidth.toPx(),
                        lineAlpha = currentParams.lineAlpha,
                        lineAngle = currentParams.lineAngle,
                        density = density,
                    ),
                )

                val brush = shader.asBrush()
                // The rect covers the whole node bounds and is drawn behind the content, so the
                // border does not cover children.
                onDrawBehind {
                    drawRect(brush = brush)
                }
            }
        }

    return drawWithCache(onBuildDrawCache)
}
