/*
 * Supplies the fixed corner, margin, height and fading-edge sizes for a card instruction
 * preference, plus a composable factory for its color set. The five colors default to tokens from
 * COUITheme.colorScheme and are wrapped in remember keyed on all five inputs. As a result, the
 * same CardInstructionPreferenceColors instance comes back across recompositions until any color
 * changes.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme

public object CardInstructionPreferenceDefaults {
    public val CornerRadius: Dp = 16.dp

    public val InsideMargin: PaddingValues = PaddingValues(horizontal = 16.dp, vertical = 24.dp)

    public val IllustrationSpacing: Dp = 24.dp

    public val IllustrationTitleTopMargin: Dp = 24.dp

    public val ContentTopMargin: Dp = 24.dp

    /**
     * The content height caps come in a pair: 102.dp when a title is shown and 64.dp without one.
     * This object holds both values but does not choose between them.
     */
    public val ContentMaxHeightWithTitle: Dp = 102.dp

    public val ContentMaxHeightWithoutTitle: Dp = 64.dp

    public val ContentFadingEdgeLength: Dp = 40.dp

    /**
     * The summary top margin is also paired, 12.dp below a title and 24.dp when there is none.
     */
    public val SummaryTopMarginWithTitle: Dp = 12.dp

    public val SummaryTopMarginWithoutTitle: Dp = 24.dp

    public val IndicatorTopMargin: Dp = 24.dp

    @Composable
    public fun cardInstructionPreferenceColors(
        containerColor: Color = COUITheme.colorScheme.cardBackground,
        titleColor: Color = COUITheme.colorScheme.labelPrimary,
        summaryColor: Color = COUITheme.colorScheme.labelSecondary,
        dotColor: Color = COUITheme.colorScheme.labelTertiary,
        selectedDotColor: Color = COUITheme.colorScheme.labelPrimary,
    ): CardInstructionPreferenceColors = remember(
        containerColor,
        titleColor,
        summaryColor,
        dotColor,
        selectedDotColor,
    ) {
        CardInstructionPreferenceColors(
            containerColor = containerColor,
            titleColor = titleColor,
            summaryColor = summaryColor,
            dotColor = dotColor,
            selectedDotColor = selectedDotColor,
        )
    }
}
