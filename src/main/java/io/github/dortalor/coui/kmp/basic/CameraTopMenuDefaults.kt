package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Default sizes for the camera top menu bar and its options panel.
 */
object CameraTopMenuDefaults {
    val ItemSize = 32.dp
    val IconSize = 20.dp
    val HorizontalMargin = 14.dp
    val MiddleSpacing = 10.dp
    val CornerRadius = 32.dp
    val BlurRadius = 80.dp
    val PanelCornerRadius = 24.dp
    val PanelPaddingStart = 24.dp
    val PanelPaddingEnd = 12.dp
    val PanelPaddingVertical = 12.dp
    val PanelRowHeight = 38.dp
    val TitleWidth = 48.dp
    val PanelBorderWidth = 0.67.dp
    val TextSize = 12.dp
    val OptionPaddingHorizontal = 4.dp

    /**
     * Each color can be overridden on its own; the others keep the defaults below.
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
        // Keyed on every color, so the same colors object is reused across recompositions until
        // one of them changes.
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
