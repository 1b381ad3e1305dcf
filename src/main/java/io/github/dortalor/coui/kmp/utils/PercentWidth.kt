/*
 * Appends one PercentWidthElement carrying the grid, type, margin, mode and hierarchy settings;
 * the gridNumber default of -1 equals PercentWidthDefaults.AUTO_GRID_NUMBER.
 */
package io.github.dortalor.coui.kmp.utils

import androidx.compose.ui.Modifier

fun Modifier.percentWidth(
    gridNumber: Int = -1,
    type: PercentWidthType = PercentWidthType.Default,
    marginType: GridMarginType = GridMarginType.Large,
    mode: PercentWidthMode = PercentWidthMode.Padding,
    parentChildHierarchy: Boolean = false,
    enabled: Boolean = true,
): Modifier = if (enabled) {
    this.then(
        PercentWidthElement(
            gridNumber = gridNumber,
            type = type,
            marginType = marginType,
            mode = mode,
            parentChildHierarchy = parentChildHierarchy,
        ),
    )
} else {
    // When disabled the receiver is returned unchanged, adding no element.
    this
}
