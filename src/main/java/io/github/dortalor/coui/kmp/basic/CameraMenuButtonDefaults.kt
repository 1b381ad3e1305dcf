/*
 * Supplies the sizes, label spacing, alpha and default colors for a square camera menu button.
 * cameraMenuButtonColors puts seven colors into a CameraMenuButtonColors, and because it uses
 * remember it must run inside composition.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object CameraMenuButtonDefaults {
    val Size = 54.dp
    val CornerRadius = 30.dp
    val IconSize = 24.dp
    val GradientHeight = 54.dp
    val ColorfulBorderWidth = 1.dp
    val LabelTextSize = 10.dp
    val LabelSpacing = 4.dp
    /**
     * This is a fraction on the 0 to 1 alpha scale.
     */
    val DisabledAlpha = 0.3f

    @Composable
    fun cameraMenuButtonColors(
        containerColor: Color = Color(0x1AFFFFFF),
        selectedContainerColor: Color = Color(0xFFFB822A),
        selectedGradientTopColor: Color = Color(0xFFFF6B00),
        selectedGradientBottomColor: Color = Color(0xFFFF932D),
        iconColor: Color = Color.White,
        selectedIconColor: Color = Color.Black,
        labelColor: Color = Color.White,
    ): CameraMenuButtonColors = remember(
        containerColor,
        selectedContainerColor,
        selectedGradientTopColor,
        selectedGradientBottomColor,
        iconColor,
        selectedIconColor,
        labelColor,
    ) {
        // The selected state has a solid container color and a separate top and bottom gradient
        // pair. The remember keys cover all seven colors, so changing any one of them builds a new
        // instance.
        CameraMenuButtonColors(
            containerColor = containerColor,
            selectedContainerColor = selectedContainerColor,
            selectedGradientTopColor = selectedGradientTopColor,
            selectedGradientBottomColor = selectedGradientBottomColor,
            iconColor = iconColor,
            selectedIconColor = selectedIconColor,
            labelColor = labelColor,
        )
    }
}
