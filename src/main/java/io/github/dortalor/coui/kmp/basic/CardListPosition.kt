package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Position a card list item occupies among its siblings. [Head] and [Full] get extra top padding,
 * [Tail] and [Full] extra bottom padding.
 */
enum class CardListPosition {
    None, Head, Middle, Tail, Full;

    /**
     * Full gets both paddings, 2.dp above and 2.dp below. None and Middle get neither.
     */
    internal val extraPaddingTop: Dp get() = if (this == Head || this == Full) HeadOrTailPadding else 0.dp
    internal val extraPaddingBottom: Dp get() = if (this == Tail || this == Full) HeadOrTailPadding else 0.dp

    companion object {
        val HeadOrTailPadding = 2.dp
    }
}
