/*
 * Tracks a scale bar's scroll position, which is zero or negative, and the extra overscroll past
 * either end, and maps that position to a step index. Drag deltas go through move, which clamps
 * the position, builds damped overscroll and reports step changes. release either snaps to the
 * nearest step, flings, or springs back from overscroll. jumpTo and animateTo move the position
 * from code. Every animation runs through launch, so only one job runs at a time and a new one
 * cancels the last.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.withFrameMillis
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 比例尺的滚动状态。
 *
 * 持有滚动位置与越界量并推导「最接近的档位」，处理拖动、惯性滑动与越界后的回弹动画；所有动效都用
 * 协程逐帧驱动（[runTween]）。滚动状态借助 mutableFloatStateOf 保存，读取它的组合能自动重组。
 */
internal class ScaleBarState(initialIndex: Int) {

    /** 滚动位置；累计滚动量（负值）。 */
    private val scrollState = mutableFloatStateOf(0f)

    var scroll: Float
        get() = scrollState.floatValue
        set(value) { scrollState.floatValue = value }

    /** 拖过起止端点后的越界量；松手后回弹归零。 */
    private val overscrollState = mutableFloatStateOf(0f)

    var overscroll: Float
        get() = overscrollState.floatValue
        set(value) { overscrollState.floatValue = value }

    /** 相邻档位的间距。 */
    var interval = 1f

    /** 档位数。 */
    var count = 1

    /** 上次同步时的档位数（初始为 -1，表示尚未同步过）。 */
    var syncedCount = -1

    /** 上次同步时的间距。 */
    var syncedInterval = 0f

    /** 判定距离落在某一档上时允许的误差。 */
    var tolerance = 0f

    /** 最近一次上报的档位。 */
    var reportedIndex = initialIndex

    /** 是否已完成首次布局。 */
    var laidOut = false

    /** 档位变化回调（档位索引 + 该变化是否由用户操作触发）。 */
    var onIndexChange: (Int, Boolean) -> Unit = { _, _ -> }

    /** 当前是否按住拖动。 */
    var dragging = false

    /** 越界量的上限，为 30 个刻度间距。 */
    private val maxOverscroll get() = interval * 30f

    /** 最小滚动位置（负值），对应末档。 */
    private val minScroll get() = -(count - 1) * interval

    /** 离当前滚动位置最近的档位。 */
    fun nearestIndex(): Int = (-scroll / interval).roundToInt().coerceIn(0, count - 1)

    /** 上一次有效滑动方向（1 或 -1）；方向反转时先消耗越界量。 */
    private var lastSign = 1

    /**
     * The single running animation; launch replaces it and cancelAnimations clears it.
     */
    private var job: Job? = null

    /** 将标尺直接跳到给定档位（不动画）。 */
    fun jumpTo(index: Int) {
        cancelAnimations()
        overscroll = 0f
        scroll = -index * interval
        reportedIndex = index
        // Records the current count and interval as the synced layout.
        syncedCount = count
        syncedInterval = interval
    }

    /** 取消所有进行中的动画。 */
    fun cancelAnimations() {
        job?.cancel()
        job = null
    }

    /**
     * 距离落在左侧档位的容差范围内时取该档；否则落在右侧档位的容差范围内时取右侧档；
     * 都不在时取向下截断得到的档位。
     */
    private fun indexAt(effective: Float): Int {
        val unit = interval
        var index = (effective / unit).toInt()
        val left = index * unit
        val right = (index + 1) * unit
        // Example with interval 10 and tolerance 1: 9.5 truncates to step 0, misses [0,1], falls
        // in [9,11] and gives step 1. A value of 5 stays at step 0.
        if ((effective !in (left - tolerance).coerceAtLeast(0f)..left + tolerance) &&
            (effective in right - tolerance..right + tolerance)) index += 1
        return index.coerceIn(0, count - 1)
    }

    /** 仅当档位发生变化时才上报。 */
    private fun report(index: Int, byTouch: Boolean) {
        // Repeated moves within one step fire the callback only once.
        if (index != reportedIndex) {
            reportedIndex = index
            onIndexChange(index, byTouch)
        }
    }

