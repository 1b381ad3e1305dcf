package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.LayoutDirection
import io.github.dortalor.coui.kmp.anim.folmeSpring
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * The [CardListPosition] of the row currently emitted inside a [CardListGroup], or
 * [CardListPosition.None] outside one.
 */
val LocalCardListPosition = staticCompositionLocalOf { CardListPosition.None }

/**
 * The [CardListItemState] of the row currently emitted inside a [CardListGroup], or `null` outside
 * one.
 */
val LocalCardListItem = staticCompositionLocalOf<CardListItemState?> { null }

// Critically damped spring used for hiding dividers while a row is pressed.
internal val DividerPressHideSpring = folmeSpring<Float>(1.0f, 0.15f)

/**
 * Emits the rows declared in [content] as one card list. Each row gets its [CardListPosition] and
 * its own [CardListItemState]; when [showDividers] is set, rows that ask for a divider draw one
 * along their bottom edge.
 */
@Composable
fun CardListGroup(
    showDividers: Boolean = true,
    content: CardListGroupScope.() -> Unit
) {
    val scope = CardListGroupScopeImpl().apply(content)
    val entries = scope.items
    // A row without its own key is keyed by index, so its state stays with the position rather
    // than the row when rows are inserted or removed above it.
    val keys = entries.mapIndexed { index, item -> item.key ?: CardListGroupIndexKey(index) }
    val states = remember { mutableMapOf<Any, CardListItemState>() }
    val slotStates = keys.map { key -> states.getOrPut(key) { CardListItemState() } }
    // Drops states whose key no longer appears, so a removed row's state is not reused if its key
    // returns later; it runs after getOrPut, so every current key keeps its state.
    states.keys.retainAll(keys.toSet())

    val dividerColor = DividerDefaults.dividerColor

    entries.forEachIndexed { index, item ->
        key(keys[index]) {
            val slot = slotStates[index]
            // Null for the last row; the divider checks then treat the missing next row as neither
            // selected nor suppressed.
            val nextSlot = slotStates.getOrNull(index + 1)
            val dividerModifier = if (showDividers && item.showDivider) {
                Modifier.cardListRowDivider(slot = slot, next = nextSlot, color = dividerColor)
            } else {
                Modifier
            }
            CompositionLocalProvider(
                LocalCardListPosition provides cardListPositionOf(
                    index,
                    entries.size
                ), LocalCardListItem provides slot
            ) {
                Column(
                    modifier = dividerModifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) { item.content() }
            }
        }
    }
}

/**
 * Draws a row's [DividerDefaults] hairline along its bottom edge. Only drawn for attached
 * [CardListPosition.Head] and [CardListPosition.Middle] rows, and hidden when this row or the row
 * below is selected or has its divider suppressed. The line fades out by the larger
 * [CardListItemState.pressHide] of the two rows.
 *
 * The line starts at the row's [CardListItemState.dividerStart] (or [DividerDefaults.cardInset]
 * when it is negative) and ends [DividerDefaults.cardInset] before the row's end, mirrored in RTL.
 */
private fun Modifier.cardListRowDivider(
    slot: CardListItemState,
    next: CardListItemState?,
    color: androidx.compose.ui.graphics.Color,
): Modifier = drawWithContent {
    drawContent()
    if (!slot.isAttached) return@drawWithContent
    val position = slot.position
    if (position != CardListPosition.Head && position != CardListPosition.Middle) return@drawWithContent
    if (slot.selected || (next != null && next.selected)) return@drawWithContent
    if (slot.dividerSuppressed || (next != null && next.dividerSuppressed)) return@drawWithContent
    // The line is shared by both rows, so pressing either one fades it.
    val hide = max(slot.pressHide, next?.pressHide ?: 0f)
    val alpha = 1f - hide
    if (alpha <= 0f) return@drawWithContent
    // Rounded to whole pixels and at least 1, so a sub-pixel thickness still draws a visible line.
    val stroke = DividerDefaults.thickness.toPx().roundToInt().coerceAtLeast(1).toFloat()
    val inset = DividerDefaults.cardInset.toPx()
    // A negative dividerStart means no alignment was given, so the card inset is used.
    val left = slot.dividerStart.takeIf { it >= 0 }?.toFloat() ?: inset
    val right = size.width - inset
    // Skips rows too narrow for the line, or whose start lies past the end inset.
    if (right <= left) return@drawWithContent
    // Mirrors the span: with width 300, inset 16 and start 56, LTR draws 56..284 and RTL draws
    // 16..244.
    val startX = if (layoutDirection == LayoutDirection.Rtl) size.width - right else left
    drawRect(
        color = color,
        topLeft = Offset(startX, size.height - stroke),
        size = Size(right - left, stroke),
        alpha = alpha.coerceAtMost(1f),
    )
}

/**
 * The key used for a row declared without its own key, derived from the row's index.
 */
private data class CardListGroupIndexKey(val index: Int)
