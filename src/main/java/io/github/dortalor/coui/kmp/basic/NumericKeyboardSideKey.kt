/*
 * Holds one numeric keyboard side key's optional icon or text label, plus its styling and input
 * flags.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp

/**
 * contentDescription defaults to text, so an icon-only key has no description unless one is
 * passed.
 */
data class NumericKeyboardSideKey(
    val icon: ImageVector? = null,
    val text: String? = null,
    val contentDescription: String? = text,
    val textColor: Color = Color.Unspecified,
    val textSize: Dp = NumericKeyboardDefaults.sideTextSize,
    val tintIcon: Boolean = false,
    val repeatWhileHeld: Boolean = false,
)
