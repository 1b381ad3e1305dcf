/*
 * Holds the overscroll offset for one axis and moves it in four ways. drag adds damped deltas, and
 * dragBack takes them back while the finger is still down. springBack animates the offset after
 * release, and flingBack runs a fling toward zero before falling back to springBack. Every change
 * goes through the offset setter, which calls onOffsetChanged only when the value actually
 * differs. springBack and flingBack share one rebound scroller, and springBack suspends on
 * withFrameNanos, so it needs a coroutine that has a Compose frame clock.
 */
package io.github.dortalor.coui.kmp.utils

import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sign

/**
 * ColorOS 单轴越界滚动控制器。
 *
 * 维护越界位移 [offset]，处理拖拽、回拖、松手回弹与反向甩动；
 * 位移变化时回调 `onOffsetChanged`。
 */
internal class COUIOverScrollAxis(
    springBackTensionMultiple: Float,
    private val onOffsetChanged: (Float) -> Unit
) {
    var offset: Float = 0f
        private set(value) {
            // Skipping equal values stops reset and the final zeroing from firing the callback
            // again when the offset is already zero.
            if (field == value) return
            field = value
            onOffsetChanged(value)
        }

    private val scroller = COUIReboundOverScroller(springBackTensionMultiple)

    fun reset() { offset = 0f }

    /**
     * 把 [delta] 按阻尼因子 [COUIPhysicalAnimation.overScrollDragFactor] 累加到越界位移，越拉越难；
     * [range] 是用于曲线取值的归一化参照量。
     */
    fun drag(delta: Float, range: Float) {
        if (delta == 0f || range <= 0f) return
        offset += delta * COUIPhysicalAnimation.overScrollDragFactor(offset, range)
    }

    /**
     * 手指仍按住时回缩越界量：[delta] 乘以阻尼因子（下限 [MIN_DRAG_FACTOR]）后施加到 [offset]。
     *
     * - 回缩量达到或超过当前越界量：越界归零，返回归零所需的原始位移量；
     * - 否则累加回缩量并返回 [delta]。
     */
    fun dragBack(delta: Float, range: Float): Float {
        if (delta == 0f || range <= 0f) return 0f
        val dragFactor = COUIPhysicalAnimation.overScrollDragFactor(offset, range)
            .coerceAtLeast(MIN_DRAG_FACTOR)
        val appliedPrediction = delta * dragFactor
        return if (abs(appliedPrediction) >= abs(offset)) {
            // Converts the remaining offset back to raw input: with offset 10 and factor 0.3, a
            // delta of -50 would apply -15, so only -10 / 0.3 ≈ -33.3 is consumed and the offset
            // lands exactly on 0.
            val consumed = -offset / dragFactor
            offset = 0f
            consumed
        } else {
            offset += appliedPrediction
            // Short of zero, the whole delta is reported as consumed even though only its damped
            // part moved the offset.
            delta
        }
    }

    /**
     * 松手后的弹簧回弹动画：用 [COUIReboundOverScroller] 逐帧（`withFrameNanos`）积分，
     * 每帧把 `scroller.position` 写回越界位移。
     *
     * 回弹边缘方向取越界量的取整值（[overFling] 时为 0）；为 0 时按 [velocity] 的符号定向，
     * 两者都为 0 则直接归零。[overFling] 时位置经
     * [COUIPhysicalAnimation.overFlingDisplayDistance] 按 [screenSize] 换算为显示距离。
     */
    suspend fun springBack(velocity: Float, overFling: Boolean, screenSize: Float) {
        // During an over-fling the offset is ignored, so only velocity sets the direction; an
        // offset of 0.4 also rounds to 0 and falls through to the velocity checks.
        val target = (if (overFling) 0f else offset).roundToInt()
        val toward = when {
            target != 0 -> target
            velocity > 0f -> 1
            velocity < 0f -> -1
            else -> 0
        }
        if (toward == 0) {
            offset = 0f
            return
        }
        scroller.notifyEdgeReached(toward, 0, 0, 0)
        scroller.velocity = velocity.toDouble()

        var previousFrameTimeNanos = -1L
        var running = true
        // The loop ends when the scroller reports it has stopped or the coroutine is cancelled; on
        // cancellation running stays true, so the offset keeps its last frame value instead of
        // being zeroed.
        while (running && currentCoroutineContext().isActive) {
            running = withFrameNanos { frameTimeNanos ->
                val deltaSeconds = if (previousFrameTimeNanos < 0L) {
                    FIRST_FRAME_INTERVAL_SEC
                } else {
                    (frameTimeNanos - previousFrameTimeNanos) / 1_000_000_000f
                }
                previousFrameTimeNanos = frameTimeNanos
                // The scroller's clock is passed in whole milliseconds, while the integration step
                // keeps fractional seconds.
                val animating = scroller.update(
                    nowMs = frameTimeNanos / 1_000_000L,
                    frameDeltaSec = deltaSeconds
                )
                val position = scroller.position.toFloat()
                offset = if (overFling) {
                    COUIPhysicalAnimation.overFlingDisplayDistance(position, screenSize)
                } else {
                    position
                }
                animating
            }
        }
        // 动画正常结束时归零
        if (!running) offset = 0f
    }

    /**
     * 越界时朝回收方向的甩动。
     *
     * - 无越界量：原样返回 [velocity]；
     * - 速度为 0 或与越界同向：[springBack] 后返回 0；
     * - 否则运行 fling，越过 0 时截断并返回此刻的剩余速度；未越过则 [springBack] 后返回 0。
     */
    suspend fun flingBack(velocity: Float): Float {
        val startOffset = offset
        if (startOffset == 0f) return velocity
        // A zero velocity, or one with the same sign as the offset, gives nothing to fling back
        // toward zero, so only the spring runs.
        if (velocity == 0f || velocity.sign == startOffset.sign) {
            springBack(0f, false, 0f)
            return 0f
        }
        var remainingVelocity = 0f
        var crossedZero = false
        scroller.runFling(
            start = startOffset.roundToInt(),
            velocity = velocity.roundToInt()
        ) { nextValue, nextVelocity ->
            if (nextValue == 0.0 || nextValue.sign != startOffset.toDouble().sign) {
                offset = 0f // 到达或越过 0 时截断
                remainingVelocity = nextVelocity.toFloat()
                crossedZero = true
                return@runFling false
            }
            offset = nextValue.toFloat()
            true
        }
        // The velocity left at the crossing goes back to the caller; if the run ended before
        // reaching zero, the spring finishes the return.
        if (crossedZero) return remainingVelocity
        springBack(0f, false, 0f)
        return 0f
    }

    private companion object {
        /** 首帧(无上一帧时间戳)按约 120Hz 给一帧 dt，之后用真实帧间 dt。 */
        const val FIRST_FRAME_INTERVAL_SEC = 0.008f

        /** [dragBack] 使用的阻尼因子下限。 */
        const val MIN_DRAG_FACTOR = 0.004f
    }
}
