/*
 * Holds the 32 dp default height used by BottomPreference's placeholder Spacer.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object BottomPreferenceDefaults {
    private val PlaceholderHeight = 32.dp

    val placeholderHeight: Dp
        get() = PlaceholderHeight
}
