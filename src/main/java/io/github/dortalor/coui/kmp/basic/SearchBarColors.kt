package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Colors of the search bar: the field background, the hint/label text and the icons with their
 * disabled variants, the clear icon, and the cancel text with its disabled variant.
 */
@Immutable
data class SearchBarColors(
    val backgroundColor: Color,
    val labelColor: Color,
    val disabledLabelColor: Color,
    val iconColor: Color,
    val disabledIconColor: Color,
    val clearIconColor: Color,
    val cancelTextColor: Color,
    val disabledCancelTextColor: Color,
)
