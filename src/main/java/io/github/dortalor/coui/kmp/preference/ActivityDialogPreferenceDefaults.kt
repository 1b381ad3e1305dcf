/*
 * Shared constants: list padding (start, top, end, bottom), a horizontal divider inset and a
 * transition length in milliseconds.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.dp

object ActivityDialogPreferenceDefaults {
    val ListContentPadding: PaddingValues = PaddingValues(16.dp, 6.dp, 16.dp, 32.dp)
    val DividerHorizontalPadding = 16.dp
    val TransitionDurationMillis = 350
}
