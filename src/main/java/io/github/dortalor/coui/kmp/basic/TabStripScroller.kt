/*
 * Holds a horizontal tab strip's scroll offset as Compose state and moves it by dragging, fling,
 * spring-back or an animation to a target. Drag deltas are gathered into whole pixels and damped
 * outside [0, range]. On release, velocity and position choose between a spring-back and a fling,
 * and both run a per-frame loop that advances COUIReboundOverScroller and passes its position
 * through overScrolled. One job holds the running motion, and stop, touchDown and dragStarted
 * cancel it, so any new gesture or animateTo interrupts the previous motion.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.animate
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import io.github.dortalor.coui.kmp.utils.COUIPhysicalAnimation
import io.github.dortalor.coui.kmp.utils.COUIReboundOverScroller
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * 基于 [COUIReboundOverScroller] 的滚动状态:
 *   - 手势拖动 -> 超界时按阻尼换算位移 ([drag])
 *   - 松手 -> fling 或弹簧回弹 ([release]/[releaseWithoutDrag])
 *   - 程序化滚动 -> [animateTo] 按给定动画规格移动到目标位置
 */
internal class TabStripScroller {
    /** 当前滚动位置. */
    var value by mutableFloatStateOf(0f)

    /**
     * Upper bound of the in-bounds area; every comparison uses range.toInt(), so any fraction is
     * dropped.
     */
    var range: Float = 0f
    var maxOverScroll: Int = 1
    var canScroll: Boolean = false

    /** 越过边界时回调. */
    var onEdge: () -> Unit = {}

    private val scroller = COUIReboundOverScroller(HORIZONTAL_SPRING_BACK_TENSION_MULTIPLE)
    /**
     * Set only by fling and cleared when loop ends or on touchDown; while set, positions past an
     * edge are decelerated and edge crossings are reported.
     */
    private var flingStrictSpan = false
    var dragging = false
        private set
    /**
     * Fractional drag not yet applied; for example, deltas of 0.6 and 0.6 give no step, then a
     * step of 1 with 0.2 carried over.
     */
    private var pendingDrag = 0f
    private var job: Job? = null

    fun stop() {
        job?.cancel()
        job = null
        scroller.setAtRest()
    }

    fun touchDown() {
        stop()
        flingStrictSpan = false
        dragging = false
    }

    fun dragStarted() {
        stop()
        dragging = true
        pendingDrag = 0f
    }

    fun drag(delta: Float) {
        // 只取整数部分, 余数留到下次拖动
        pendingDrag += delta
        // toInt truncates toward zero, so negative remainders carry too: -1.7 gives step -1 and
        // keeps -0.7.
        val step = pendingDrag.toInt()
        if (step == 0) return
        pendingDrag -= step
        val limit = range.toInt()
        val pos = value.roundToInt()
        // Damping is based on the distance past the edge that was crossed: the raw position below
        // 0, or pos - limit above it.
        val adjustedDelta = when {
            pos < 0 -> COUIPhysicalAnimation.calcRealOverScrollDist(step, pos, maxOverScroll)
            pos > limit -> COUIPhysicalAnimation.calcRealOverScrollDist(step, pos - limit, maxOverScroll)
            else -> step
        }
        overScrolled(pos + adjustedDelta)
    }

    fun release(scope: CoroutineScope, velocity: Float, minimumVelocity: Float) {
        dragging = false
        val velInt = velocity.toInt()
        val pos = value.roundToInt()
        val limit = range.toInt()
        when {
            // Slow releases spring back from any position; springBack starts the loop only if the
            // scroller reports there is motion to run.
            abs(velInt).toFloat() <= minimumVelocity -> {
                springBack(scope)
            }
            pos < 0 -> {
                // At the start edge, only a velocity at or below -FLING_SCROLL_THRESHOLD flings; a
                // slower one is given to the scroller as its starting speed for the spring-back.
                if (velInt > -FLING_SCROLL_THRESHOLD) {
                    scroller.velocity = -velInt.toDouble()
                    springBack(scope)
                } else {
                    fling(scope, -velInt)
                }
            }
            pos > limit -> {
                if (velInt < FLING_SCROLL_THRESHOLD) {
                    scroller.velocity = -velInt.toDouble()
                    springBack(scope)
                } else {
                    fling(scope, -velInt)
                }
            }
            // A position of exactly 0 or exactly limit matches no branch, so no motion is started.
            pos in 1..<limit -> {
                fling(scope, -velInt)
            }
        }
        if (pos < 0 || pos > limit) {
            onEdge()
        }
    }

    fun releaseWithoutDrag(scope: CoroutineScope) {
        springBack(scope)
    }

    fun animateTo(scope: CoroutineScope, target: Float, spec: AnimationSpec<Float>) {
        stop()
        // stop has already run, so an equal target leaves the strip at rest without launching a
        // job.
        if (value == target) return
        job = scope.launch {
            animate(value, target, 0f, spec) { v, _ ->
                value = v
            }
        }
    }

    private fun springBack(scope: CoroutineScope) {
        val from = value.roundToInt()
        if (scroller.springBack(from, 0, range.toInt())) {
            run(scope)
        }
    }

    private fun fling(scope: CoroutineScope, velocity: Int) {
        flingStrictSpan = true
        job?.cancel()
        job = scope.launch {
            // The fling starts inside a frame so that its start time comes from the same frame
            // clock that loop uses.
            withFrameNanos { nanos ->
                scroller.fling(value.roundToInt(), velocity, nanos / 1_000_000L, FLING_FRAME_INTERVAL_SEC)
            }
            loop()
        }
    }

    private fun run(scope: CoroutineScope) {
        job?.cancel()
        job = scope.launch { loop() }
    }

    private suspend fun loop() {
        var last = -1L
        while (withFrameNanos { nanos ->
                val dt = if (last < 0L) 0f else (nanos - last) / 1_000_000_000f
                last = nanos
                val alive = scroller.update(nanos / 1_000_000L, dt)
                // scroller.position 可能越过端点, 由 overScrolled 处理后再写入
                overScrolled(scroller.position.roundToInt())
                alive
            }) { }
        scroller.setAtRest()
        flingStrictSpan = false
    }

    /**
     * scroller.update 或拖动的结果, 经过两道过滤:
     *   1. flingStrictSpan: fling 期间越出端点则使用减速曲线
     *   2. canScroll: 不可滚动时夹紧到 [0, range]
     * 然后写入 [value] 触发重组.
     */
    private fun overScrolled(newPosition: Int) {
        var p = newPosition
        val limit = range.toInt()
        if ((p < 0 || p > limit) && flingStrictSpan) {
            // The overshoot is measured from the edge that was crossed and passed through the
            // decelerate curve.
            val start = if (p >= limit) limit else 0
            p = COUIPhysicalAnimation.calcOverFlingDecelerateDist(start, p - start, maxOverScroll)
        }
        if (!canScroll) {
            p = p.coerceIn(0, limit)
        }
        val old = value.roundToInt()
        // fling 中刚越过某个端点时, 回调 onEdge 并通知 scroller
        if (old >= 0 && p < 0 && flingStrictSpan) {
            onEdge()
            scroller.notifyEdgeReached(p, 0, 0, 0)
        }
        if (old <= limit && p > limit && flingStrictSpan) {
            onEdge()
            scroller.notifyEdgeReached(p, limit, 0, limit)
        }
        value = p.toFloat()
    }
}
