package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

/**
 * Default dimensions for the tab-with-search layout.
 */
object TabWithSearchLayoutDefaults {
    /** [SearchBarDefaults] inside margin with its width set to 0.dp. */
    val SearchBarInsideMargin: DpSize = SearchBarDefaults.insideMargin.copy(width = 0.dp)

    val ExpandedHorizontalPadding: Dp = 16.dp

    val ListSpecialPadding: Dp = 24.dp

    /**
     * Start padding is zero at medium and expanded widths. End padding grows 7, 15, then 31 dp
     * from compact to expanded.
     */
    val SearchBarPaddingStartCompact: Dp = 16.dp
    val SearchBarPaddingEndCompact: Dp = 7.dp

    val SearchBarPaddingStartMedium: Dp = 0.dp
    val SearchBarPaddingEndMedium: Dp = 15.dp

    val SearchBarPaddingStartExpanded: Dp = 0.dp
    val SearchBarPaddingEndExpanded: Dp = 31.dp
}
