/*
 * Groups the settings that shape a slider track into one data class, so two sets compare field by
 * field.
 */
package io.github.dortalor.coui.kmp.basic

import io.github.dortalor.coui.kmp.shader.RuntimeShader

internal data class SliderTrackEffects(
    val motion: SliderMotionState,
    val glass: Boolean,
    val spotLightShader: RuntimeShader?,
    val isDark: Boolean,
    val containerHeight: Int
)
