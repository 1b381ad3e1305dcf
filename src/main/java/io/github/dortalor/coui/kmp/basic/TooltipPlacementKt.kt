/*
 * Computes where a tooltip window goes relative to an anchor rectangle inside a viewport, in
 * integer pixels. Start and End anchors resolve to Left or Right by layout direction. Helpers cap
 * the window width for a horizontal side, test whether a side placement would run past the
 * viewport bottom, and choose Above or Below. calculateTooltipPlacement then positions the window,
 * clamps it to the screen edges and derives the transform pivot and arrow. The window size
 * includes insets from TooltipMetrics around the body, so most formulas add or subtract those
 * insets to align the body rather than the window.
 */
@file:JvmName("TooltipPlacementKt")

package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import kotlin.jvm.JvmName
import kotlin.math.abs

/**
 * Start is Left in LTR and Right in RTL, End the reverse; every position not listed falls through
 * to Above.
 */
fun TooltipAnchorPosition.toTooltipSide(layoutDirection: LayoutDirection): TooltipSide {
    return when (this) {
        TooltipAnchorPosition.Below -> TooltipSide.Below
        TooltipAnchorPosition.Left -> TooltipSide.Left
        TooltipAnchorPosition.Right -> TooltipSide.Right
        TooltipAnchorPosition.Start -> {
            if (layoutDirection == LayoutDirection.Ltr) TooltipSide.Left else TooltipSide.Right
        }
        TooltipAnchorPosition.End -> {
            if (layoutDirection == LayoutDirection.Ltr) TooltipSide.Right else TooltipSide.Left
        }
        else -> TooltipSide.Above
    }
}

/**
 * Returns the widest window, insets included, that fits the side: for Left or Right it is limited
 * by the room between anchor and viewport edge, less the anchor gap and screen margin, then
 * clamped to 0..viewport width. Example for Right: styleMaxWidth 200, insets 10 and 10, viewport
 * 400, anchor.right 300, overflow 4, margin 8 gives min(220, 400-300-4+10-8 = 98) = 98.
 */
internal fun tooltipMaxWindowWidth(
    side: TooltipSide,
    anchor: IntRect,
    viewport: IntSize,
    metrics: TooltipMetrics,
    styleMaxWidth: Int,
    spacing: TooltipAnchorSpacing = TooltipAnchorSpacing.Normal,
): Int {
    var width = styleMaxWidth + metrics.insetLeft + metrics.insetRight
    // A gap set on the spacing overrides the metrics gap.
    val overflow = spacing.overflow ?: metrics.overflowSide
    when (side) {
        TooltipSide.Right -> width = minOf(
            width,
            viewport.width - anchor.right - overflow + metrics.insetRight - metrics.screenMargin,
        )
        TooltipSide.Left -> width = minOf(
            width,
            anchor.left - overflow - (metrics.screenMargin - metrics.insetLeft),
        )
        // Vertical sides keep the style width; only the viewport clamp below applies.
        TooltipSide.Above, TooltipSide.Below -> Unit
    }
    return width.coerceAtMost(viewport.width).coerceAtLeast(0)
}

/**
 * Centres the body on the anchor with the same formula as calculateTooltipPlacement, without its
 * floors, and returns true when the body bottom, window height minus the bottom inset, reaches or
 * passes the viewport height.
 */
internal fun tooltipSideFallsBackToVertical(
    anchor: IntRect,
    viewport: IntSize,
    metrics: TooltipMetrics,
    windowHeight: Int,
): Boolean {
    val top = anchor.center.y - (metrics.insetTop + windowHeight - metrics.insetBottom) / 2
    val bottom = top + windowHeight - metrics.insetBottom
    return bottom >= viewport.height
}

/**
 * The preferred side wins if the window fits there, then the other side; if neither fits, the
 * roomier side is taken and its space returned as the second value, with ties going to Below.
 * Example: window 100, above 60, below 80 gives Below to 80. Any preferred value other than Below
 * prefers Above.
 */
internal fun tooltipVerticalSide(
    preferred: TooltipSide,
    anchor: IntRect,
    viewport: IntSize,
    windowHeight: Int,
    spacing: TooltipAnchorSpacing = TooltipAnchorSpacing.Normal,
): Pair<TooltipSide, Int?> {
    val spaceAbove = anchor.top
    // Space below is reduced by the spacing's bottom allowance, while space above is just the
    // anchor's top.
    val spaceBelow = viewport.height - anchor.bottom - spacing.spaceBelowSpacing

    return when (preferred) {
        TooltipSide.Below -> when {
            spaceBelow >= windowHeight -> TooltipSide.Below to null
            spaceAbove >= windowHeight -> TooltipSide.Above to null
            spaceAbove > spaceBelow -> TooltipSide.Above to spaceAbove
            else -> TooltipSide.Below to spaceBelow
        }
        else -> when {
            spaceAbove >= windowHeight -> TooltipSide.Above to null
            spaceBelow >= windowHeight -> TooltipSide.Below to null
            spaceAbove > spaceBelow -> TooltipSide.Above to spaceAbove
            else -> TooltipSide.Below to spaceBelow
        }
    }
}

