package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.Indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.utils.CouiHapticEffect
import io.github.dortalor.coui.kmp.utils.rememberCouiHaptic

private val TabIconSize = 24.dp
private val TabIconBottomMargin = 8.dp
private val BadgeHorizontalOffset = 2.dp
private val BadgeTopOffsetDot = 5.dp
private val BadgeTopOffsetNumber = 1.dp

@Composable
private fun UnderlineTab(
    item: TabRowItem,
    isSelected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    width: Dp,
    tab: TabSlot,
    labelColor: (Boolean) -> Color,
    style: TextStyle,
    cornerRadius: Dp,
    interactionSource: MutableInteractionSource?,
    indication: Indication?,
) {
    // The same source feeds the press detector and selectable, so isPressed reflects touches from
    // both.
    val hostInteractionSource = interactionSource ?: remember { MutableInteractionSource() }
    val isPressed by hostInteractionSource.collectIsPressedAsState()
    val haptic = rememberCouiHaptic()
    val tabModifier = Modifier
        .fillMaxHeight()
        .width(width)
        .clip(RoundedCornerShape(cornerRadius))
        .tabTouchDownPress(
            interactionSource = hostInteractionSource,
            enabled = enabled,
            onPress = remember(isSelected, haptic) {
                {
                    // Haptic feedback only fires when pressing a tab that is not already selected.
                    if (!isSelected) {
                        haptic(CouiHapticEffect.Switch)
                    }
                }
            },
        )
        .selectable(
            selected = isSelected,
            enabled = enabled,
            onClick = onClick,
            role = Role.Tab,
            interactionSource = hostInteractionSource,
            indication = indication,
        )

    Layout(
        modifier = tabModifier,
        content = {
            Text(
                text = item.text,
                style = style,
                color = { labelColor(isPressed && !isSelected) },
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            if (item.icon != null) {
                Icon(
                    imageVector = item.icon,
                    contentDescription = null,
                    modifier = Modifier.size(TabIconSize),
                    tint = labelColor(isPressed && !isSelected),
                )
            }
            if (item.badge != null) {
                Badge(number = item.badge)
            }
        },
        // Children come in order: text, then the optional icon, then the optional badge.
        measurePolicy = remember(item, tab) {
            MeasurePolicy { measurables, constraints ->
                var i = 0
                // Index i follows the child order, so it must only advance for children that were
                // actually emitted.
                val textPlaceable = measurables[i++].measure(
                    Constraints
                        .fixedWidth(tab.textWidth)
                        .copy(minHeight = 0, maxHeight = constraints.maxHeight),
                )
                val iconPlaceable =
                    if (item.icon != null) measurables[i++].measure(Constraints()) else null
                val badgePlaceable =
                    if (item.badge != null) measurables[i].measure(Constraints()) else null
                layout(constraints.maxWidth, constraints.maxHeight) {
                    // Positions come from the tab slot's widths, not from the placeables, so icon,
                    // text and badge line up with the slot.
                    var x = tab.contentStart
                    if (iconPlaceable != null) {
                        val iconOffset =
                            if (item.text.isNotEmpty()) TabIconBottomMargin.roundToPx() else 0
                        // Centers the icon, then lifts it by the margin when there is text, e.g.
                        // height 48px, icon 24px, margin 8px gives (48 - 24 - 8) / 2 = 8.
                        val iconY = (constraints.maxHeight - iconPlaceable.height - iconOffset) / 2
                        iconPlaceable.placeRelative(x, iconY)
                        x += tab.iconWidth
                    }
                    val textY = (constraints.maxHeight - textPlaceable.height) / 2
                    textPlaceable.placeRelative(x, textY)
                    x += tab.textWidth
                    if (badgePlaceable != null) {
                        val badgeY =
                            (if ((item.badge ?: 0) > 0) BadgeTopOffsetNumber else BadgeTopOffsetDot).roundToPx()
                        badgePlaceable.placeRelative(x + BadgeHorizontalOffset.roundToPx(), badgeY)
                    }
                }
            }
        },
    )
}
