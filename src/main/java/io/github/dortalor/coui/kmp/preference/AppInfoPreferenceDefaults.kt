/*
 * Holds dp sizes for the icon, the text margins and the copy popup, and builds the color set for
 * the preference. The default colors are read from the COUITheme color scheme, so the color
 * builder can only be called during composition.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme

object AppInfoPreferenceDefaults {
    val iconSize = 60.dp

    val iconCornerRadius = 16.dp

    val iconTopMargin = 42.dp

    val nameTopMargin = 8.dp

    val versionTopMargin = 4.dp

    val bottomMargin = 8.dp

    val copyPopupMinWidth = 76.dp

    val copyPopupMinHeight = 48.dp

    val copyPopupHorizontalPadding = 24.dp

    val copyPopupMarginBottom = 16.dp

    val copyPopupCornerRadius = 12.dp

    val copyPopupShadowElevation = 8.dp

    @Composable
    fun appInfoPreferenceColors(
        nameColor: Color = COUITheme.colorScheme.labelPrimary,
        versionColor: Color = COUITheme.colorScheme.labelSecondary,
        copyPopupColor: Color = COUITheme.colorScheme.backgroundTop,
        copyPopupContentColor: Color = COUITheme.colorScheme.labelPrimary,
    ) = remember(
        nameColor,
        versionColor,
        copyPopupColor,
        copyPopupContentColor,
    ) {
        AppInfoPreferenceColors(
            nameColor = nameColor,
            versionColor = versionColor,
            copyPopupColor = copyPopupColor,
            copyPopupContentColor = copyPopupContentColor,
        )
    }
}
