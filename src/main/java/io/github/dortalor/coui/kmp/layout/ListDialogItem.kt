package io.github.dortalor.coui.kmp.layout

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * A data class to define a selectable item within a dialog or popup list.
 *
 * @property text The primary text of the item.
 * @property summary Optional secondary text of the item.
 * @property textColor The color of the main text. Defaults to [Color.Unspecified].
 * @property icon Optional [ImageVector] shown with the item.
 * @property enabled Specifies whether the item is enabled.
 */
data class ListDialogItem(
    val text: String,
    val summary: String? = null,
    val textColor: Color = Color.Unspecified,
    val icon: ImageVector? = null,
    val enabled: Boolean = true
)
