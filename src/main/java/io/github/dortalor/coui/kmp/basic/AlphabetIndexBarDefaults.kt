package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * Defaults for [AlphabetIndexBar].
 */
public object AlphabetIndexBarDefaults {

    /**
     * Key of the collect entry.
     */
    public val CollectKey: String = "*"

    /**
     * Default list of keys shown by the index bar.
     */
    public val Keys: List<String> = ('A'..'Z').map(Char::toString) + "#"

    /**
     * Total width of the index bar.
     */
    public val Width: Dp = 39.dp

    /**
     * Height of each row.
     */
    public val RowHeight: Dp = 16.dp

    /**
     * Vertical padding around the whole bar.
     */
    public val VerticalPadding: Dp = 16.dp

    /**
     * Icon size used by [CollectKey].
     */
    public val CollectIconSize: Dp = 12.dp

    /**
     * Typography size for regular key labels.
     */
    public val KeyTextSize: Dp = 12.dp

    /**
     * Typography size for the dot-style marker.
     */
    public val DotTextSize: Dp = 20.dp

    /**
     * Size of the selection bubble.
     */
    public val BubbleSize: Dp = 48.dp

    /**
     * Gap between the selection bubble and the bar.
     */
    public val BubbleGap: Dp = 8.5.dp

    /**
     * Creates the colors used by an [AlphabetIndexBar].
     */
    @Composable
    public fun alphabetIndexBarColors(
        keyColor: Color = COUITheme.colorScheme.labelSecondary,
        selectedKeyColor: Color = COUITheme.colorScheme.primaryTextOnPopup,
        dotColor: Color = COUITheme.colorScheme.dragHandle,
        bubbleColor: Color = COUITheme.colorScheme.backgroundTop,
        bubbleContentColor: Color = COUITheme.colorScheme.labelPrimary,
    ): AlphabetIndexBarColors = remember(
        keyColor,
        selectedKeyColor,
        dotColor,
        bubbleColor,
        bubbleContentColor,
    ) {
        // This is keyed on all five colors, so a new instance is built only when one of them
        // changes. Recomposing with equal colors reuses the remembered one.
        AlphabetIndexBarColors(
            keyColor = keyColor,
            selectedKeyColor = selectedKeyColor,
            dotColor = dotColor,
            bubbleColor = bubbleColor,
            bubbleContentColor = bubbleContentColor,
        )
    }
}
