/*
 * Describes one swipe action, with optional label and icon, and a color; contentDescription
 * defaults to the label.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class SwipeAction(
    val label: String? = null,
    val icon: ImageVector? = null,
    val color: Color = Color.Unspecified,
    val contentDescription: String? = label,
)
