/*
 * Renders dropdown items as clickable rows inside a popup column, one row per item. Each row's
 * click first calls the latest dismiss callback and then the item's own onClick, if it has one.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import io.github.dortalor.coui.kmp.basic.DropdownColors
import io.github.dortalor.coui.kmp.basic.DropdownItem
import io.github.dortalor.coui.kmp.basic.ListPopupColumn
import io.github.dortalor.coui.kmp.basic.Text
import io.github.dortalor.coui.kmp.basic.popupListItem
import io.github.dortalor.coui.kmp.theme.COUITheme

@Composable
fun NavigationPopupMenuContent(
    items: List<DropdownItem>,
    dropdownColors: DropdownColors,
    onDismissRequest: () -> Unit,
) {
    // Read through state, so the remembered click lambdas always call the newest onDismissRequest
    // without being rebuilt when the caller passes a new lambda.
    val currentOnDismissRequest by rememberUpdatedState(onDismissRequest)
    ListPopupColumn {
        // Rows are keyed by position, so remembered state follows the index rather than the item
        // if the list changes order.
        items.forEachIndexed { index, item ->
            key(index) {
                // The lambda is rebuilt only when item changes. Dismissal runs before the item's
                // action.
                val itemClick: () -> Unit = remember(item) {
                    {
                        currentOnDismissRequest()
                        item.onClick?.invoke()
                    }
                }
                NavigationPopupMenuRow(
                    item = item,
                    colors = dropdownColors,
                    onClick = itemClick,
                )
            }
        }
    }
}

@Composable
private fun NavigationPopupMenuRow(
    item: DropdownItem,
    colors: DropdownColors,
    onClick: () -> Unit,
) {
    // popupListItem receives the selected and enabled flags, the button role, whether an icon
    // exists, and the click handler.
    Row(
        modifier = Modifier
            .popupListItem(
                item.selected,
                item.enabled,
                Role.Button,
                item.icon != null,
                onClick = onClick,
            )
            .padding(vertical = NavigationPopupMenuDefaults.ItemVerticalPadding),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        item.icon?.invoke(Modifier.padding(start = NavigationPopupMenuDefaults.ItemHorizontalPadding))
        // Disabled items switch to disabledContentColor. The icon's start padding and the text's
        // horizontal padding together set the gap between icon and text.
        Text(
            text = item.text,
            modifier = Modifier.padding(horizontal = NavigationPopupMenuDefaults.ItemHorizontalPadding),
            color = if (item.enabled) colors.contentColor else colors.disabledContentColor,
            fontWeight = FontWeight.Bold,
            style = COUITheme.textStyles.bodyXL,
        )
    }
}
