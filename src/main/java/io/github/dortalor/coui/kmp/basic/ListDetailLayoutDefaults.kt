/*
 * Holds sizing constants for a list-detail layout and decides whether the list and detail panes
 * are shown side by side.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.utils.COUILayoutGrid

object ListDetailLayoutDefaults {
    val ListWidthFraction = 0.4f
    val MinListWidth = 280.dp
    val MaxListWidth = 412.dp
    val DividerThickness = 0.33.dp

    /**
     * Split mode is used for every screen tier except Small.
     */
    fun isSplitMode(
        width: Dp,
        height: Dp
    ): Boolean {
        return COUILayoutGrid.screenTier(
            width,
            height
        ) != COUILayoutGrid.ScreenTier.Small
    }
}
