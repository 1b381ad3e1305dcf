/*
 * Holds the size, icon size, blur radius and hidden scale for the camera effect button, plus a
 * composable factory for its color holder. The factory remembers a CameraEffectButtonColors keyed
 * on all five color arguments, so a new holder is built only when any of them changes.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object CameraEffectButtonDefaults {
    val Size: Dp = 32.dp
    val IconSize: Dp = 24.dp
    val BlurRadius: Dp = 80.dp
    val HiddenScale: Float = 0.8f

    /**
     * The two blur defaults are given as float RGBA components, while the container and icon
     * defaults use packed hex values.
     */
    @Composable
    fun cameraEffectButtonColors(
        containerColor: Color = Color(0x7F000000),
        blurMixColor: Color = Color(0.15f, 0.15f, 0.15f, 0.6f),
        blurBlendColor: Color = Color(0.65f, 0.65f, 0.65f, 0.4f),
        iconColor: Color = Color.White,
        selectedIconColor: Color = Color(0xFFFB822A),
    ): CameraEffectButtonColors = remember(
        containerColor,
        blurMixColor,
        blurBlendColor,
        iconColor,
        selectedIconColor,
    ) {
        CameraEffectButtonColors(
            containerColor = containerColor,
            blurMixColor = blurMixColor,
            blurBlendColor = blurBlendColor,
            iconColor = iconColor,
            selectedIconColor = selectedIconColor,
        )
    }
}
