/*
 * Keeps a swipe row's horizontal reveal offset and its delete animation state in Compose snapshot
 * state, so reading them triggers recomposition. Gesture code moves the offset directly through
 * dragBy and pickUp. Timed moves go through animateRevealTo under one MutatorMutex, so a new run
 * of equal or higher priority cancels the one in progress. Once runDeleteAnimation sets
 * isDeleting, dragging, pickUp, open and close do nothing until snapClose clears it.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.MutatorMutex
import androidx.compose.runtime.Stable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.math.roundToInt
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * [SwipeActionItem] 的当前状态与显式控制接口。
 *
 * 收起状态下 [isOpen] 为 `false`；调用 [open] 以 [SettleSpring] 展开，调用 [close] 收起。
 */
@Stable
public class SwipeActionItemState {
    /**
     * 横向展开量（像素），0 表示完全收起。
     *
     * 达到菜单宽度 [menuWidth] 后，继续拖动会按阻尼递减。
     */
    public var revealOffset: Float by mutableFloatStateOf(0f)
        private set
    /**
     * 当前是否处于已展开状态：[revealOffset] 大于 0 时为 `true`，覆盖半开状态（不完整展开）；
     * 完全收起为 `false`。
     */
    public val isOpen: Boolean by derivedStateOf { revealOffset > 0f }
    /** 是否正在执行侧滑删除动画，用于禁用外部交互。 */
    public var isDeleting: Boolean by mutableStateOf(false)
        internal set

    /**
     * Both widths start at 0 and are set internally. dragBy damps over their difference, pickUp
     * caps the offset at menuWidth, and the delete slide ends at itemWidth.
     */
    internal var itemWidth = 0f
    internal var menuWidth = 0f
    /** 删除时内容的高度比例，删除动画中从 1 过渡到 0。 */
    internal var heightFraction: Float by mutableFloatStateOf(1f)
    /**
     * fastDelete 删除开始时记录的 [revealOffset]；默认 -1f 表示未启用。
     */
    internal var fastDeleteUpOffset: Float by mutableFloatStateOf(-1f)

    /**
     * Every animation runs inside this mutex, so only one can change revealOffset at a time.
     */
    private val mutex = MutatorMutex()

    /** 以 tween 动画收起菜单；删除中不做处理。 */
    public suspend fun close() {
        if (isDeleting) return
        scrollRevealTo(0f)
    }

    /** 以弹簧动画展开到完整菜单宽度（非删除状态）。等价于 `animateRevealTo(menuWidth, SettleSpring)`。 */
    public suspend fun open() {
        if (isDeleting || menuWidth <= 0f) return
        animateRevealTo(menuWidth, SettleSpring)
    }

    // ===== 内部原语 =====

    /** 立即停止当前动画（不改动 revealOffset）。 */
    internal suspend fun stopAnimation() {
        // The empty UserInput block cancels a Default-priority animation. It cannot cancel a
        // PreventUserInput run such as the delete animation or snapClose.
        mutex.mutate(MutatePriority.UserInput) {}
    }

    /**
     * 以时长随距离变化（最多 200ms）的 tween 动画把 [revealOffset] 移到 [target]。
     */
    internal suspend fun scrollRevealTo(target: Float) {
        // The duration is 3 ms per pixel, capped at 200 ms. For example, a 40 px move takes 120
        // ms, and any move of about 67 px or more takes 200 ms.
        val delta = kotlin.math.abs(target - revealOffset)
        animateRevealTo(
            target = target,
            spec = tween(
                durationMillis = minOf((delta * 3f).roundToInt(), 200),
                easing = SlideEase,
            ),
        )
    }

    /** 立刻重置到收起态，并清除删除相关状态。 */
    internal suspend fun snapClose() {
        // PreventUserInput cancels any running reveal animation, and a later stopAnimation cannot
        // interrupt this reset.
        mutex.mutate(MutatePriority.PreventUserInput) {
            revealOffset = 0f
            heightFraction = 1f
            fastDeleteUpOffset = -1f
            isDeleting = false
        }
    }

    /**
     * 用给定规格动画 [revealOffset] 到 [target]。
     */
    internal suspend fun animateRevealTo(
        target: Float,
        spec: AnimationSpec<Float>,
        initialVelocity: Float = 0f,
    ) {
        mutex.mutate {
            animate(revealOffset, target, initialVelocity, spec) { value, _ ->
                // Floor at 0 so the offset never goes past the fully closed state.
                revealOffset = value.coerceAtLeast(0f)
            }
        }
    }

    /** 按拖动增量调整展开值，超过菜单宽度部分按阻尼衰减（划出越多阻力越大）。 */
    internal fun dragBy(delta: Float) {
        if (isDeleting) return
        // Past the menu width, movement shrinks as the offset grows. With menuWidth 200, itemWidth
        // 400 and offset 300, the factor is 0.5, so a 10 px drag moves 2 px. At offset 400 the
        // factor reaches 0.
        val overscroll = revealOffset >= menuWidth
        val damped = if (overscroll) {
            // Flooring at 1 prevents division by zero when the item is no wider than the menu.
            val max = (itemWidth - menuWidth).coerceAtLeast(1f)
            val factor = 1f - minOf((revealOffset - menuWidth) / max, 1f)
            delta * factor * 0.4f
        } else {
            delta
        }
        revealOffset = (revealOffset + damped).coerceAtLeast(0f)
    }

    /**
     * 按 [travel] 乘以系数推进展开值，结果限制在 0 到菜单宽度之间；
     * 已达菜单宽度或只有一个操作时系数较小。
     */
    internal fun pickUp(travel: Float, actionCount: Int) {
        if (isDeleting) return
        val overshoot = revealOffset >= menuWidth
        val factor = if (overshoot || actionCount == 1) PICKUP_STEP_PAST_MENU else PICKUP_STEP
        val max = menuWidth.coerceAtLeast(0f)
        // Unlike dragBy, this clamps at menuWidth, so pickUp never overscrolls.
        revealOffset = (revealOffset + travel * factor).coerceIn(0f, max)
    }

    /**
     * 删除编排：`revealOffset` 滑出到 `itemWidth`（330ms）与 `heightFraction` 从 1 收缩到 0
     * （延迟 10ms 后 400ms）两个动画并行执行。
     *
     * fastDelete 时把当前 [revealOffset] 记到 [fastDeleteUpOffset]，否则置为 -1f。
     */
    internal suspend fun runDeleteAnimation(fastDelete: Boolean) {
        // isDeleting is set before the mutex is taken, so gesture input stops even while an
        // earlier animation is being cancelled.
        isDeleting = true
        fastDeleteUpOffset = if (fastDelete) revealOffset else -1f
        // coroutineScope waits for both launched animations. The function returns after the later
        // one ends, about 410 ms counting the collapse delay.
        mutex.mutate(MutatePriority.PreventUserInput) {
            coroutineScope {
                launch {
                    animate(
                        revealOffset,
                        itemWidth,
                        0f,
                        tween(durationMillis = SLIDE_OUT_DURATION_MILLIS, easing = DeleteEase),
                    ) { value, _ -> revealOffset = value }
                }
                launch {
                    delay(COLLAPSE_DELAY_MILLIS)
                    animate(
                        1f,
                        0f,
                        0f,
                        tween(durationMillis = COLLAPSE_DURATION_MILLIS, easing = DeleteEase),
                    ) { value, _ -> heightFraction = value }
                }
            }
        }
        // 不在这里复位 isDeleting/revealOffset/heightFraction，保留终值。
    }
}
