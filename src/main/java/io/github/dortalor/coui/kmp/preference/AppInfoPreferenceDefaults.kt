package io.github.dortalor.coui.kmp.preference

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme

object AppInfoPreferenceDefaults {
    val IconSize = 60.dp

    val IconCornerRadius = 16.dp

    val IconTopMargin = 42.dp

    val NameTopMargin = 8.dp

    val VersionTopMargin = 4.dp

    val BottomMargin = 8.dp

    val CopyPopupMinWidth = 76.dp

    val CopyPopupMinHeight = 48.dp

    val CopyPopupHorizontalPadding = 24.dp

    val CopyPopupMarginBottom = 16.dp

    val CopyPopupCornerRadius = 12.dp

    val CopyPopupShadowElevation = 8.dp

    /**
     * Keyed on all four colors, so the same instance is kept across recompositions until one
     * changes. The defaults read COUITheme at call time.
     */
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
