/*
 * Renders a vertical navigation rail and its selectable items, plus the gap calculation the rail's
 * layout uses. NavigationRail wraps a header column and the caller's content in one custom Layout.
 * That layout treats the first child as the header and every later root node as an item. It spaces
 * the items with navigationRailItemGap, centers them, and lets them scroll when they overflow. The
 * rail provides its display mode through LocalNavigationRailDisplayMode, and each
 * NavigationRailItem reads it to choose between icon, label or both. Items used outside a rail
 * fall back to IconAndText.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.isFinite
import io.github.dortalor.coui.kmp.theme.COUITheme

// Display mode that NavigationRailItem reads from its enclosing NavigationRail.
public val LocalNavigationRailDisplayMode: ProvidableCompositionLocal<NavigationRailDisplayMode> =
    compositionLocalOf { NavigationRailDisplayMode.IconAndText }

/**
 * Vertical navigation rail with an optional header slot, a background surface and an optional divider.
 *
 * Items are laid out in a scrollable area and vertically centered, below the header when present.
 */
@Composable
public fun NavigationRail(
    modifier: Modifier = Modifier,
    header: @Composable (ColumnScope.() -> Unit)? = null,
    color: Color = COUITheme.colorScheme.backgroundWithCard,
    showDivider: Boolean = true,
    defaultWindowInsetsPadding: Boolean = true,
    minWidth: Dp = NavigationRailDefaults.MinWidth,
    mode: NavigationRailDisplayMode = NavigationRailDisplayMode.IconAndText,
    content: @Composable () -> Unit,
) {
    Row(
        modifier = modifier
            .fillMaxHeight()
            .background(color),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Insets are applied only when defaultWindowInsetsPadding is true: status bars at top and
        // bottom, display cutout and navigation bars on the start side. The divider is outside
        // this padding.
        val insetPadding = if (defaultWindowInsetsPadding) {
            Modifier
                .windowInsetsPadding(WindowInsets.statusBars.only(WindowInsetsSides.Vertical))
                .windowInsetsPadding(WindowInsets.displayCutout.only(WindowInsetsSides.Start))
                .windowInsetsPadding(WindowInsets.navigationBars.only(WindowInsetsSides.Start))
        } else {
            Modifier
        }

        // BoxWithConstraints fixes the column to minWidth and exposes the real available height.
        // The measure policy needs that height because the inner Layout gets an unbounded height
        // from verticalScroll.
        BoxWithConstraints(
            modifier = Modifier
                .then(insetPadding)
                .width(minWidth)
                .fillMaxHeight(),
        ) {
            // Under verticalScroll, constraints.maxHeight in the policy is infinite, so the rail
            // height has to come from here instead.
            val maxH = maxHeight
            // First child is the header, placed at the top; the remaining items are centered
            // with equal gaps and pushed below the header when there is not enough room.
            val layoutPolicy = remember(maxH) {
                // The policy is remembered with maxH as the key, so it is rebuilt whenever the
                // available height changes.
                object : MeasurePolicy {
                    override fun MeasureScope.measure(
                        measurables: List<Measurable>,
                        constraints: Constraints,
                    ): MeasureResult {
                        // The Layout fills the fixed-width box, so maxWidth is the rail width.
                        // Every child is then forced to exactly that width.
                        val navigationRailWidth = constraints.maxWidth
                        // Height is left at 0 to unbounded, so the header and items each measure
                        // at their natural height.
                        val childConstraints = Constraints(
                            minWidth = navigationRailWidth,
                            maxWidth = navigationRailWidth,
                        )
                        // first() cannot fail because the header Column is always emitted, even
                        // when header is null. With no header it measures 0 high.
                        val headerPlaceable = measurables.first().measure(childConstraints)
                        val itemPlaceables = measurables.drop(1).map { it.measure(childConstraints) }
                        // If the height is not finite, the rail height is 0. The gap then falls
                        // back to the minimum, and the items start right after the header area.
                        val navigationRailHeight = if (maxH.isFinite) maxH.roundToPx() else 0
                        val navItemsHeight = itemPlaceables.sumOf { it.height }
                        // For example, if railHeight × ItemAreaFraction is 600 px, with 4 items
                        // totalling 300 px and minGap 16, the gap is (600 − 300) / 5 = 60. If the
                        // items totalled 700 px, the result would be negative and 16 is used
                        // instead.
                        val minSpacing = navigationRailItemGap(
                            railHeight = navigationRailHeight,
                            itemHeights = navItemsHeight,
                            itemCount = itemPlaceables.size,
                            minGap = NavigationRailDefaults.MinItemSpacing.roundToPx(),
                        )
                        // There are itemCount + 1 gaps: one above each item and one below the
                        // last. With the example numbers this is 300 + 60 × 5 = 600 px.
                        val totalItemsHeight = navItemsHeight + minSpacing * (itemPlaceables.size + 1)
                        // The header reserves its top padding, its own height and the spacing
                        // below it. An empty header reserves nothing.
                        val headerBottom = if (headerPlaceable.height > 0) {
                            NavigationRailDefaults.HeaderSpacing.roundToPx() +
                                NavigationRailDefaults.VerticalPadding.roundToPx() +
                                headerPlaceable.height
                        } else {
                            0
                        }
                        // The item block is centered in the rail, but never starts above
                        // headerBottom. For example, with an 800 px rail and a 600 px block, the
                        // centered start is 100. A header bottom of 150 pushes the start down to
                        // 150.
                        val visibleStartY = maxOf(
                            (navigationRailHeight - totalItemsHeight) / 2,
                            headerBottom,
                        )
                        // The layout is at least the rail height. When the items run past it (150
                        // + 600 = 750 fits in 800, but 150 + 700 would not), the extra height is
                        // what verticalScroll scrolls through.
                        val totalHeight = maxOf(
                            navigationRailHeight,
                            visibleStartY + totalItemsHeight,
                        )
                        return layout(
                            width = navigationRailWidth,
                            height = totalHeight,
                        ) {
                            // The header is placed at VerticalPadding from the top, matching the
                            // space reserved in headerBottom.
                            if (headerPlaceable.height > 0) {
                                headerPlaceable.placeRelative(
                                    x = 0,
                                    y = NavigationRailDefaults.VerticalPadding.roundToPx(),
                                )
                            }
                            // Each item is preceded by one gap, so the first item sits at
                            // visibleStartY + minSpacing. The trailing gap counted in
                            // totalItemsHeight is left empty below the last item.
                            var y = visibleStartY
                            itemPlaceables.forEach { placeable ->
                                y += minSpacing
                                placeable.placeRelative(x = 0, y = y)
                                y += placeable.height
                            }
                        }
                    }
                }
            }

            // Child order matters: the header Column must be emitted first. Each root node emitted
            // by content becomes one separately placed item.
            Layout(
                content = {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // A null header leaves the Column empty, giving the 0-height case handled
                        // by the policy.
                        header?.let {
                            it()
                        }
                    }
                    CompositionLocalProvider(
                        LocalNavigationRailDisplayMode provides mode,
                    ) {
                        // Items read mode through the composition local, not through a parameter.
                        content()
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                measurePolicy = layoutPolicy,
            )
        }

        // The divider is a sibling of the constrained box in the Row, so it sits after the rail
        // column and adds to the total width.
        if (showDivider) {
            VerticalDivider()
        }
    }
}

// Gap between rail items: spreads them over the item area fraction of the rail height, never below minGap.
public fun navigationRailItemGap(
    railHeight: Int,
    itemHeights: Int,
    itemCount: Int,
    minGap: Int,
): Int = maxOf(
    ((railHeight * NavigationRailDefaults.ItemAreaFraction - itemHeights) / (itemCount + 1)).toInt(),
    minGap,
)

// Single selectable entry of a NavigationRail, rendered according to LocalNavigationRailDisplayMode.
@Composable
public fun NavigationRailItem(
    selected: Boolean,
    onClick: () -> Unit,
    icon: ImageVector,
    label: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    badge: Int? = null,
    colors: NavigationRailItemColors = NavigationRailDefaults.itemColors(),
) {
    // The same interaction source is shared by the state mask, selectable and the pressed-state
    // collection. A press therefore drives both the mask and the content color.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    // The icon and the label get one color, resolved from the enabled, selected and pressed
    // states.
    val contentColor = colors.contentColor(
        enabled = enabled,
        selected = selected,
        pressed = isPressed,
    )
    // A disabled item never shows its badge, whatever value is passed.
    val resolvedBadge = if (enabled) badge else null
    val labelFontWeight = FontWeight.Medium
    // Outside a NavigationRail this resolves to the local's default, IconAndText.
    val displayMode = LocalNavigationRailDisplayMode.current
    val density = LocalDensity.current
    // Converting a Dp to sp through the density divides out the font scale, so the label keeps the
    // same pixel size whatever the user's font scale setting.
    val labelFontSize = with(density) {
        NavigationRailDefaults.LabelFontSize.toSp()
    }

    // Modifier order matters. The mask and the click area come before the vertical padding, so
    // they cover it. animateContentSize animates height changes, such as a label appearing on
    // selection.
    val itemModifier = modifier
        .fillMaxWidth()
        .navigationItemStateMask(
            interactionSource = interactionSource,
            enabled = enabled,
            cornerRadius = NavigationRailDefaults.ItemMaskCornerRadius,
            horizontalInset = NavigationRailDefaults.ItemMaskHorizontalInset,
        )
        .selectable(
            selected = selected,
            onClick = onClick,
            enabled = enabled,
            role = Role.Tab,
            interactionSource = interactionSource,
            indication = null,
        )
        .padding(vertical = NavigationRailDefaults.ItemVerticalPadding)
        .animateContentSize()

    Column(
        modifier = itemModifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The layout of the item's content depends on the display mode; any mode not matched below
        // shows only the icon.
        when (displayMode) {
            // Shows the icon with its badge, a fixed spacer and the label, cut to LabelMaxLines
            // with an ellipsis.
            NavigationRailDisplayMode.IconAndText -> {
                NavigationBarItemIcon(
                    icon = icon,
                    tint = contentColor,
                    label = label,
                    badge = resolvedBadge,
                )
                Spacer(modifier = Modifier.height(NavigationRailDefaults.IconTextSpacing))
                Text(
                    text = label,
                    color = contentColor,
                    fontSize = labelFontSize,
                    fontWeight = labelFontWeight,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = NavigationRailDefaults.LabelMaxLines,
                )
            }

            // The label and its spacer appear only while the item is selected. The resulting
            // height change is animated by animateContentSize.
            NavigationRailDisplayMode.IconWithSelectedLabel -> {
                NavigationBarItemIcon(
                    icon = icon,
                    tint = contentColor,
                    label = label,
                    badge = resolvedBadge,
                )
                if (selected) {
                    Spacer(modifier = Modifier.height(NavigationRailDefaults.IconTextSpacing))
                    Text(
                        text = label,
                        color = contentColor,
                        fontSize = labelFontSize,
                        fontWeight = labelFontWeight,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = NavigationRailDefaults.LabelMaxLines,
                    )
                }
            }

            // No icon is drawn in this mode, so the badge is never shown here. The label uses its
            // own font size and extra vertical padding.
            NavigationRailDisplayMode.TextOnly -> {
                Text(
                    text = label,
                    modifier = Modifier.padding(
                        vertical = NavigationRailDefaults.TextOnlyVerticalPadding,
                    ),
                    color = contentColor,
                    fontSize = NavigationRailDefaults.TextOnlyFontSize,
                    fontWeight = labelFontWeight,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = NavigationRailDefaults.LabelMaxLines,
                )
            }

            else -> {
                // Icon-only fallback: the label is passed only to NavigationBarItemIcon and is not
                // drawn as text.
                NavigationBarItemIcon(
                    icon = icon,
                    tint = contentColor,
                    label = label,
                    badge = resolvedBadge,
                )
            }
        }
    }
}
