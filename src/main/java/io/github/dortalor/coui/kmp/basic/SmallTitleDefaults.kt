/*
 * Holds SmallTitle's default margins and minimum height; InsideMarginSmall halves only the
 * horizontal inset, from 32 to 16 dp.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.dp

object SmallTitleDefaults {
    val InsideMargin = PaddingValues(
        horizontal = 32.dp,
        vertical = 8.dp
    )

    val InsideMarginSmall = PaddingValues(
        horizontal = 16.dp,
        vertical = 8.dp
    )

    val MinHeight = 16.dp
}
