/*
 * Supplies fixed dimensions for the camera top menu and its option panel, plus a composable
 * factory for its colors. The factory remembers a CameraTopMenuColors instance keyed on all eight
 * colors, so it is rebuilt only when one of them changes between recompositions.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object CameraTopMenuDefaults {
    val itemSize = 32.dp
    val iconSize = 20.dp
    val horizontalMargin = 14.dp
    val middleSpacing = 10.dp
    val cornerRadius = 32.dp
    val blurRadius = 80.dp
    val panelCornerRadius = 24.dp
    val panelPaddingStart = 24.dp
    val panelPaddingEnd = 12.dp
    val panelPaddingVertical = 12.dp
    val panelRowHeight = 38.dp
    val titleWidth = 48.dp
    val panelBorderWidth = 0.67.dp
    val textSize = 12.dp
    val optionPaddingHorizontal = 4.dp

    /**
     * Every parameter has a default, so callers override only the colors they need to change.
     */
    @Composable
    fun cameraTopMenuColors(
        containerColor: Color = Color(0x7F000000),
        panelContainerColor: Color = Color(0xFF141414),
        panelBorderColor: Color = Color(0x1AFFFFFF),
        blurMixColor: Color = Color(0.15f, 0.15f, 0.15f, 0.6f),
        blurBlendColor: Color = Color(0.65f, 0.65f, 0.65f, 0.4f),
        titleColor: Color = Color(0x88FFFFFF),
        optionColor: Color = Color.White,
        selectedOptionColor: Color = Color(0xFFFB822A),
    ): CameraTopMenuColors {
        // Keying on all eight parameters returns the same instance across recompositions while no
        // color changes, so composables receiving it see an unchanged object.
        return remember(
            containerColor,
            panelContainerColor,
            panelBorderColor,
            blurMixColor,
            blurBlendColor,
            titleColor,
            optionColor,
            selectedOptionColor,
        ) {
            CameraTopMenuColors(
                containerColor = containerColor,
                panelContainerColor = panelContainerColor,
                panelBorderColor = panelBorderColor,
                blurMixColor = blurMixColor,
                blurBlendColor = blurBlendColor,
                titleColor = titleColor,
                optionColor = optionColor,
                selectedOptionColor = selectedOptionColor,
            )
        }
    }
}
