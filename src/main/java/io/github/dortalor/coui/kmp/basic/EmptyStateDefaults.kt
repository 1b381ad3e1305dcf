/*
 * Supplies fixed sizes for an empty-state layout, picks a size category from the available space,
 * and builds remembered colours from theme defaults. An explicit size type passes through
 * unchanged; only Auto is measured.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme

object EmptyStateDefaults {
    val illustrationWidth: Dp = 120.dp
    val illustrationHeight: Dp = 100.dp
    val textWidth: Dp = 280.dp
    val textMaxHeight: Dp = 92.dp
    val subtitleMarginTop: Dp = 2.dp
    val actionMarginTop: Dp = 8.dp
    val actionPadding: PaddingValues = PaddingValues(horizontal = 12.dp, vertical = 4.dp)
    val HeightThresholdSmall: Dp = 200.dp
    val WidthThresholdMedium: Dp = 320.dp
    val HeightThresholdMedium: Dp = 480.dp

    fun resolveSizeType(
        sizeType: EmptyStateSizeType,
        width: Dp,
        height: Dp,
    ): EmptyStateSizeType {
        if (sizeType != EmptyStateSizeType.Auto) return sizeType
        // Height is tested first, so a short area is Small at any width: 400×150 dp gives Small,
        // 360×500 gives Large, and 300×500 gives Medium because the width is below 320.
        return when {
            height < HeightThresholdSmall -> EmptyStateSizeType.Small
            width >= WidthThresholdMedium && height >= HeightThresholdMedium -> EmptyStateSizeType.Large
            else -> EmptyStateSizeType.Medium
        }
    }

    @Composable
    fun emptyStateColors(
        titleColor: Color = COUITheme.colorScheme.labelPrimary,
        subtitleColor: Color = COUITheme.colorScheme.labelSecondary,
        actionColor: Color = COUITheme.colorScheme.primary,
    ): EmptyStateColors {
        // Keyed on all three colours, so the same instance is returned across recompositions until
        // one of them changes.
        return remember(titleColor, subtitleColor, actionColor) {
            EmptyStateColors(
                titleColor = titleColor,
                subtitleColor = subtitleColor,
                actionColor = actionColor,
            )
        }
    }
}
