/*
 * Lays out a list of entrance cards as a vertical stack in which large items fill a row alone and
 * small items sit two abreast. CardEntrancePreference groups the items into rows with
 * cardEntranceRows, then draws each row with spacing chosen by that row's type. SmallEntranceCard
 * and LargeEntranceCard both delegate to EntranceCard, which decides whether the card responds to
 * clicks and how it reacts to presses. The caller's CardEntrancePreferenceColors flow into every
 * card for the container, title and summary colors.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import io.github.dortalor.coui.kmp.basic.Card
import io.github.dortalor.coui.kmp.basic.CardDefaults
import io.github.dortalor.coui.kmp.basic.Text
import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.utils.PressFeedbackType

@Composable
fun CardEntrancePreference(
    items: List<CardEntranceItem>,
    modifier: Modifier = Modifier,
    colors: CardEntrancePreferenceColors = CardEntrancePreferenceDefaults.cardEntrancePreferenceColors()
) {
    // An empty list draws nothing, not even an empty Column.
    if (items.isEmpty()) return

    // The grouping is remembered against items and is recomputed only when the items key changes.
    // It never yields an empty row, so row.first() below cannot throw.
    val rows = remember(items) { cardEntranceRows(items) }
    Column(modifier = modifier.fillMaxWidth()) {
        rows.forEachIndexed { index, row ->
            if (index > 0) {
                // The gap above a row depends on the type of the row itself, not the previous one.
                // For example, a small row placed after a large row still gets SmallRowSpacing.
                val rowSpacing = if (row.first().type == CardEntranceType.Large) {
                    CardEntrancePreferenceDefaults.LargeRowSpacing
                } else {
                    CardEntrancePreferenceDefaults.SmallRowSpacing
                }
                Spacer(Modifier.height(rowSpacing))
            }
            val item = row.first()
            // A Large row always holds exactly one item, so only row.first() is drawn.
            if (item.type == CardEntranceType.Large) {
                LargeEntranceCard(
                    item = item,
                    colors = colors,
                    modifier = Modifier.fillMaxWidth()
                )
            } else {
                // Min intrinsic height, combined with fillMaxHeight on each card, stretches both
                // cards of a pair to the height of the taller one.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(IntrinsicSize.Min),
                    horizontalArrangement = Arrangement.spacedBy(
                        CardEntrancePreferenceDefaults.ColumnSpacing
                    ),
                    verticalAlignment = Alignment.Top
                ) {
                    row.forEach { rowItem ->
                        SmallEntranceCard(
                            item = rowItem,
                            colors = colors,
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                        )
                    }
                    // A lone small item keeps half the width because the weighted spacer fills the
                    // other half. Items [a, b, c] give rows [a, b] and [c], with c as wide as a.
                    if (row.size == 1) {
                        Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

// Large items take a row of their own; consecutive small items are paired two per row.
private fun cardEntranceRows(items: List<CardEntranceItem>): List<List<CardEntranceItem>> {
    val rows = mutableListOf<List<CardEntranceItem>>()
    // Holds a small item that is still waiting for a partner; it is null when nothing is waiting.
    var pendingSmall: CardEntranceItem? = null
    for (item in items) {
        when {
            item.type == CardEntranceType.Large -> {
                // A Large item breaks any pairing: a waiting small item is flushed as a
                // single-item row first. For example, [S1, L, S2, S3] becomes [[S1], [L], [S2,
                // S3]].
                pendingSmall?.let { rows += listOf(it) }
                pendingSmall = null
                rows += listOf(item)
            }
            pendingSmall == null -> pendingSmall = item
            else -> {
                // Relative order is kept: the earlier small item goes on the left.
                rows += listOf(pendingSmall, item)
                pendingSmall = null
            }
        }
    }
    // A small item left unpaired at the end of the list becomes its own row.
    pendingSmall?.let { rows += listOf(it) }
    return rows
}

@Composable
private fun EntranceCard(
    item: CardEntranceItem,
    cornerRadius: Dp,
    insideMargin: PaddingValues,
    colors: CardEntrancePreferenceColors,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val enabled = item.enabled
    val onClick = item.onClick
    // Both conditions are required. A disabled item that has an onClick gets no click handler, no
    // Button role and no sink feedback.
    val clickable = enabled && onClick != null

    val cardModifier = if (clickable) {
        // Only the Button role is added. Child semantics stay separate because descendants are not
        // merged.
        modifier.semantics(mergeDescendants = false) {
            role = Role.Button
        }
    } else {
        modifier
    }

    Card(
        modifier = cardModifier,
        cornerRadius = cornerRadius,
        insideMargin = insideMargin,
        colors = CardDefaults.defaultColors(
            color = colors.containerColor,
        ),
        pressFeedbackType = if (clickable) PressFeedbackType.Sink else PressFeedbackType.None,
        onClick = if (clickable) onClick else null,
    ) { content() }
}

@Composable
private fun SmallEntranceCard(
    item: CardEntranceItem,
    colors: CardEntrancePreferenceColors,
    modifier: Modifier = Modifier,
) {
    EntranceCard(
        item = item,
        cornerRadius = CardEntrancePreferenceDefaults.SmallCornerRadius,
        insideMargin = CardEntrancePreferenceDefaults.SmallInsideMargin,
        colors = colors,
        modifier = modifier
    ) {
        Column(modifier = Modifier.fillMaxHeight()) {
            // Without an icon, the text column starts at the top and the title keeps only its own
            // top padding.
            item.icon?.let {
                Box(
                    modifier = Modifier.align(Alignment.Start),
                    contentAlignment = Alignment.TopStart
                ) {
                    it()
                }
            }
            // This column is weighted, so it takes all of the height the icon leaves. In a
            // stretched pair, the extra space goes below the text instead of around the icon.
            Column(modifier = Modifier.weight(1f)) {
            Text(
                text = item.title,
                modifier = Modifier.padding(top = CardEntrancePreferenceDefaults.SmallTitleTopMargin),
                color = colors.titleColor(item.enabled),
                style = COUITheme.textStyles.headlineXS
            )
            item.summary?.let { summary ->
                Text(
                    text = summary,
                    modifier = Modifier.padding(top = CardEntrancePreferenceDefaults.SmallSummaryTopMargin),
                    color = colors.summaryColor(item.enabled, item.statusOn),
                    style = COUITheme.textStyles.bodyXS
                )
                }
            }
        }
    }
}

@Composable
private fun LargeEntranceCard(
    item: CardEntranceItem,
    colors: CardEntrancePreferenceColors,
    modifier: Modifier = Modifier,
) {
    EntranceCard(
        item = item,
        cornerRadius = CardEntrancePreferenceDefaults.LargeCornerRadius,
        insideMargin = CardEntrancePreferenceDefaults.LargeInsideMargin,
        colors = colors,
        modifier = modifier
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The gap after the icon is added only when an icon exists, so without one the title
            // sits flush at the start.
            item.icon?.let {
                it()
                Spacer(Modifier.width(CardEntrancePreferenceDefaults.LargeIconSpacing))
            }
            Column {
                Text(
                    text = item.title,
                    color = colors.titleColor(item.enabled),
                    style = COUITheme.textStyles.headlineXS
                )
                item.summary?.let { summary ->
                    Text(
                        text = summary,
                        modifier = Modifier.padding(top = CardEntrancePreferenceDefaults.LargeSummaryTopMargin),
                        color = colors.summaryColor(item.enabled, item.statusOn),
                        style = COUITheme.textStyles.bodyXS
                    )
                }
            }
        }
    }
}
