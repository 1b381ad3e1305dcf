package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.icon.COUIIcons
import io.github.dortalor.coui.kmp.icon.basic.Search
import io.github.dortalor.coui.kmp.theme.COUITheme

private fun inputFieldReadBoolean(state: MutableState<Boolean>): Boolean = state.value

private fun inputFieldWriteBoolean(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// True while an action is drawn inside the search bar's capsule.
internal val LocalSearchBarActionInCapsule =
    staticCompositionLocalOf { false }

@Composable
private fun inputFieldLeadingIcon(
    expand: SearchBarIconExpand?,
    focused: Boolean,
    colors: SearchBarColors
) {
    val endPadding = SearchBarDefaults.leadingIconEndPadding
    // The start padding changes when an expand icon is present.
    val startPadding = if (expand == null) {
        SearchBarDefaults.leadingIconStartPadding
    } else {
        SearchBarDefaults.iconExpandLeadingIconStartPadding
    }
    Icon(
        COUIIcons.Basic.Search,
        null,
        tint = if (focused) colors.iconColor else colors.disabledIconColor,
        modifier = Modifier.padding(start = startPadding, end = endPadding)
    )
}

@Composable
private fun inputFieldTrailingIcons(
    queryText: String,
    clearButtonColors: SearchBarColors,
    onClearButtonInteraction: Array<PointerId>,
    clearButtonInteraction: MutableInteractionSource,
    clearButtonIndication: CircularPressIndication,
    enabled: Boolean,
    onQueryChange: State<(String) -> Unit>,
    innerTrailingContent: (@Composable () -> Unit)?,
    secondaryInnerTrailingContent: (@Composable () -> Unit)?,
    actionTrailingContent: (@Composable () -> Unit)?,
) {
    // The clear button appears only while the query is non-empty, and it then takes the place of
    // both inner slots; with an empty query those slots show instead.
    if (queryText.isNotEmpty()) {
        val clearButtonBackgroundColor = clearButtonColors.clearIconColor
        Box(
            modifier = Modifier
                .size(SearchBarDefaults.innerButtonSize)
                .clip(CircleShape)
                .pointerInput(Unit) { trailingIconsPointerHandler(onClearButtonInteraction) }
                .clickable(
                    interactionSource = clearButtonInteraction,
                    indication = clearButtonIndication,
                    enabled = enabled,
                    role = Role.Button,
                    onClick = { inputFieldOnClear(onQueryChange).invoke("") }
                )
                .semantics {
                    contentDescription = "Clear text"
                },
            contentAlignment = Alignment.Center
        ) {
            // Filled circle with a white cross drawn over it.
            Canvas(
                modifier = Modifier.size(SearchBarDefaults.clearButtonVisualSize)
            ) {
                drawCircle(color = clearButtonBackgroundColor)
                // Half the side of the square the cross spans: each stroke runs 8.2dp across and
                // down, about 11.6dp along the diagonal.
                val crossRadius = 4.1.dp.toPx()
                drawLine(
                    color = Color.White,
                    start = Offset(center.x - crossRadius, center.y - crossRadius),
                    end = Offset(center.x + crossRadius, center.y + crossRadius),
                    strokeWidth = 1.6.dp.toPx()
                )
                drawLine(
                    color = Color.White,
                    start = Offset(center.x - crossRadius, center.y + crossRadius),
                    end = Offset(center.x + crossRadius, center.y - crossRadius),
                    strokeWidth = 1.6.dp.toPx()
                )
            }
        }
    } else {
        innerTrailingContent?.let { SearchBarInnerButtonSlot(innerTrailingContent) }
        secondaryInnerTrailingContent?.let { SearchBarInnerButtonSlot(secondaryInnerTrailingContent) }
    }
    // One gap follows whichever trailing items are present, so it sits before the divider when
    // only an action is given; with nothing trailing, no space is added.
    if (queryText.isNotEmpty() || innerTrailingContent != null || secondaryInnerTrailingContent != null || actionTrailingContent != null) {
        Spacer(modifier = Modifier.width(SearchBarDefaults.innerButtonGap))
    }
    // The divider, the gap, the action and a closing gap are added only when an action is given.
    actionTrailingContent?.let {
        Box(
            modifier = Modifier
                .size(
                    width = SearchBarDefaults.functionalDividerWidth,
                    height = SearchBarDefaults.functionalDividerHeight
                )
                .background(COUITheme.colorScheme.divider)
        )
        Spacer(modifier = Modifier.width(SearchBarDefaults.innerButtonGap))
        // Scoped to the action alone, so only it sees true and can adapt to being drawn inside the
        // capsule.
        CompositionLocalProvider(
            LocalSearchBarActionInCapsule provides true
        ) {
            actionTrailingContent()
        }
        Spacer(modifier = Modifier.width(SearchBarDefaults.innerButtonGap))
    }
}

/**
 * On Done, the current query is passed again through the query-change callback.
 */
private fun KeyboardActionScope.inputFieldOnDone(
    query: String,
    onQueryChange: State<(String) -> Unit>
) {
    inputFieldOnValueChange(onQueryChange).invoke(query)
}
