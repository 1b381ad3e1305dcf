/*
 * Draws nothing; a full-width Spacer reserves placeholderHeight of vertical space, defaulting to
 * BottomPreferenceDefaults' value.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

@Composable
fun BottomPreference(
    modifier: Modifier = Modifier,
    placeholderHeight: Dp = BottomPreferenceDefaults.placeholderHeight,
) {
    // The caller's modifier comes first, so fillMaxWidth and height are chained after it.
    Spacer(
        modifier = modifier
            .fillMaxWidth()
            .height(placeholderHeight),
    )
}
