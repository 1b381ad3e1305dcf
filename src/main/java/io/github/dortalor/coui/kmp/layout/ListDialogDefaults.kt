package io.github.dortalor.coui.kmp.layout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * Centralized design values for list dialog panels.
 */
object ListDialogDefaults {
    /** Gap above the list panel. */
    val listPanelMarginTop: Dp = 16.dp

    /** Length of the scroll fade hint rendered inside the list panel. */
    val scrollFadeLength: Dp = 46.dp

    /** Maximum height available to an item summary. */
    val summaryMaxHeight: Dp = 60.dp

    /** Font size used by item summaries in the list panel. */
    val itemSummaryFontSize = 12.sp

    /** Line height used by item summaries, expressed relative to the font size. */
    val itemSummaryLineHeight = 1.35.em

    /**
     * Minimum height for a selectable list item row.
     */
    val choiceItemMinHeight = 48.dp

    /**
     * Horizontal padding at both ends of a selectable row.
     */
    val choiceItemPaddingHorizontal = 24.dp

    /**
     * Applied above and below, so a row at the 48dp minimum leaves 48 - 2 × 10 = 28dp for its
     * content.
     */
    val choiceItemPaddingVertical = 10.dp

    /**
     * Gap after the item text.
     */
    val choiceItemTextMarginEnd = 16.dp

    /**
     * Gap after the leading icon.
     */
    val choiceItemIconMarginEnd = 16.dp

    /**
     * Vertical padding around the leading icon.
     */
    val choiceItemIconPaddingVertical = 20.dp

    /**
     * Gap between an item's text and its summary.
     */
    val choiceItemSummarySpacing = 2.dp

    /**
     * Space below the last item of the choice list.
     */
    val choiceListPaddingBottom = 16.dp

    /**
     * Creates the colors used by a list dialog, defaulting to the current COUI color scheme.
     * Disabled text and summary colors both default to `disabledNeutral`.
     */
    @Composable
    fun listDialogColors(
        textColor: Color = COUITheme.colorScheme.labelPrimary,
        disabledTextColor: Color = COUITheme.colorScheme.disabledNeutral,
        summaryColor: Color = COUITheme.colorScheme.labelSecondary,
        disabledSummaryColor: Color = COUITheme.colorScheme.disabledNeutral,
        dividerColor: Color = COUITheme.colorScheme.divider,
        pressedBackgroundColor: Color = COUITheme.colorScheme.pressBackground,
    ): ListDialogColors =
        remember(
            textColor,
            disabledTextColor,
            summaryColor,
            disabledSummaryColor,
            dividerColor,
            pressedBackgroundColor,
        ) {
            // Keyed on all six colors, so the same ListDialogColors instance is reused across
            // recompositions until any one of them changes.
            ListDialogColors(
                textColor = textColor,
                disabledTextColor = disabledTextColor,
                summaryColor = summaryColor,
                disabledSummaryColor = disabledSummaryColor,
                dividerColor = dividerColor,
                pressedBackgroundColor = pressedBackgroundColor,
            )
        }
}
