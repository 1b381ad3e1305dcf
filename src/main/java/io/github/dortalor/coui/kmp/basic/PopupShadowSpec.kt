/*
 * Models a popup shadow as a spot shadow cast by a point light plus an ambient shadow that depends
 * on elevation. Blur radii, alphas and the vertical offset are all derived from the light
 * parameters, and Light and Dark are ready-made presets.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal data class PopupShadowSpec(
    val elevation: Dp,
    val lightY: Dp,
    val lightZ: Dp,
    val lightRadius: Dp,
    val colorAlpha: Float,
) {
    // Penumbra size from projecting the light source over the elevated surface.
    val spotRadius: Dp
        get() = lightRadius * (elevation / (lightZ - elevation)) / PENUMBRA_PER_BLUR_RADIUS

    val spotAlpha: Float
        get() = colorAlpha * SPOT_SHADOW_ALPHA

    val ambientRadius: Dp
        get() = elevation / 2f

    // Ambient shadow fades as elevation grows.
    val ambientAlpha: Float
        get() = colorAlpha * AMBIENT_SHADOW_ALPHA / (elevation.value / 128f + 1f)

    // Vertical shift of the spot shadow for a surface centered at centerY.
    fun spotOffsetY(centerY: Dp): Dp {
        // Requiring positive elevation with the light above it keeps the divisor positive; for
        // Light with centerY 100dp the shift is 180 × 300/9820 ≈ 5.5dp.
        return if (elevation > 0.dp && lightZ > elevation) {
            elevation * ((centerY - lightY) / (lightZ - elevation))
        } else {
            0f.dp
        }
    }

    companion object {
        /**
         * With these values spotRadius is 2000 × 180/9820 / 1.5 ≈ 24.4dp.
         */
        val Light = PopupShadowSpec(
            elevation = 180f.dp,
            lightY = (-200f).dp,
            lightZ = 10000f.dp,
            lightRadius = 2000f.dp,
            colorAlpha = 48f / 255f,
        )

        val Dark = PopupShadowSpec(
            elevation = 36f.dp,
            lightY = (-1500f).dp,
            lightZ = 10000f.dp,
            lightRadius = 12000f.dp,
            colorAlpha = 150f / 255f,
        )

        private const val AMBIENT_SHADOW_ALPHA = 0.039f
        private const val SPOT_SHADOW_ALPHA = 0.19f
        private const val PENUMBRA_PER_BLUR_RADIUS = 1.5f
    }
}
