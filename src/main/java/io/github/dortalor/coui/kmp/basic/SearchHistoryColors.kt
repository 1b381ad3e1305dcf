package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Colors of the search history panel: its title, the clear icon and its press circle, the history
 * chips, and the expand/collapse toggle button.
 */
@Immutable
data class SearchHistoryColors(
    val titleColor: Color,
    val clearIconColor: Color,
    val clearPressColor: Color,
    val chipColor: Color,
    val chipContentColor: Color,
    val toggleButtonColor: Color,
    val toggleIconColor: Color,
)
