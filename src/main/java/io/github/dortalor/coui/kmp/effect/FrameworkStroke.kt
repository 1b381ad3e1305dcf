package io.github.dortalor.coui.kmp.effect

import androidx.compose.ui.graphics.BlendMode
import io.github.dortalor.coui.kmp.shader.RuntimeShader

/** How the edge half of a split stroke is laid over the rest: its light adds to what is below. */
val frameworkEdgeBlendMode: BlendMode = BlendMode.Plus

/**
 * Splits one shadow-and-edge stroke between two [ShadowEdgeShader]s that were given the same
 * uniforms: this one keeps the inner shadow, [edge] keeps the edge line, so that the edge can be
 * drawn with [frameworkEdgeBlendMode].
 */
fun RuntimeShader.splitFrameworkStroke(edge: RuntimeShader) {
    setFloatUniform("u_edge", 0f)
    edge.setFloatUniform("u_shadow", 0f)
}
