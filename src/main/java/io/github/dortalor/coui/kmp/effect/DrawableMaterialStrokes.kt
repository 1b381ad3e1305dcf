/*
 * Returns a fixed ShadowEdgePresets stroke for the navigation bar, toolbar and segment button.
 * Each method gives the dark preset when isDark is true and the light preset otherwise.
 */
package io.github.dortalor.coui.kmp.effect

/**
 * Fixed stroke presets for the navigation bar, toolbar, and segmented
 * controls.
 */
object DrawableMaterialStrokes {

    fun navigationBar(isDark: Boolean): StrokeEffectParams =
        if (isDark) {
            ShadowEdgePresets.capsule12Dark
        } else {
            ShadowEdgePresets.capsule12Light
        }

    fun toolbar(isDark: Boolean): StrokeEffectParams =
        if (isDark) {
            ShadowEdgePresets.capsule13Dark
        } else {
            ShadowEdgePresets.capsule13Light
        }

    fun segmentButton(isDark: Boolean): StrokeEffectParams =
        if (isDark) {
            ShadowEdgePresets.capsule11Dark
        } else {
            ShadowEdgePresets.capsule11Light
        }
}
