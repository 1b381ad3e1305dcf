/*
 * Lays out and draws a row of page dots in which only a sliding window shows dots at full size,
 * while dots outside it shrink level by level to nothing. The window sits at the fractional
 * position maskOffset, counted in dot indices. setDotsCount changes the count one dot at a time
 * and re-applies the position at each step. setCurrentPosition moves the window and calls
 * layoutDots, which recomputes radii, centers and the visible span. In the middle of a swipe,
 * layoutDots also rebuilds the stretched trace paths through updatePath. draw and clickedDotIndex
 * only read the state left by the last layout, and the Path fields are reused and reset on every
 * rebuild.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

internal class PageIndicatorModel(
    private val normalDotSize: Float,
    mediumDotSize: Float,
    smallDotSize: Float,
    dotSpacing: Float
) {
    /**
     * Gap left between the edges of neighbouring dots, equal to twice dotSpacing.
     */
    private val interval = dotSpacing * 2
    private var currentIndex = 0
    private var currentOffset = 0f
    private var visibleStart = 0f
    private var visibleEnd = 0f
    private var horizontalOffset = 0f
    /**
     * Start of the window in dot-index units; it may be fractional while a swipe is in progress.
     */
    private var maskOffset = 0f
    /**
     * Swipe direction, set only when the position leaves the level-0 window; maskedSize uses it to
     * choose which side of a radius ramp gets clamped.
     */
    private var movingToEnd = false
    private var count = 0
    /**
     * Four nested mask levels: level i spans offsets maskIndex[i]..maskIndex[i]+maskSize[i]
     * relative to maskOffset, so the spans are [0,3] (or [0,5]), [-1,4], [-2,5] and [-3,6], each
     * one dot wider on both sides.
     */
    private val maskIndex = floatArrayOf(0f, -1f, -2f, -3f)
    private val maskSize = floatArrayOf(3f, 5f, 7f, 9f)
    /**
     * Radius for each mask level; level 3 has radius 0, so dots past the outermost ring disappear.
     */
    private val scaleSize = floatArrayOf(normalDotSize / 2, mediumDotSize / 2, smallDotSize / 2, 0f)
    private var radii = FloatArray(0)
    private var centers = FloatArray(0)

    private val traceRect = Path()
    private val tracePath = Path()
    private val pathUp = Path()
    private val pathDown = Path()
    private val clipRect = Path()
    private val pathLeft = Path()
    private val pathRight = Path()
    private val withoutUp = Path()

    /**
     * Width of min(MAX_VISIBLE_DOTS, count) slots, each holding one normal dot plus one interval.
     */
    fun visibleWidth(): Float =
        min(MAX_VISIBLE_DOTS, count) * (interval + normalDotSize)

    /**
     * Steps one dot at a time so that every intermediate count re-runs verifyMask and the layout;
     * a negative newCount is treated as 0.
     */
    fun setDotsCount(newCount: Int) {
        while (count < newCount) {
            count++
            verifyMask(false)
            setCurrentPosition(currentIndex, currentOffset)
        }

        while (count > max(0, newCount)) {
            count--
            if (currentIndex + currentOffset > count - 1) {
                currentIndex = max(0, count - 1)
                currentOffset = 0f
            }
            verifyMask(true)
            setCurrentPosition(currentIndex, currentOffset)
        }
    }

    /**
     * When removing a dot, the window moves back one dot while count is still at least
     * MAX_VISIBLE_DOTS and resets otherwise; level 0 widens to 5 when there are fewer dots than
     * MAX_VISIBLE_DOTS.
     */
    private fun verifyMask(removing: Boolean) {
        if (removing) {
            maskOffset = if (count >= MAX_VISIBLE_DOTS) {
                max(0f, maskOffset - 1f)
            } else {
                0f
            }
        }
        maskSize[0] = if (count < MAX_VISIBLE_DOTS) 5f else 3f
    }

    fun setCurrentPosition(index: Int, offset: Float) {
        // For an out-of-range position the stored state is kept, but the layout is still redone;
        // with count 0, every index is rejected.
        if (index + offset > count - 1 || index < 0) {
            layoutDots()
            return
        }

        val indexOffset = index + offset
        val previousIndexOffset = currentIndex + currentOffset
        currentIndex = index
        currentOffset = offset

        val rightBoundary = maskIndex[0] + maskSize[0] + maskOffset
        val leftBoundary = maskIndex[0] + maskOffset
        // Inside the window the previous direction is kept.
        if (indexOffset > rightBoundary) {
            movingToEnd = true
        } else if (indexOffset < leftBoundary) {
            movingToEnd = false
        }

        // Slides the window so that a position past its right edge (or past the floored right
        // edge) sits exactly on that edge. For example, with maskOffset 0 and position 3.4,
        // maskOffset becomes 0.4; the else branch mirrors this on the left edge.
        if (indexOffset > rightBoundary ||
            indexOffset > floor(maskOffset) + maskIndex[0] + maskSize[0] &&
            indexOffset < rightBoundary
        ) {
            maskOffset = indexOffset - maskIndex[0] - maskSize[0]
        } else if (indexOffset < leftBoundary ||
            indexOffset > leftBoundary &&
            indexOffset < maskIndex[0] + ceil(maskOffset)
        ) {
            maskOffset = indexOffset - maskIndex[0]
        }

        // Snaps the window to a whole dot once a swipe crosses back over an edge. For example,
        // with maskOffset 0.4, a move from 3.4 to 2.9 leaves the previous step unchanged, and this
        // line then floors maskOffset to 0.
        if (previousIndexOffset > indexOffset &&
            previousIndexOffset >= maskIndex[0] + floor(maskOffset) + maskSize[0] &&
            indexOffset <= maskIndex[0] + maskSize[0] + floor(maskOffset)
        ) {
            maskOffset = floor(maskOffset)
        } else if (
            previousIndexOffset < indexOffset &&
            previousIndexOffset <= maskIndex[0] + ceil(maskOffset) &&
            indexOffset >= maskIndex[0] + ceil(maskOffset)
        ) {
            maskOffset = ceil(maskOffset)
        }

        layoutDots()
    }

    private fun layoutDots() {
        // Scroll amount in dot slots: maskOffset minus one, clamped to 0..count-MAX_VISIBLE_DOTS.
        // For example, maskOffset 2.5 gives 1.5, so visibleStart is 1.5 intervals.
        val translationCount = if (count < MAX_VISIBLE_DOTS) {
            0f
        } else {
            min((count - MAX_VISIBLE_DOTS).toFloat(), max(0f, maskOffset - 1f))
        }
        visibleStart = translationCount * interval

        val layoutBaseSize = scaleSize[0]
        val layoutMediumSize = scaleSize[1]
        val layoutSmallSize = scaleSize[2]

        if (count < MAX_VISIBLE_DOTS) {
            visibleEnd = visibleStart + (normalDotSize + interval) * count
            horizontalOffset = 0f
        } else {
            // Six intervals plus four full-size diameters and two medium diameters;
            // minVisibleWidth swaps one medium diameter for a small one.
            val maxContentWidth = (interval * 6f) +
                4f * layoutBaseSize * 2f +
                2f * layoutMediumSize * 2f
            val minVisibleWidth = (interval * 6f) +
                4f * layoutBaseSize * 2f +
                layoutMediumSize * 2f +
                layoutSmallSize * 2f

            visibleEnd = visibleStart + when {
                // Near the start, the width blends linearly from the minimum to the maximum; a
                // translation of 0.5 gives the halfway value.
                translationCount < 1f -> {
                    minVisibleWidth + (maxContentWidth - minVisibleWidth) * translationCount
                }

                translationCount > count - MAX_VISIBLE_DOTS -> {
                    maxContentWidth + (minVisibleWidth - maxContentWidth) * (translationCount - count + MAX_VISIBLE_DOTS)
                }

                else -> maxContentWidth
            }

            // Centers maxContentWidth inside six full slots.
            horizontalOffset = ((normalDotSize + interval) * 6f - maxContentWidth) / 2f
        }

        // The arrays are reallocated only when count changes; draw and updatePath index into them.
        if (radii.size != count) {
            radii = FloatArray(count)
            centers = FloatArray(count)
        }

        // Dots are laid end to end, each taking its diameter plus one interval. A dot with radius
        // 0 still takes one interval, so center1 = interval/2 + 2·r0 + interval + r1.
        var nextCenter = interval / 2
        repeat(count) { index ->
            val radius = dotRadius(index)
            radii[index] = radius
            centers[index] = nextCenter + radius
            nextCenter += interval + radius * 2
        }

        // The trace shape is needed only while the position sits between two dots.
        if (currentOffset != 0f) {
            updatePath()
        }
    }

    /**
     * Takes the first mask level, innermost first, whose span contains the dot's position relative
     * to the window. For example, with maskOffset 0, index 2 falls in level 0 and gets the full
     * radius, and index 4 falls in level 1.
     */
    private fun dotRadius(index: Int): Float {
        val offset = index - maskOffset
        for (maskIndex in 0 until maskIndex.size) {
            if (offset >= this.maskIndex[maskIndex] &&
                offset <= this.maskIndex[maskIndex] + maskSize[maskIndex]
            ) {
                return maskedSize(maskIndex, offset)
            }
        }
        return 0f
    }

    /**
     * Level 0 returns the full radius. Left of the window, the radius is eased between this
     * level's radius and the inner level's radius over the distance between their starts. Right of
     * the window, the same is done from the level's outer end. The factor 2 makes the linear term
     * reach its min or max clamp at half the distance.
     */
    private fun maskedSize(maskLevel: Int, offset: Float): Float {
        val radius = scaleSize
        return if (maskLevel == 0) {
            radius[0]
        } else if (offset < maskIndex[0]) {
            val currentRadius = radius[maskLevel - 1]
            val nextRadius = radius[maskLevel]
            val currentPosition = maskIndex[maskLevel - 1]
            val nextPosition = maskIndex[maskLevel]
            val distance = currentPosition - nextPosition
            val progress = ease(offset - nextPosition)
            if (movingToEnd) {
                max(nextRadius, currentRadius - (currentRadius - nextRadius) * 2f * (1f - progress / distance))
            } else {
                min(currentRadius, nextRadius + (currentRadius - nextRadius) * 2f * progress / distance)
            }
        } else if (offset <= maskIndex[0] + maskSize[0]) {
            0f
        } else {
            val currentRadius = radius[maskLevel - 1]
            val nextRadius = radius[maskLevel]
            val currentPosition = maskIndex[maskLevel] + maskSize[maskLevel]
            val previousPosition = maskIndex[maskLevel - 1] + maskSize[maskLevel - 1]
            val distance = currentPosition - previousPosition
            val progress = ease(currentPosition - offset)
            if (movingToEnd) {
                min(currentRadius, nextRadius + (currentRadius - nextRadius) * 2f * progress / distance)
            } else {
                max(nextRadius, currentRadius - (currentRadius - nextRadius) * 2f * (1f - progress / distance))
            }
        }
    }

    /**
     * In RTL, the layout is mirrored about visibleEnd+horizontalOffset; in LTR, it is shifted so
     * that visibleStart lands at horizontalOffset. The finally block restores the canvas and its
     * size even if drawing throws.
     */
    fun draw(scope: DrawScope, colors: PageIndicatorColors, rtl: Boolean) {
        val drawContext = scope.drawContext
        val canvasSize = drawContext.size
        drawContext.canvas.save()

        try {
            val transform = drawContext.transform
            if (rtl) {
                transform.translate(visibleEnd + horizontalOffset, 0f)
                transform.scale(-1f, 1f, Offset.Zero)
            } else {
                transform.translate(horizontalOffset - visibleStart, 0f)
            }

            repeat(count) { index ->
                if (currentOffset == 0f || index != currentIndex && index - 1 != currentIndex) {
                    val radius = radii[index]
                    val center = centers[index]
                    // Zero-radius dots and dots entirely outside visibleStart..visibleEnd are not
                    // drawn.
                    if (radius > 0f && center + radius >= visibleStart && center - radius <= visibleEnd) {
                        val color = if (index == currentIndex) colors.traceColor else colors.dotColor
                        scope.drawCircle(
                            color = color,
                            radius = radius,
                            center = Offset(center, normalDotSize / 2f)
                        )
                    }
                }
            }

            // Same guard as updatePath, so the paths drawn here are the ones built for the current
            // state.
            if (currentOffset != 0f && currentIndex < count - 1) {
                val colorProgress = colorFactor()
                // When the colour is only partly on, the trace is split at middleX. The half the
                // swipe started from keeps traceColor, and the other half gets the argbEvaluate
                // blend.
                if (colorProgress == 1f) {
                    scope.drawPath(tracePath, colors.traceColor)
                } else {
                    val interpolatedColor = argbEvaluate(colorProgress, colors.dotColor, colors.traceColor)
                    if (currentOffset <= 0.5f) {
                        scope.drawPath(pathLeft, colors.traceColor)
                        scope.drawPath(pathRight, interpolatedColor)
                    } else {
                        scope.drawPath(pathLeft, interpolatedColor)
                        scope.drawPath(pathRight, colors.traceColor)
                    }
                }
            }
        } finally {
            drawContext.canvas.restore()
            drawContext.size = canvasSize
        }
    }

    /**
     * Undoes draw's transform to get layout x. Returns the first dot whose circle covers x,
     * otherwise the dot with the nearest center (the earlier one on a tie), or -1 when there are
     * no dots.
     */
    fun clickedDotIndex(x: Float, rtl: Boolean): Int {
        var x = x
        var dotIndex = -1
        var distance = 0f
        if (rtl) {
            x = visibleEnd + horizontalOffset - x
        } else {
            x -= horizontalOffset
            x += visibleStart
        }

        repeat(count) { index ->
            val currentDistance = abs(x - centers[index])
            if (currentDistance <= radii[index] && radii[index] > 0f) {
                return index
            }

            val currentAbsoluteDistance = abs(x - centers[index])
            if (dotIndex == -1 || currentAbsoluteDistance < distance) {
                dotIndex = index
                distance = currentAbsoluteDistance
            }
        }
        return dotIndex
    }

    /**
     * Ramps from 0 to 1 over the first COLOR_FACTOR_THRESHOLD of the offset, stays at 1 in the
     * middle, and falls from 0.95 onward. For example, 0.975 gives 0.025/COLOR_FACTOR_THRESHOLD.
     */
    private fun colorFactor(): Float =
        when {
            currentOffset <= COLOR_FACTOR_THRESHOLD -> currentOffset / COLOR_FACTOR_THRESHOLD
            currentOffset >= 0.95f -> {
                (1f - currentOffset) / COLOR_FACTOR_THRESHOLD
            }

            else -> 1f
        }

    /**
     * Returns 0 below 0.05 and from 0.95 up. Between those, it is half an eased ramp that peaks at
     * offset 0.5 and mirrors on the way down; 0.275 gives ease(0.5)/2. The result is always
     * clamped to 0.005..0.495.
     */
    private fun moveFactor(): Float {
        val factor = when {
            currentOffset <= 0.05f || currentOffset > 0.5f -> {
                if (currentOffset <= 0.5f || currentOffset >= 0.95f) {
                    0f
                } else {
                    ease((1f - currentOffset - 0.05f) / 0.45f) / 2f
                }
            }

            else -> ease((currentOffset - 0.05f) / 0.45f) / 2f
        }
        return factor.coerceIn(0.005f, 0.495f)
    }

    private fun updatePath() {
        if (currentIndex >= count - 1) return

        val leftCenter = centers[currentIndex]
        val leftRadius = radii[currentIndex]
        val rightCenter = centers[currentIndex + 1]
        val rightRadius = radii[currentIndex + 1]

        val lowerYLimit = normalDotSize / 2f
        val offset = moveFactor()
        // The moving end shifts by moveFactor·2 times the center distance (r0 + r1 + interval). A
        // factor of 0.25 moves it half the distance, and 0.495 moves it nearly all of it. The left
        // end moves first, then the right end.
        val leftOffset = if (currentOffset <= 0.5f) {
            offset * (leftRadius + rightRadius + interval) * 2f
        } else {
            0f
        }
        val rightOffset = if (currentOffset <= 0.5f) {
            0f
        } else {
            offset * (leftRadius + rightRadius + interval) * 2f
        }

        val leftMaxX = leftCenter + leftOffset
        // The neck point rises with the factor, since leftMinY = lowerYLimit − r·sqrt(1 − 4(0.5 −
        // f)²). It sits at the center line near factor 0 and at the top of the circle at 0.5;
        // max(0,…) keeps the square root non-negative.
        val leftMinX = leftCenter + leftOffset + (0.5f - offset) * leftRadius * 2f
        val leftMinY = lowerYLimit -
            sqrt(
                max(0f, leftRadius * leftRadius - 2f * (0.5f - offset) * leftRadius * 2f * (0.5f - offset) * leftRadius)
            )

        val rightMaxX = rightCenter - rightOffset
        val rightMinX = rightCenter - rightOffset - (0.5f - offset) * rightRadius * 2f
        val rightMinY = lowerYLimit -
            sqrt(
                max(0f, rightRadius * rightRadius - 2f * (0.5f - offset) * rightRadius * 2f * (0.5f - offset) * rightRadius)
            )

        val middleX = (leftMinX + rightMinX) / 2f
        // Control point of the quadratic top edge; when the neck is on the center line the formula
        // would divide by zero, so the top of the circle is used instead.
        val topControlY = if (leftMinY - lowerYLimit == 0f) {
            lowerYLimit - leftRadius
        } else {
            (leftRadius * leftRadius - (middleX - leftCenter - leftOffset) * (leftMinX - leftCenter - leftOffset)) /
                (leftMinY - lowerYLimit) + lowerYLimit
        }
        // asin(2(0.5 − f)) in degrees: 90 at factor 0, 30 at 0.25 and 0 at 0.5.
        val topArcSweep = (180.0 / PI * asin((2f * (0.5f - offset)).coerceIn(-1f, 1f)).toDouble())
            .toFloat()

        val left = leftCenter - leftRadius
        val right = rightCenter + rightRadius
        // top and bottom use leftRadius for both ends of the trace.
        val top = lowerYLimit - leftRadius
        val bottom = lowerYLimit + leftRadius

        // Full-height rectangle spanning both dots; the areas above and below the outline are cut
        // from it.
        traceRect.reset()
        traceRect.addRect(Rect(left, 0f, right, normalDotSize))

        // The region above the trace outline, closed along y = 0.
        pathUp.reset()
        pathUp.moveTo(left, lowerYLimit)
        pathUp.arcTo(
            Rect(left, top, leftCenter + leftRadius, bottom),
            180f,
            90f,
            false
        )
        pathUp.lineTo(leftMaxX, top)
        pathUp.arcTo(
            Rect(left + leftOffset, top, leftCenter + leftRadius + leftOffset, bottom),
            270f,
            topArcSweep,
            false
        )
        pathUp.quadraticTo(middleX, topControlY, rightMinX, rightMinY)
        pathUp.arcTo(
            Rect(
                rightCenter - rightRadius - rightOffset,
                lowerYLimit - rightRadius,
                right - rightOffset,
                lowerYLimit + rightRadius
            ),
            270f - topArcSweep,
            topArcSweep,
            false
        )
        pathUp.lineTo(rightCenter, lowerYLimit - rightRadius)
        pathUp.arcTo(
            Rect(rightCenter - rightRadius, lowerYLimit - rightRadius, right, lowerYLimit + rightRadius),
            270f,
            90f,
            false
        )
        pathUp.lineTo(right, 0f)
        pathUp.lineTo(left, 0f)
        pathUp.close()

        // The region below the trace, closed along y = normalDotSize; its curve mirrors pathUp
        // through the reflection 2·lowerYLimit − y.
        pathDown.reset()
        pathDown.moveTo(right, normalDotSize / 2f)
        pathDown.arcTo(
            Rect(rightCenter - rightRadius, lowerYLimit - rightRadius, right, lowerYLimit + rightRadius),
            0f,
            90f,
            false
        )
        pathDown.lineTo(rightMaxX, lowerYLimit + rightRadius)
        pathDown.arcTo(
            Rect(
                rightCenter - rightRadius - rightOffset,
                lowerYLimit - rightRadius,
                right - rightOffset,
                lowerYLimit + rightRadius
            ),
            90f,
            topArcSweep,
            false
        )
        pathDown.quadraticTo(middleX, lowerYLimit * 2f - topControlY, leftMinX, lowerYLimit * 2f - leftMinY)
        pathDown.arcTo(
            Rect(left + leftOffset, top, leftCenter + leftRadius + leftOffset, bottom),
            90f - topArcSweep,
            topArcSweep,
            false
        )
        pathDown.lineTo(leftCenter, bottom)
        pathDown.arcTo(
            Rect(left, top, leftCenter + leftRadius, bottom),
            90f,
            90f,
            false
        )
        pathDown.lineTo(left, normalDotSize)
        pathDown.lineTo(right, normalDotSize)
        pathDown.close()

        withoutUp.reset()
        withoutUp.op(traceRect, pathUp, PathOperation.Difference)

        tracePath.reset()
        // What is left after removing both regions is the stretched capsule joining the two dots.
        tracePath.op(withoutUp, pathDown, PathOperation.Difference)

        clipRect.reset()
        // The left clip reaches 0.5 past middleX, so the two halves overlap by that strip.
        clipRect.addRect(Rect(left, 0f, middleX + 0.5f, normalDotSize))
        pathLeft.reset()
        pathLeft.op(clipRect, tracePath, PathOperation.Intersect)

        clipRect.reset()
        clipRect.addRect(Rect(middleX, 0f, right, normalDotSize))
        pathRight.reset()
        pathRight.op(clipRect, tracePath, PathOperation.Intersect)
    }
}
