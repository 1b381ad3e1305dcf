package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Colors of a [CameraMenuButton]: the disc, the selected disc and its optional top-to-bottom
 * gradient (used only when both gradient colors are specified), the icon in its normal and
 * selected state, and the label.
 */
@Immutable
data class CameraMenuButtonColors(
    val containerColor: Color,
    val selectedContainerColor: Color,
    val selectedGradientTopColor: Color,
    val selectedGradientBottomColor: Color,
    val iconColor: Color,
    val selectedIconColor: Color,
    val labelColor: Color,
)
