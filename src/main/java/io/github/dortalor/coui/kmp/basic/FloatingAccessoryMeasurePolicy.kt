/*
 * Measures and places a floating navigation capsule, an optional start and end accessory, and a
 * large icon that can rise above the capsule. Accessory space is reserved first. The capsule's
 * width limit is what remains, and floatingAccessoryBarPositions supplies the bar edges and slot
 * positions. The resting positions are stored in FloatingAccessoryBarState as targets. Until
 * menuState is initialized, placement uses the computed positions; after that it reads the
 * animated values from menuState and state. Placement also writes the capsule rectangle, direction
 * and slot geometry back into state.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.max
import kotlin.math.roundToInt

internal class FloatingAccessoryMeasurePolicy(
    private val horizontalOutSidePadding: Dp,
    private val startAccessory: (@Composable () -> Unit)?,
    private val endAccessory: (@Composable () -> Unit)?,
    private val menuState: FloatingNavigationBarState,
    private val startActive: Boolean,
    private val endActive: Boolean,
    private val state: FloatingAccessoryBarState
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        val width = constraints.maxWidth
        // Side padding applies only below the compact breakpoint; wider layouts get 0.
        val sidePaddingPx = if (width < FloatingNavigationBarDefaults.CompactWidthBreakpoint.roundToPx()) {
            horizontalOutSidePadding.roundToPx()
        } else 0
        // This is the right edge of the usable area, for example 360 - 16 = 344; max keeps it from
        // falling below the left edge.
        val centerWidth = max(sidePaddingPx, width - sidePaddingPx)
        val verticalPaddingPx = FloatingNavigationBarDefaults.VerticalOutSidePadding.roundToPx()
        val menuHeight = FloatingNavigationBarDefaults.Height.roundToPx()
        val slotSizePx = FloatingAccessoryNavigationBarDefaults.AccessorySize.roundToPx()
        val gapPx = FloatingNavigationBarDefaults.ExpansionSpacing.roundToPx()
        val hasStart = startAccessory != null
        val hasEnd = endAccessory != null
        // Each present accessory reserves one slot plus one gap, for example 48 + 8 twice = 112.
        val accessoryBlock = (if (hasStart) slotSizePx + gapPx else 0) +
            (if (hasEnd) slotSizePx + gapPx else 0)
        // The capsule child must exist. Its width limit is the span between the edges minus
        // accessory space, for example 344 - 16 - 112 = 216, floored at 0.
        val capsulePlaceable = measurables
            .first { it.layoutId == "floatingAccessoryBarCapsule" }
            .measure(
                Constraints(
                    maxWidth = max(0, centerWidth - sidePaddingPx - accessoryBlock),
                    maxHeight = menuHeight
                )
            )
        // Positions use the menu state's target width, not the capsule's measured width.
        val menuWidth = menuState.capsuleTargetWidth
        val positions = floatingAccessoryBarPositions(
            left = sidePaddingPx,
            right = centerWidth,
            menuWidth = menuWidth,
            slotSize = slotSizePx,
            spacing = gapPx,
            hasStart = hasStart,
            hasEnd = hasEnd,
            compact = width < FloatingNavigationBarDefaults.CompactWidthBreakpoint.roundToPx()
        )
        // An active start slot rests at barMin. Otherwise it hides under the capsule's left edge.
        val hiddenStartLeft = if (startActive) positions.barMin else positions.barLeft
        val hiddenEndLeft =
            if (endActive) {
                positions.barMax
            } else {
                // An inactive end slot hides flush with the capsule's right edge.
                positions.barLeft + menuWidth - slotSizePx
            }
        val targets = FloatingAccessoryBarTargets(
            availableWidth = width,
            menuLeft = positions.barLeft.toFloat(),
            menuWidth = menuWidth.toFloat(),
            startLeft = hiddenStartLeft.toFloat(),
            endLeft = hiddenEndLeft.toFloat(),
            startActive = startActive,
            endActive = endActive
        )
        // Stored targets are replaced only when the new ones differ.
        if (state.targets != targets) {
            state.targets = targets
        }

        val initialized = menuState.initialized
        val capsuleLeftPx = if (initialized) {
            menuState.menuLeft.value.roundToInt()
        } else {
            positions.barLeft
        }
        val rtl = layoutDirection == LayoutDirection.Rtl
        // In RTL the left offset is mirrored, for example 360 - 20 - 216 = 124. Absolute drawing
        // uses this mirrored value.
        val capsuleX = if (rtl) width - capsuleLeftPx - capsulePlaceable.width else capsuleLeftPx
        // Centers a slot vertically within the menu height, below the top padding.
        val slotTopPx = verticalPaddingPx + (menuHeight - slotSizePx) / 2f
        val totalHeight = verticalPaddingPx * 2 + menuHeight
        // First known bounds of the large icon, if any.
        val largeIcon = menuState.largeIconBounds.firstOrNull { it != null }

        // The large icon is given exactly its bounds' width. Its height is the part above the
        // capsule top, -top clamped to the icon height; for example top -12 and bottom 40 give 12.
        // Without bounds it is 0 by 0.
        val largeIconPlaceable = measurables
            .first { it.layoutId == "floatingAccessoryBarLargeIcon" }
            .measure(
                if (largeIcon != null) {
                    Constraints.fixed(
                        width = (largeIcon.right - largeIcon.left).roundToInt(),
                        height = (-largeIcon.top)
                            .coerceIn(0f, largeIcon.bottom - largeIcon.top)
                            .roundToInt()
                    )
                } else {
                    Constraints.fixed(0, 0)
                }
            )

        // Accessories are measured without limits. A missing accessory yields null.
        val startPlaceable = measurables
            .firstOrNull { it.layoutId == "floatingAccessoryBarStart" }
            ?.measure(Constraints())
        val endPlaceable = measurables
            .firstOrNull { it.layoutId == "floatingAccessoryBarEnd" }
            ?.measure(Constraints())

        return layout(width, totalHeight) {
            // placeRelative mirrors the capsule in RTL itself, so it takes the unmirrored left.
            capsulePlaceable.placeRelative(capsuleLeftPx, verticalPaddingPx)
            // place does not mirror, so the icon bounds are offset from the already mirrored
            // capsuleX.
            largeIcon?.let { bounds ->
                largeIconPlaceable.place(
                    x = (capsuleX + bounds.left).roundToInt(),
                    y = (verticalPaddingPx + bounds.top).roundToInt()
                )
            }
            state.capsuleRect = Rect(
                left = capsuleX.toFloat(),
                top = verticalPaddingPx.toFloat(),
                right = (capsuleX + capsulePlaceable.width).toFloat(),
                bottom = (verticalPaddingPx + capsulePlaceable.height).toFloat()
            )
            state.availableWidth = width
            state.rtl = rtl
            state.slotTop = slotTopPx
            state.slotSize = slotSizePx.toFloat()

            fun Placeable.PlacementScope.placeAccessory(
                placeable: Placeable?,
                side: FloatingAccessorySide,
                x: Float,
                visible: Boolean
            ) {
                if (placeable == null) return
                // The size is recorded before the hidden check, so it is known even when the slot
                // is not placed.
                side.size = Size(placeable.width.toFloat(), placeable.height.toFloat())
                // Slots that have settled hidden are measured but not placed.
                if (side.settledHidden(visible)) return
                // Centers the content in a slot of slotSizePx starting at x, for example 100 + 24
                // - 20 = 104, and centers it vertically within the menu.
                placeable.placeRelative(
                    x = (x + slotSizePx / 2f - placeable.width / 2f).roundToInt(),
                    y = verticalPaddingPx + (menuHeight - placeable.height) / 2
                )
            }

            // Before initialization the computed hidden position is used; afterwards, the animated
            // one.
            placeAccessory(
                startPlaceable,
                state.start,
                if (initialized) state.startLeft.value else hiddenStartLeft.toFloat(),
                startActive
            )
            placeAccessory(
                endPlaceable,
                state.end,
                if (initialized) state.endLeft.value else hiddenEndLeft.toFloat(),
                endActive
            )
        }
    }
}
