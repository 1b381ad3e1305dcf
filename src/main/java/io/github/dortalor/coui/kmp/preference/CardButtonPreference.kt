/*
 * Draws tappable preference cards, each with an optional icon above a centered one-line title, and
 * arranges a list of them into a grid. CardButtonPreferenceGroup splits the items into rows of a
 * fixed column count and builds a CardButtonPreference for each item. All cards in the group share
 * one colors object. Each card wraps its content in a Card, and the click handler, button
 * semantics and sink press feedback are applied only when the card is clickable. CardButtonTitle
 * switches to a smaller font size once the title overflows its single line.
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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import io.github.dortalor.coui.kmp.basic.Card
import io.github.dortalor.coui.kmp.basic.CardDefaults
import io.github.dortalor.coui.kmp.basic.Text
import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.utils.PressFeedbackType

@Composable
public fun CardButtonPreference(
    title: String,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    cornerRadius: Dp = CardButtonPreferenceDefaults.CornerRadius,
    insideMargin: PaddingValues = CardButtonPreferenceDefaults.InsideMargin,
    colors: CardButtonPreferenceColors = CardButtonPreferenceDefaults.cardButtonPreferenceColors(),
    icon: (@Composable () -> Unit)? = null
) {
    // Both conditions are required. A disabled card with a handler, or an enabled card with a null
    // handler, gets no button role, no click and no press feedback, so those three always agree.
    val isClickable = enabled && onClick != null
    val baseModifier = if (isClickable) {
        modifier.semantics {
            role = Role.Button
        }
    } else {
        modifier
    }

    Card(
        modifier = baseModifier,
        cornerRadius = cornerRadius,
        insideMargin = insideMargin,
        colors = CardDefaults.defaultColors(color = colors.containerColor),
        onClick =  if (isClickable) onClick else null,// 卡片本身应该可点击
        pressFeedbackType = if (isClickable) PressFeedbackType.Sink else PressFeedbackType.None
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (icon != null) {
                Box(contentAlignment = Alignment.Center) {
                    icon()
                }
            }
            // The title gets top padding only when an icon is drawn, so a title-only card has no
            // gap above its text.
            CardButtonTitle(
                title = title,
                color = colors.titleColor(enabled),
                modifier = if (icon != null) Modifier.padding(top = CardButtonPreferenceDefaults.TitleTopMargin) else Modifier
            )
        }
    }
}

@Composable
private fun CardButtonTitle(
    title: String,
    color: Color,
    modifier: Modifier = Modifier
) {
    // The flag is remembered per title, so a new title starts again at the larger size and is
    // measured afresh. For the same title the flag is never cleared, so the small size stays even
    // if the card later gets wider.
    val isTwoLine = remember(title) { mutableStateOf(false) }
    val baseStyle = COUITheme.textStyles.bodyXS
    // The flag only picks the font size. maxLines stays 1, so a title that still overflows at the
    // small size is ellipsized.
    val targetFontSize = if (isTwoLine.value) CardButtonPreferenceDefaults.SmallTitleFontSize else CardButtonPreferenceDefaults.TitleFontSize

    // The line height is scaled by the same ratio as the font. For example, a base of 12sp with
    // 16sp line height and a 10sp target gives 16 × 10 / 12 ≈ 13.3sp. An unspecified base line
    // height stays unspecified.
    Text(
        text = title,
        modifier = modifier.fillMaxWidth(),
        color = color,
        textAlign = TextAlign.Center,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        onTextLayout = { result ->
            // 文本溢出时切换为小号字体
            if (!isTwoLine.value && result.hasVisualOverflow) {
                // Setting this state recomposes the text with the small size. The guard stops
                // repeated writes after the first overflow.
                isTwoLine.value = true
            }
        },
        style = baseStyle.copy(
            fontSize = targetFontSize,
            lineHeight = if (baseStyle.lineHeight != TextUnit.Unspecified) baseStyle.lineHeight * (targetFontSize.value / baseStyle.fontSize.value) else TextUnit.Unspecified,
        )
    )
}

@Composable
public fun CardButtonPreferenceGroup(
    items: List<CardButtonItem>,
    modifier: Modifier = Modifier,
    columns: Int = CardButtonPreferenceDefaults.Columns,
    colors: CardButtonPreferenceColors = CardButtonPreferenceDefaults.cardButtonPreferenceColors()
) {
    // An empty list draws nothing, not even the outer Column, so the modifier is not applied.
    if (items.isEmpty()) return

    // A zero or negative column count is treated as 1, because chunked rejects a size below 1.
    val effectiveColumns = columns.coerceAtLeast(1)
    // Rows are rebuilt only when the items or the column count change. For example, 5 items in 3
    // columns give rows of 3 and 2.
    val rows = remember(items, effectiveColumns) {
        items.chunked(effectiveColumns)
    }

    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(CardButtonPreferenceDefaults.RowSpacing)
    ) {
        // IntrinsicSize.Min on each Row, combined with fillMaxHeight on every card, makes all
        // cards in a row as tall as the tallest one.
        rows.forEach { rowItems ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min), // 此修改对于等高卡片网格至关重要。
                horizontalArrangement = Arrangement.spacedBy(CardButtonPreferenceDefaults.ColumnSpacing),
                verticalAlignment = Alignment.Top
            ) {
                rowItems.forEach { item ->
                    CardButtonPreference(
                        title = item.title,
                        onClick = item.onClick,
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(), // 填充由 IntrinsicSize.Min 定义的高度
                        enabled = item.enabled,
                        colors = colors,
                        icon = item.icon
                    )
                }
                // Weighted spacers fill the empty slots of a short last row, so its cards keep the
                // width of cards in full rows. With 5 items in 3 columns, one Spacer takes the
                // third slot.
                repeat(effectiveColumns - rowItems.size) {
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}