    /** 累加位移，超出两端的部分记为越界量，并上报所在档位。 */
    fun move(deltaScroll: Float, byTouch: Boolean) {
        if (deltaScroll == 0f) return
        val sign = if (deltaScroll > 0f) 1 else -1
        // 方向反转且仍有越界量时，先消耗越界量，不移动滚动位置。
        if (sign != lastSign && overscroll != 0f) {
            // The clamp stops a reversal from pushing overscroll past zero to the opposite side.
            overscroll = if (sign == 1) (overscroll + deltaScroll).coerceAtMost(0f)
            else (overscroll + deltaScroll).coerceAtLeast(0f)
            return
        }
        lastSign = sign
        val raw = scroll + deltaScroll
        val target: Float
        if (raw >= 0f) {
            if (raw > maxOverscroll) {
                target = 0f
                overscroll = maxOverscroll
            } else {
                target = 0f
                // Only 5% of the drag becomes overscroll. With scroll 0 and a delta of +20, raw is
                // 20 and the first overscroll is 1. A second +20 leaves scroll at 0 and adds
                // another 1.
                overscroll = if (overscroll == 0f) raw * 0.05f else deltaScroll * 0.05f + overscroll
            }
        } else if (raw <= minScroll) {
            // Example: count 5 and interval 10 give minScroll -40. From -40, a delta of -20 gives
            // over = -20, so overscroll becomes -1.
            val over = raw - minScroll
            if (over < -maxOverscroll) {
                target = minScroll
                overscroll = -maxOverscroll
            } else {
                target = minScroll
                overscroll = if (overscroll == 0f) over * 0.05f else deltaScroll * 0.05f + overscroll
            }
        } else {
            target = raw
        }
        scroll = target
        // indexAt takes the distance from step 0, which is the negated scroll.
        report(indexAt(-scroll), byTouch)
    }

    /** 归位到最近一档，并上报该档位。 */
    private fun settle(byTouch: Boolean) {
        val index = nearestIndex()
        scroll = -index * interval
        report(index, byTouch)
    }

    /** 松手：有越界量则回弹复位；否则按滑动速度决定是否惯性，惯性结束再归档。 */
    fun release(scope: CoroutineScope, velocity: Float) {
        val velocityX = velocity
        if (overscroll == 0f) {
            if (abs(velocityX) < FLING_THRESHOLD) {
                settle(true)
                return
            }
            val dense = count > ScaleBarDefaults.denseCount
            val duration = if (dense) 600 else 400
            val easing = if (dense) CubicBezierEasing(0.3f, 0.1f, 0f, 1f) else CubicBezierEasing(0f, 0f, 0.58f, 1f)
            val sensitivity = if (dense) 0.15f else 0.3f
            // Example, not dense: velocity 2000 gives 400 * 2000 / 1000 * 0.3 = 240 units of total
            // travel. A positive velocity moves toward step 0.
            val target = duration * velocityX / 1000f * sensitivity
            launch(scope) {
                var last = 0f
                var hitEdge = false
                runTween(duration, easing) { f ->
                    move((f - last) * target, true)
                    last = f
                    // Reaching an end stops the fling early, and the overscroll is then sprung
                    // back.
                    if (overscroll != 0f) { hitEdge = true; false } else true
                }
                if (hitEdge) reboundAndSettle() else settle(true)
            }
        } else {
            launch(scope) { reboundAndSettle() }
        }
    }

    private suspend fun reboundAndSettle() {
        val start = overscroll
        runTween(350, MoveEaseEasing) { f ->
            overscroll = start * (1f - f)
            true
        }
        // Sets overscroll exactly to zero in case the loop ended before progress reached 1.
        overscroll = 0f
        settle(byTouch = true)
    }

    /** 平滑滚动到目标档位。 */
    fun animateTo(scope: CoroutineScope, index: Int) {
        val from = scroll
        val to = -index * interval
        // 立即记下目标档位，不等动画结束
        reportedIndex = index
        launch(scope) {
            overscroll = 0f
            runTween(300, MoveEaseEasing) { f ->
                scroll = from + (to - from) * f
                true
            }
            // Writes the exact target so no rounding from the tween is left over.
            scroll = to
        }
    }

    private fun launch(scope: CoroutineScope, block: suspend () -> Unit) {
        // Cancels the previous job first, so two animations never write the same state.
        cancelAnimations()
        job = scope.launch { block() }
    }

    /** 按给定曲线逐帧插值（progress 0→1），onFrame 返回 false 可提前中止。 */
    private suspend fun runTween(durationMs: Int, easing: Easing, onFrame: (Float) -> Boolean) {
        // Waits one frame to get the start time; each later frame then advances the progress.
        val start = withFrameMillis { it }
        while (true) {
            val linear = ((withFrameMillis { it } - start).toFloat() / durationMs).coerceAtMost(1f)
            if (!onFrame(easing.transform(linear))) break
            // The last frame is sent with progress clamped to 1, so the eased value reaches its
            // end before the loop stops.
            if (linear >= 1f) break
        }
    }

    private companion object {
        /**
         * A release below this speed snaps to the nearest step without a fling.
         */
        const val FLING_THRESHOLD = 500f
        val MoveEaseEasing = CubicBezierEasing(0.3f, 0f, 0.1f, 1f)
    }
}
