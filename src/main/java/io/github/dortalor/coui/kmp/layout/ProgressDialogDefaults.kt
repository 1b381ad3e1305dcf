/*
 * Supplies the progress bar's size and its top and bottom padding for a progress dialog.
 * progressColors reuses the default indicator colors with the theme's divider color as the
 * background, and must run inside composition.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.basic.ProgressIndicatorColors
import io.github.dortalor.coui.kmp.basic.ProgressIndicatorDefaults
import io.github.dortalor.coui.kmp.theme.COUITheme

object ProgressDialogDefaults {
    val ProgressWidth: Dp = 200.dp
    val ProgressHeight: Dp = 4.dp
    val PaddingTop: Dp = 16.dp
    val PaddingBottom: Dp = 16.dp

    @Composable
    fun progressColors(): ProgressIndicatorColors =
        ProgressIndicatorDefaults.progressIndicatorColors(
            backgroundColor = COUITheme.colorScheme.divider,
        )
}
