/*
 * Default accessory size and icon tint for the floating navigation bar; iconTint reads the theme,
 * so it must be called from composition.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme

object FloatingAccessoryNavigationBarDefaults {
    val AccessorySize: Dp = 56.dp

    @Composable
    fun iconTint(): Color = COUITheme.colorScheme.labelPrimary
}
