/*
 * Lays out a snackbar from a required message slot and optional icon, action and dismiss slots,
 * found by layoutId. The optional slots are measured first. The width left over for the message
 * then decides between a single horizontal row and a vertical form with the action on its own row
 * below. The chosen orientation is written back into the MutableState passed in. Placement uses
 * placeRelative, so start and end positions mirror in right-to-left layouts.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Constraints
import kotlin.math.max

internal class SnackbarMeasurePolicy(
    private val insideMargin: PaddingValues,
    private val visuals: SnackbarVisuals,
    private val isVerticalState: MutableState<Boolean>
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // first throws NoSuchElementException when no child has the Message id, so the message is
        // required; the other slots may be absent and then count as zero.
        val messageMeasurable = measurables.first { it.layoutId == SnackbarSlot.Message }
        val iconMeasurable = measurables.firstOrNull { it.layoutId == SnackbarSlot.Icon }
        val actionMeasurable = measurables.firstOrNull { it.layoutId == SnackbarSlot.Action }
        val dismissMeasurable = measurables.firstOrNull { it.layoutId == SnackbarSlot.Dismiss }

        val layoutLeftMargin = insideMargin.calculateStartPadding(layoutDirection).roundToPx()
        val layoutRightMargin = insideMargin.calculateEndPadding(layoutDirection).roundToPx()
        val layoutTopMargin = insideMargin.calculateTopPadding().roundToPx()
        val layoutBottomMargin = insideMargin.calculateBottomPadding().roundToPx()
        // Replaces layoutRightMargin when an action ends the horizontal row, and sets the action's
        // end inset in the vertical form.
        val actionRightMargin = SnackbarActionEndMargin.roundToPx()
        val actionEndSpacing = SnackbarActionSpacing.roundToPx()
        val iconLabelSpacing = SnackbarIconSpacing.roundToPx()
        // Fallback width used when the incoming width is unbounded
        val containerWidth =
            if (constraints.hasBoundedWidth) constraints.maxWidth else 1073741823
        // Constraints() has zero minimums and no maximums, so icon and dismiss take their own
        // preferred size whatever the incoming limits are.
        val fullHeightConstraints = Constraints()
        val iconPlaceable = iconMeasurable?.measure(fullHeightConstraints)
        val dismissPlaceable = dismissMeasurable?.measure(fullHeightConstraints)
        // The action may take nearly the full width, clamped at zero, since in the vertical form
        // it gets a row of its own.
        val actionPlaceable = actionMeasurable?.measure(
            Constraints(
                maxWidth = (containerWidth - layoutLeftMargin - actionRightMargin -
                        actionEndSpacing).coerceAtLeast(0)
            )
        )
        val iconSlotWidth = iconPlaceable?.let { it.width + iconLabelSpacing } ?: 0
        val dismissButtonWidth = dismissPlaceable?.width ?: 0
        val actionSlotWidth = actionPlaceable?.let { it.width + actionEndSpacing } ?: 0
        val layoutRightMarginAfterAction =
            if (actionPlaceable != null && dismissPlaceable == null) actionRightMargin else layoutRightMargin
        // For example, with 400 px available, a 16 px start margin, a 24 px icon plus 8 px
        // spacing, a 60 px action plus 8 px spacing, no dismiss and a 12 px action end margin, the
        // message gets 400 - 16 - 32 - 68 - 0 - 12 = 272 px.
        val messageMaxWidth = containerWidth - layoutLeftMargin - iconSlotWidth -
                actionSlotWidth - dismissButtonWidth - layoutRightMarginAfterAction
        // A line break in the message forces the vertical form even when the text would fit;
        // otherwise the message's unwrapped single-line width is compared with the room left in
        // the row.
        val isVertical =
            visuals.message.contains('\n') ||
                    messageMeasurable.maxIntrinsicWidth(Constraints.Infinity) > messageMaxWidth
        // Keep the stored orientation in sync with the measured one.
        if (isVertical != isVerticalState.value) {
            isVerticalState.value = isVertical
        }

        return if (!isVertical) {
            // Horizontal layout
            val messagePlaceable =
                messageMeasurable.measure(Constraints(maxWidth = messageMaxWidth.coerceAtLeast(0)))

            val iconVerticalMargin = SnackbarIconVerticalMargin.roundToPx()
            // The row is as tall as the tallest of these: the message, action and dismiss each
            // with top and bottom margins, and the icon with its own margin on both sides. The
            // result is clamped to the incoming height range.
            val layoutHeight = listOf(
                layoutTopMargin + messagePlaceable.height + layoutBottomMargin,
                iconPlaceable?.let { it.height + iconVerticalMargin * 2 } ?: 0,
                actionPlaceable?.let {
                    layoutTopMargin + it.height + layoutBottomMargin
                } ?: 0,
                dismissPlaceable?.let { it.height + layoutTopMargin + layoutBottomMargin } ?: 0
            )
                .max()
                .coerceIn(constraints.minHeight, constraints.maxHeight)

            val totalWidth = layoutLeftMargin + iconSlotWidth + messagePlaceable.width +
                    actionSlotWidth + dismissButtonWidth + layoutRightMarginAfterAction
            // A bounded width is always filled completely; the summed content width is used only
            // when the width is unbounded.
            val layoutWidth = if (constraints.hasBoundedWidth) {
                containerWidth
            } else {
                totalWidth
            }.coerceIn(constraints.minWidth, containerWidth)

            layout(layoutWidth, layoutHeight) {
                var xOffset = layoutLeftMargin
                if (iconPlaceable != null) {
                    iconPlaceable.placeRelative(xOffset, (layoutHeight - iconPlaceable.height) / 2)
                    xOffset += iconSlotWidth
                }
                messagePlaceable.placeRelative(xOffset, (layoutHeight - messagePlaceable.height) / 2)
                // End-side slots are placed from the end edge inward, dismiss outermost and the
                // action directly before it.
                var xEndOffset = layoutWidth - layoutRightMarginAfterAction
                if (dismissPlaceable != null) {
                    xEndOffset -= dismissPlaceable.width
                    dismissPlaceable.placeRelative(xEndOffset, (layoutHeight - dismissPlaceable.height) / 2)
                }
                if (actionPlaceable != null) {
                    xEndOffset -= actionPlaceable.width
                    actionPlaceable.placeRelative(xEndOffset, (layoutHeight - actionPlaceable.height) / 2)
                }
            }
        } else {
            // Vertical layout
            val topMarginFraction = SnackbarVerticalTopMargin.roundToPx()
            // Here the message no longer shares its row with the action, so only the icon and
            // dismiss widths and the normal end margin are taken off.
            val messagePlaceable = messageMeasurable.measure(
                Constraints(
                    maxWidth = (containerWidth - layoutLeftMargin - iconSlotWidth - dismissButtonWidth -
                            layoutRightMargin)
                        .coerceAtLeast(0)
                )
            )
            // The first row is as tall as its tallest item, and the icon, message and dismiss are
            // each centered within it.
            val textAndIconHeight = max(
                messagePlaceable.height,
                max(iconPlaceable?.height ?: 0, dismissPlaceable?.height ?: 0)
            )
            // The action row starts below textAndIconHeight, the full height of the first row.
            val actionTopMargin = topMarginFraction + textAndIconHeight +
                    SnackbarVerticalActionSpacing.roundToPx()
            // For example, a top of 12, a first row of 40, spacing of 8, a 36 px action and an 8
            // px action bottom margin give 60 + 36 + 8 = 104, unless the first row plus the bottom
            // margin is larger.
            val layoutHeight =
                (actionPlaceable?.let {
                    val actionBottomMargin = SnackbarVerticalActionBottomMargin
                    max(
                        actionTopMargin + it.height + actionBottomMargin.roundToPx(),
                        topMarginFraction + textAndIconHeight + layoutBottomMargin
                    )
                } ?: (topMarginFraction + textAndIconHeight + layoutBottomMargin))
                    .coerceIn(constraints.minHeight, constraints.maxHeight)

            val textAndIconWidth = layoutLeftMargin + iconSlotWidth +
                    messagePlaceable.width + dismissButtonWidth + layoutRightMargin
            // With an unbounded width this is the wider of the first row and the action row with
            // its margins.
            val contentWidth = max(
                textAndIconWidth,
                if (actionPlaceable != null) {
                    actionPlaceable.width + layoutLeftMargin + actionRightMargin
                } else {
                    0
                }
            )
            val layoutWidth = if (constraints.hasBoundedWidth) {
                containerWidth
            } else {
                contentWidth
            }.coerceIn(constraints.minWidth, containerWidth)

            layout(layoutWidth, layoutHeight) {
                var xOffset = layoutLeftMargin
                if (iconPlaceable != null) {
                    iconPlaceable.placeRelative(
                        xOffset,
                        topMarginFraction + (textAndIconHeight - iconPlaceable.height) / 2
                    )
                    xOffset += iconSlotWidth
                }
                messagePlaceable.placeRelative(
                    xOffset,
                    topMarginFraction + (textAndIconHeight - messagePlaceable.height) / 2
                )
                if (dismissPlaceable != null) {
                    dismissPlaceable.placeRelative(
                        layoutWidth - layoutRightMargin - dismissPlaceable.width,
                        topMarginFraction + (textAndIconHeight - dismissPlaceable.height) / 2
                    )
                }
                // The action is aligned to the end edge at actionRightMargin and starts below the
                // first row at actionTopMargin.
                actionPlaceable?.placeRelative(
                    layoutWidth - actionRightMargin - actionPlaceable.width,
                    actionTopMargin
                )
            }
        }
    }
}
