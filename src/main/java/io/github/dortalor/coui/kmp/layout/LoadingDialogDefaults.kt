/*
 * Holds the fixed sizes and theme-derived colors for a loading dialog: card dimensions with a
 * wider cancelable width, a corner radius shared with the general dialog defaults, and spinner
 * geometry.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.basic.ProgressIndicatorDefaults
import io.github.dortalor.coui.kmp.theme.COUITheme

object LoadingDialogDefaults {
    val CardWidth: Dp = 152.dp
    val CancelableCardWidth: Dp = 180.dp
    val CardMinHeight: Dp = 120.dp
    val CornerRadius: Dp = DialogDefaults.cornerRadius

    val SpinnerSize: Dp = 36.dp
    /**
     * Ring diameter plus stroke width gives the spinner size: 33.43 + 2.57 = 36 dp.
     */
    val SpinnerRingDiameter: Dp = 33.43.dp
    val SpinnerStrokeWidth: Dp = 2.57.dp

    @Composable
    fun spinnerColor(): Color = ProgressIndicatorDefaults.rotatingProgressIndicatorColor()

    @Composable
    fun textColor(): Color = COUITheme.colorScheme.labelSecondary
}
