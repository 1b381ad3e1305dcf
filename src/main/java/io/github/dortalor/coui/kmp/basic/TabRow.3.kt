package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.lerp
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

private val IndicatorHeight = 2.dp
private val TrackHeight = 2.dp
private val TrackHorizontalPadding = 24.dp
private val IndicatorMinWidth = 32.dp
private val FadingEdgeLength = 58.dp

/**
 * 绘制标签栏的轨道、下划线指示器以及可滚动时的边缘渐隐
 */
private fun ContentDrawScope.drawTabRowDecorations(
    geometry: UnderlineTabGeometry,
    direction: LayoutDirection,
    trackColor: Color,
    indicatorProgress: Animatable<Float, AnimationVector1D>,
    indicatorColor: Color,
    pagerPosition: State<Float>,
    startLeft: MutableFloatState,
    targetIndex: MutableIntState,
    startRight: MutableFloatState,
    scrollOffset: State<Float>,
    extraOffset: State<Float>,
) {
    // Content is drawn first so the track and indicator sit on top of it, and the DstIn fades
    // below mask all three together.
    drawContent()
    if (geometry.isEmpty()) return

    val padding = geometry.padding
    val isRtl = direction == LayoutDirection.Rtl
    val trackPadding = TrackHorizontalPadding.toPx()
    val trackHeight = TrackHeight.toPx()

    // 底部轨道
    if (trackColor.alpha > 0f) {
        val doublePadding = 2f * trackPadding
        if (size.width > doublePadding) {
            drawRect(
                color = trackColor,
                topLeft = Offset(trackPadding, size.height - trackHeight),
                size = Size(size.width - doublePadding, trackHeight),
            )
        }
    }

    // 指示器位置：有分页位置时跟随分页插值，否则按动画进度从起点插值到目标标签
    val position = pagerPosition.value
    val left: Float
    val right: Float
    // NaN means there is no pager position, so the indicator follows the click animation instead.
    if (!position.isNaN()) {
        // For example, position 2.3 gives from 2, to 3 and fraction 0.3. At the last index from
        // and to are the same, so the indicator stops there.
        val fromIndex = floor(position).toInt().coerceIn(0, geometry.lastIndex)
        val toIndex = (fromIndex + 1).coerceAtMost(geometry.lastIndex)
        val fraction = (position - fromIndex).coerceIn(0f, 1f)
        left = lerp(geometry.indicatorLeft(fromIndex), geometry.indicatorLeft(toIndex), fraction)
        right = lerp(geometry.indicatorRight(fromIndex), geometry.indicatorRight(toIndex), fraction)
    } else {
        val progress = indicatorProgress.value
        left = lerp(startLeft.floatValue, geometry.indicatorLeft(targetIndex.intValue), progress)
        right = lerp(startRight.floatValue, geometry.indicatorRight(targetIndex.intValue), progress)
    }

    // The indicator is never narrower than IndicatorMinWidth, and it stays centred on its tab.
    val halfWidth = max(right - left, IndicatorMinWidth.toPx()) / 2f
    val scroll = scrollOffset.value + extraOffset.value
    val center = (left + right) / 2f + padding
    // Clamped to the padded viewport. A tab scrolled fully out of view gives end <= start, so
    // nothing is drawn.
    var start = max(center - halfWidth - scroll, padding)
    var end = min(center + halfWidth - scroll, size.width - padding)
    if (end > start) {
        // RTL 下镜像指示器
        if (isRtl) {
            // Held in a temporary because end is overwritten before start is mirrored.
            val mirroredStart = size.width - end
            end = size.width - start
            start = mirroredStart
        }
        val indicatorHeight = IndicatorHeight.toPx()
        drawRect(
            color = indicatorColor,
            topLeft = Offset(start, size.height - indicatorHeight),
            size = Size(end - start, indicatorHeight),
        )
    }

    // 可滚动时按滚动距离渐隐两侧边缘
    if (geometry.scrollable) {
        val fadeLength = FadingEdgeLength.toPx()
        // For example, scrolling half of FadingEdgeLength gives a fade of 0.5. The fade grows with
        // scroll and is capped at 1.
        val scrolledFraction = (scroll / fadeLength).coerceIn(0f, 1f)
        val remainingFraction =
            ((geometry.contentWidth - scroll - geometry.viewportWidth) / fadeLength).coerceIn(0f, 1f)
        // Scroll is measured from the start edge, so RTL swaps which side each fade uses.
        val leftFade = if (isRtl) remainingFraction else scrolledFraction
        val rightFade = if (isRtl) scrolledFraction else remainingFraction

        if (leftFade > 0f) {
            val fadeEnd = leftFade * fadeLength + padding
            drawRect(
                brush = Brush.horizontalGradient(
                    listOf(Color.Transparent, Color.Black),
                    startX = padding,
                    endX = fadeEnd,
                ),
                size = Size(fadeEnd, size.height),
                blendMode = BlendMode.DstIn,
            )
        }
        if (rightFade > 0f) {
            val fadeStart = size.width - padding - fadeLength * rightFade
            drawRect(
                brush = Brush.horizontalGradient(
                    listOf(Color.Black, Color.Transparent),
                    startX = fadeStart,
                    endX = size.width - padding,
                ),
                topLeft = Offset(fadeStart, 0f),
                size = Size(size.width - fadeStart, size.height),
                blendMode = BlendMode.DstIn,
            )
        }
    }
}

/**
 * 拖动标签条，LTR 下取反拖动距离
 */
private fun dragTabStrip(scroller: TabStripScroller, direction: LayoutDirection, delta: Float) {
    scroller.drag(if (direction != LayoutDirection.Rtl) -delta else delta)
}