/**
 * Pivot and arrow are measured in window-local pixels from the clamped base position, before the
 * offset is added to give the returned position.
 */
internal fun calculateTooltipPlacement(
    anchor: IntRect,
    viewport: IntSize,
    windowSize: IntSize,
    requested: TooltipSide,
    metrics: TooltipMetrics,
    showArrow: Boolean,
    offset: IntOffset = IntOffset.Zero,
    arrowFollowsOffset: Boolean = false,
    layoutDirection: LayoutDirection = LayoutDirection.Ltr,
    spacing: TooltipAnchorSpacing = TooltipAnchorSpacing.Normal,
): TooltipPlacement {
    // Only the vertical branch may change side; Left and Right are never flipped here.
    var side = requested
    val windowWidth = windowSize.width
    val windowHeight = windowSize.height
    val anchorCenter = anchor.center

    var baseX: Int
    var baseY: Int

    when (requested) {
        TooltipSide.Right, TooltipSide.Left -> {
            val overflow = spacing.overflow ?: metrics.overflowSide
            baseX = if (requested == TooltipSide.Left) anchor.left - windowWidth - overflow else anchor.right + overflow
            // Centres the body, which spans insetTop to windowHeight minus insetBottom, on the
            // anchor's vertical centre.
            val idealOffset = anchorCenter.y - (metrics.insetTop + windowHeight - metrics.insetBottom) / 2
            val minOffset = -metrics.insetTop
            baseY = idealOffset.coerceAtLeast(minOffset)
        }
        TooltipSide.Above, TooltipSide.Below -> {
            val idealX = anchorCenter.x - windowWidth / 2
            // Keeps the body's right edge, window right minus insetRight, screenMargin away from
            // the viewport's right edge.
            val maxX = viewport.width - (windowWidth - metrics.insetRight + metrics.screenMargin)
            baseX = idealX.coerceAtMost(maxX)
            // The height limit returned with the side is not used here; only the side is taken.
            val resolved = tooltipVerticalSide(requested, anchor, viewport, windowHeight, spacing)
            side = resolved.first
            val isAbove = side == TooltipSide.Above
            baseY = if (isAbove) anchor.top - windowHeight - (spacing.overflow ?: metrics.overflowAbove) else anchor.bottom + (spacing.overflow ?: metrics.overflowBelow)
        }
    }

    // The left clamp runs after the right clamp, so on a narrow viewport the body's left edge at
    // screenMargin wins; the baseY floor of 0 is stricter than the -insetTop floor used for side
    // placement.
    val edgeLimit = metrics.screenMargin - metrics.insetLeft
    baseX = baseX.coerceAtLeast(edgeLimit)
    baseY = baseY.coerceAtLeast(0)

    // Pivot is the anchor centre as a fraction of the window; zero sizes fall back to 0.5.
    val relYForPivot = anchorCenter.y - baseY
    val pivot = when (side) {
        TooltipSide.Right -> TransformOrigin(0f, if (windowHeight != 0) relYForPivot.toFloat() / windowHeight else 0.5f)
        TooltipSide.Left -> TransformOrigin(1f, if (windowHeight != 0) relYForPivot.toFloat() / windowHeight else 0.5f)
        TooltipSide.Above, TooltipSide.Below -> {
            // Example: anchor x 150, baseX 100, width 200 gives 0.25; relX at or past the width
            // pins to 1, and a negative relX uses its magnitude.
            val relX = anchorCenter.x - baseX
            TransformOrigin(if (relX >= windowWidth) 1f else if (windowWidth != 0) abs(relX).toFloat() / windowWidth else 0.5f, if (side == TooltipSide.Below) 0f else 1f)
        }
    }

    // In RTL the x offset is mirrored, so a positive value moves the window left.
    val effectiveOffsetX = if (layoutDirection == LayoutDirection.Rtl) -offset.x else offset.x

    // Arrow after popup offset: anchor relative to popup.
    val arrowShiftX = if (arrowFollowsOffset) 0 else -effectiveOffsetX
    // Without following, the arrow is shifted back by the offset so it keeps pointing at the
    // anchor after the window moves; arrowShiftX is used only for Above and Below, arrowShiftY
    // only for Left and Right.
    val arrowShiftY = if (arrowFollowsOffset) 0 else -offset.y

    var arrowDir: TooltipArrowDirection? = null
    var arrowTl = Offset.Zero

    if (showArrow) {
        val density = metrics.density
        val cornerThreshold = metrics.arrowCornerThreshold
        when (side) {
            TooltipSide.Right, TooltipSide.Left -> {
                val isLeft = side == TooltipSide.Left
                val sizeStraight = TooltipArrowDirection.Right.size(density)
                val sizeCorner = TooltipArrowDirection.RightUp.size(density)
                // For Right the arrow sits in the left inset and overlaps the body by embed; for
                // Left the expression reduces to windowWidth minus insetRight minus twice embed.
                val arrowLeft = if (isLeft) windowWidth - (metrics.insetRight - sizeStraight.width + metrics.embed) - sizeStraight.width - metrics.embed else metrics.insetLeft - sizeStraight.width + metrics.embed
                // Arrow top centred on the anchor and truncated to a whole pixel; bottomOverflow
                // is the room left under the arrow.
                val intendedTop = (anchorCenter.y - baseY - sizeStraight.height / 2f).toInt().toFloat()
                val bottomOverflow = windowHeight - intendedTop - sizeStraight.height
                val safeMin = metrics.insetTop + cornerThreshold
                val safeBottom = cornerThreshold + metrics.insetBottom
                // A straight arrow is used unless it would come within cornerThreshold of the
                // body's top or bottom, where a corner variant is pinned at that limit. Example:
                // insetTop 8, threshold 12 gives safeMin 20, so intendedTop 15 yields an up-corner
                // arrow at 20.
                when {
                    intendedTop < safeMin -> {
                        arrowDir = if (isLeft) TooltipArrowDirection.RightUp else TooltipArrowDirection.LeftUp
                        arrowTl = Offset(arrowLeft, safeMin.toInt().toFloat() + arrowShiftY)
                    }
                    bottomOverflow < safeBottom -> {
                        arrowDir = if (isLeft) TooltipArrowDirection.RightDown else TooltipArrowDirection.LeftDown
                        arrowTl = Offset(arrowLeft, windowHeight - safeBottom.toInt() - sizeCorner.height + arrowShiftY)
                    }
                    else -> {
                        arrowDir = if (isLeft) TooltipArrowDirection.Right else TooltipArrowDirection.Left
                        arrowTl = Offset(arrowLeft, intendedTop + arrowShiftY)
                    }
                }
            }

            TooltipSide.Above, TooltipSide.Below -> {
                val isBelow = side == TooltipSide.Below
                val sizeStraight = TooltipArrowDirection.Up.size(density)
                val sizeCorner = TooltipArrowDirection.UpRight.size(density)
                val anchorRelX = anchorCenter.x - baseX
                // Arrow left is centred on the anchor relative to the window, with the half width
                // truncated, plus the offset compensation.
                val intendedLeft = anchorRelX - (sizeStraight.width / 2f).toInt() + arrowShiftX
                val rightOverflow = windowWidth - intendedLeft - sizeStraight.width
                val safePadding = metrics.insetLeft + cornerThreshold + metrics.edgeExtra
                // edgeExtra widens the right safe zone only for Below, while the left zone always
                // includes it.
                val safeRight = cornerThreshold + metrics.insetRight + if (isBelow) metrics.edgeExtra else 0f
                val resultLeft: Float
                val arrowHeightForTop: Float

                when {
                    intendedLeft < safePadding -> {
                        arrowDir = if (isBelow) TooltipArrowDirection.UpLeft else TooltipArrowDirection.DownLeft
                        // Corner arrows take the anchor's x in viewport coordinates rather than
                        // relative to baseX, floored at the corner minimum; the right case mirrors
                        // this with the anchor's distance from the viewport's right edge.
                        resultLeft = anchorCenter.x.coerceAtLeast((cornerThreshold + metrics.insetRight + metrics.edgeExtra).toInt()).toFloat()
                        arrowHeightForTop = sizeCorner.height
                    }
                    rightOverflow < safeRight -> {
                        arrowDir = if (isBelow) TooltipArrowDirection.UpRight else TooltipArrowDirection.DownRight
                        val rightBound = (viewport.width - anchorCenter.x).coerceAtLeast((cornerThreshold + metrics.insetRight + metrics.edgeExtra).toInt())
                        resultLeft = windowWidth - rightBound - sizeCorner.width
                        arrowHeightForTop = sizeCorner.height
                    }
                    else -> {
                        arrowDir = if (isBelow) TooltipArrowDirection.Up else TooltipArrowDirection.Down
                        resultLeft = intendedLeft.toFloat()
                        arrowHeightForTop = sizeStraight.height
                    }
                }

                // For Below the arrow bottom sits embed pixels inside the body top at insetTop;
                // for Above the expression reduces to windowHeight minus insetBottom minus embed,
                // so the arrow top sits embed inside the body bottom.
                val arrowShiftTop = if (isBelow) {
                    metrics.insetTop - arrowHeightForTop + metrics.embed
                } else {
                    windowHeight - (metrics.insetBottom - arrowHeightForTop + metrics.embed) - arrowHeightForTop
                }

                arrowTl = Offset(resultLeft, arrowShiftTop)
            }
        }
    }

    // The offset is added after all clamping, so it can move the window past screenMargin or above
    // the viewport top.
    val finalX = baseX + effectiveOffsetX
    val finalY = baseY + offset.y

    return TooltipPlacement(
        position = IntOffset(finalX, finalY),
        side = side,
        arrow = arrowDir,
        arrowTopLeft = arrowTl,
        pivot = pivot,
    )
}
