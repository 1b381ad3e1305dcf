/*
 * Measures and places a floating navigation item from children in a fixed order: index 0 is the
 * icon, 1 the full title, 2 the short title and an optional 3 the badge. The item box takes the
 * bounded constraints or falls back to default sizes. Both titles share one label row and are
 * centred horizontally, so they overlap and can be cross-faded. While widthChange is animating,
 * both titles are held at fixed widths. The badge is pinned to the icon's top-end corner, with an
 * offset that depends on the icon size and the badge's digit count.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

/**
 * Measurement policy for a floating navigation item.
 */
internal class FloatingNavigationBarItemMeasurePolicy(
    private val largeIcon: Boolean,
    private val widthChange: FloatingNavigationItemWidthChange,
    private val badge: Int?,
) : MeasurePolicy {

    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // Unbounded constraints fall back to the default item size, so the layout never reports an
        // infinite width or height.
        val contentWidth = if (constraints.hasBoundedWidth) {
            constraints.maxWidth
        } else {
            FloatingNavigationBarDefaults.ItemMaxWidth.roundToPx()
        }
        val contentHeight = if (constraints.hasBoundedHeight) {
            constraints.maxHeight
        } else {
            FloatingNavigationBarDefaults.ItemHeight.roundToPx()
        }
        // The icon is measured as an exact square, and a large icon is also placed differently
        // below.
        val iconSize = (if (largeIcon) FloatingNavigationBarDefaults.LargeIconSize else FloatingNavigationBarDefaults.IconSize).roundToPx()
        val iconPlaceable = measurables[0].measure(
            Constraints.fixed(
                iconSize,
                iconSize
            )
        )
        // While animating, the full title is forced to widthChange.maxWidth and the short title to
        // widthChange.minWidth. Otherwise both fill the whole item width.
        val titleMeasuredWidth = if (widthChange.animating) {
            widthChange.maxWidth
        } else {
            contentWidth
        }
        val shortTitleMeasuredWidth = if (widthChange.animating) {
            widthChange.minWidth
        } else {
            contentWidth
        }
        // Min equals max width, so each title is exactly that wide while its height stays
        // unconstrained.
        val titlePlaceable = measurables[1].measure(
            Constraints(
                minWidth = titleMeasuredWidth,
                maxWidth = titleMeasuredWidth
            )
        )
        val shortTitlePlaceable = measurables[2].measure(
            Constraints(
                minWidth = shortTitleMeasuredWidth,
                maxWidth = shortTitleMeasuredWidth
            )
        )
        // A missing fourth child means no badge, and a present one is measured with no size
        // limits.
        val badgePlaceable = measurables.getOrNull(3)?.measure(Constraints())
        val iconTop = FloatingNavigationBarDefaults.IconTopPadding.roundToPx()
        // The label row is offset by the regular icon size even when largeIcon is set, so the
        // labels keep the same position in both modes.
        val labelTop = iconTop +
                FloatingNavigationBarDefaults.IconSize.roundToPx() +
                FloatingNavigationBarDefaults.LabelTopSpacing.roundToPx()
        return layout(contentWidth, contentHeight) {
            val iconLeft = (contentWidth - iconSize) / 2
            // A large icon sits above the box top at a negative y, negated from LargeIconOverflow.
            val iconTopPosition = if (largeIcon) {
                -FloatingNavigationBarDefaults.LargeIconOverflow.roundToPx()
            } else {
                iconTop
            }
            iconPlaceable.placeRelative(iconLeft, iconTopPosition)
            titlePlaceable.placeRelative(
                (contentWidth - titlePlaceable.width) / 2
                , labelTop
            )
            shortTitlePlaceable.placeRelative(
                (contentWidth - shortTitlePlaceable.width) / 2
                , labelTop
            )
            if (badgePlaceable != null) {
                val badgeCount = badge ?: 0
                val iconEnd = iconLeft + iconSize
                // For a large icon, the badge's end aligns with the icon's end, and its y is
                // clamped to at least 0 so it is not lifted above the box with the icon.
                if (largeIcon) {
                    badgePlaceable.placeRelative(
                        iconEnd - badgePlaceable.width,
                        iconTopPosition.coerceAtLeast(0)
                    )
                } else {
                    // A null or non-positive badge count puts the badge inside the icon's top-end
                    // corner with no extra offset.
                    if (badgeCount <= 0) {
                        badgePlaceable.placeRelative(
                            iconEnd - badgePlaceable.width,
                            iconTopPosition
                        )
                    } else {
                        // Positive counts push the badge past the icon's end by a digit-dependent
                        // amount: 7 picks the one-digit overflow, 42 the two-digit one, and 100 or
                        // more the three-digit one. The badge is also raised by BadgeTopOverflow.
                        val badgeOverflow = when {
                            badgeCount < 10 -> {
                                FloatingNavigationBarDefaults.BadgeEndOverflowOneDigit.roundToPx()
                            }

                            badgeCount < 100 -> {
                                FloatingNavigationBarDefaults.BadgeEndOverflowTwoDigits.roundToPx()
                            }

                            else -> {
                                FloatingNavigationBarDefaults.BadgeEndOverflowThreeDigits.roundToPx()
                            }
                        }
                        badgePlaceable.placeRelative(
                            iconEnd + badgeOverflow - badgePlaceable.width,
                            iconTopPosition - FloatingNavigationBarDefaults.BadgeTopOverflow.roundToPx()
                        )
                    }
                }
            }
        }
    }
}
