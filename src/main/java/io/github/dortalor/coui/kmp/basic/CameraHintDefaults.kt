/*
 * Supplies the fixed sizes, timings and colors for the camera hint, plus a composable factory that
 * builds a CameraHintColors from seven color arguments, each with its own default. The numeric
 * values are plain constants read directly. The factory is the only part tied to composition, so
 * it must be called from a composable.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Defaults for the camera hint. Sizes are Dp; autoHideMillis is in milliseconds.
 */
internal object CameraHintDefaults {
    val textSize = 12f.dp
    val minHeight = 24f.dp
    val cornerRadius = 4f.dp
    val horizontalPadding = 6f.dp
    val verticalPadding = 4f.dp
    val lineSpacingExtra = 4f.dp
    val maxWidth = 322f.dp
    val blurRadius = 80f.dp
    /**
     * showDuration and hideDuration are bare Ints with no unit attached here, unlike
     * autoHideMillis, which is a Long in milliseconds.
     */
    val showDuration = 250
    val hideDuration = 100
    val autoHideMillis = 3_000L
    val textStrokeWidth = 0.333f.dp
    /**
     * ARGB literal: alpha 0x66 is 102 of 255, so this is black at about 40% opacity.
     */
    val textStrokeColor = Color(0x66000000)
    val outlinedTextSize = 12f.dp

    /**
     * Three color stops, kept in this order.
     */
    val guideGradientColors = listOf(
        Color(0xFFECECEC),
        Color(0xFFE987AB),
        Color(0xFF6687F9)
    )

    @Composable
    fun cameraHintColors(
        textColor: Color = Color.White,
        darkContainerColor: Color = Color(0x7F000000),
        lightContainerColor: Color = Color(0x33FFFFFF),
        textShadowColor: Color = Color(0xB3000000),
        blurFillColor: Color = Color(0x33A6A6A6),
        blurMixColor: Color = Color(0.302f, 0.302f, 0.302f, 0.6f),
        blurBlendColor: Color = Color(0.15f, 0.15f, 0.15f, 0.15f)
    ): CameraHintColors {
        // Keyed on all seven arguments, so the same CameraHintColors instance is returned across
        // recompositions until any one argument changes.
        return remember(
            textColor,
            darkContainerColor,
            lightContainerColor,
            textShadowColor,
            blurFillColor,
            blurMixColor,
            blurBlendColor
        ) {
            CameraHintColors(
                textColor = textColor,
                darkContainerColor = darkContainerColor,
                lightContainerColor = lightContainerColor,
                textShadowColor = textShadowColor,
                blurFillColor = blurFillColor,
                blurMixColor = blurMixColor,
                blurBlendColor = blurBlendColor
            )
        }
    }
}
