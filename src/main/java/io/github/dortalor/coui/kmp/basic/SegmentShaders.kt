package io.github.dortalor.coui.kmp.basic

import io.github.dortalor.coui.kmp.shader.RuntimeShader

/**
 * The segment button's shader programs, one per layer because each holds its own uniforms: the
 * track's edge and shadow halves of the split stroke, the indicator's edge, and the press
 * spotlight.
 */
internal class SegmentShaders(
    val trackEdge: RuntimeShader,
    val trackShadow: RuntimeShader,
    val indicatorEdge: RuntimeShader,
    val spotLight: RuntimeShader,
)
