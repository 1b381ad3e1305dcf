/*
 * Supplies padding and size constants for a breadcrumb bar, plus a composable factory that builds
 * a remembered color set from theme colors, some of them at reduced alpha.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme

object BreadcrumbBarDefaults {

    /**
     * Padding around the whole bar, separate from the horizontal padding of each item.
     */
    val InsideMargin: PaddingValues = PaddingValues(horizontal = 12.dp, vertical = 8.dp)

    val ItemHeight: Dp = 32.dp

    val ItemHorizontalPadding: Dp = 10.dp

    val ItemMaxWidth: Dp = 160.dp

    @Composable
    fun breadcrumbBarColors(
        color: Color = COUITheme.colorScheme.labelPrimary.copy(alpha = 0.55f),
        highlightColor: Color = COUITheme.colorScheme.primary,
        disabledColor: Color = COUITheme.colorScheme.disabledNeutral,
        separatorColor: Color = COUITheme.colorScheme.labelTertiary,
        backgroundColor: Color = COUITheme.colorScheme.labelPrimary.copy(alpha = 0.10f),
        highlightBackgroundColor: Color = COUITheme.colorScheme.primary.copy(alpha = 0.20f),
        disabledBackgroundColor: Color = COUITheme.colorScheme.disabledSecondaryVariant,
    ): BreadcrumbBarColors = remember(
        color, highlightColor, disabledColor, separatorColor,
        backgroundColor, highlightBackgroundColor, disabledBackgroundColor,
    ) {
        // All seven colors are remember keys, so the set is rebuilt only when one changes, and
        // callers using the defaults get the same instance across recompositions.
        BreadcrumbBarColors(
            color = color,
            highlightColor = highlightColor,
            disabledColor = disabledColor,
            separatorColor = separatorColor,
            backgroundColor = backgroundColor,
            highlightBackgroundColor = highlightBackgroundColor,
            disabledBackgroundColor = disabledBackgroundColor,
        )
    }
}
