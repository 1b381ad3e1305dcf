/*
 * Replaces the pager's settle after release with a tween toward a page chosen up front.
 * performFling turns the current fractional position into a target page, either the nearest page
 * or the neighbour in the fling direction. It converts the gap to pixels, times the tween by
 * distance and velocity, and feeds per-frame deltas to scrollBy while reporting the distance still
 * left.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.gestures.TargetedFlingBehavior
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Stable
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * Pager 飞滑行为（仅影响松手后的收尾动画阶段）。
 *
 * 目标页在 performFling 开始时就确定，再用 tween 动画滚动到目标页。
 */
@Stable
internal class GuideFlingBehavior(
    private val pagerState: PagerState,
    private val minFlingVelocity: Float,
) : TargetedFlingBehavior {

    override suspend fun ScrollScope.performFling(
        initialVelocity: Float,
        onRemainingDistanceUpdated: (Float) -> Unit,
    ): Float {
        val layoutInfo = pagerState.layoutInfo
        // One page step includes the spacing, so a page difference times this value gives pixels.
        val pageStepPx = (layoutInfo.pageSize + layoutInfo.pageSpacing).toFloat()
        val pageCount = pagerState.pageCount
        // With no measured page size or no pages there is nothing to settle, so the velocity is
        // handed back unconsumed.
        if (pageStepPx <= 0f || pageCount <= 0) return initialVelocity

        // The offset fraction is added to the page index, so page 2 with offset 0.3 gives 2.3.
        val currentPosition = pagerState.currentPage + pagerState.currentPageOffsetFraction
        // 速度超过 minFlingVelocity 视为甩动，否则只按就近页收尾。
        val isThrow = abs(initialVelocity) > minFlingVelocity
        // For 2.3, a slow release rounds to 2, a positive throw rounds up to 3, and a negative
        // throw rounds down to 2. The result is clamped to valid page indices.
        val targetPage = if (!isThrow) {
            // 没真正甩动：就近取整。
            currentPosition.roundToInt()
        } else if (initialVelocity > 0f) {
            // 去下一页：向上取整，只到相邻页。
            ceil(currentPosition).toInt()
        } else {
            // 回上一页。
            floor(currentPosition).toInt()
        }.coerceIn(0, pageCount - 1)

        // 到目标页还需滚动的像素距离。
        val targetOffsetPx = (targetPage - currentPosition) * pageStepPx

        // Less than half a pixel away counts as already arrived.
        if (abs(targetOffsetPx) < 0.5f) {
            onRemainingDistanceUpdated(0f)
            return 0f // 就在目标页上，直接收手。
        }

        // For a slow release with 0.3 page left, the settle takes 1.3 duration units, capped at
        // the maximum.
        val animationSpec: TweenSpec<Float> = if (isThrow) {
            // 时长按剩余距离与速度计算。
            tween(
                durationMillis = guideFlingDurationMillis(targetOffsetPx, initialVelocity),
                easing = GuideSpringEasing,
            )
        } else {
            // 静态就近收尾：页差越大越久，最多 2000ms。
            tween(
                durationMillis = (((abs(targetOffsetPx) / pageStepPx) + 1f) * GUIDE_SETTLE_DURATION_UNIT_MILLIS)
                    .toInt()
                    .coerceAtMost(GUIDE_SETTLE_MAX_DURATION_MILLIS),
                easing = QuinticEasing,
            )
        }

        // Tracks pixels actually consumed rather than the animated value, so any part of a delta
        // that scrollBy refuses is added to the next frame's delta.
        var previousValue = 0.0f
        onRemainingDistanceUpdated(targetOffsetPx)

        // 逐帧把增量交给 scrollBy，按实际消费量累计。
        animate(
            initialValue = 0.0f,
            targetValue = targetOffsetPx,
            initialVelocity = 0.0f,
            animationSpec = animationSpec,
        ) { value, _ ->
            val delta = value - previousValue
            val consumed = scrollBy(delta)
            previousValue += consumed
            onRemainingDistanceUpdated(targetOffsetPx - previousValue)
        }

        // The tween absorbs the whole fling, so no velocity is returned.
        return 0f
    }
}
