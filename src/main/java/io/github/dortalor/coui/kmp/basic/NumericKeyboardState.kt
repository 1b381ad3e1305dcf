/*
 * Holds the enter-animation state of a 12-key numeric keyboard and plays a staggered
 * fade-and-slide entrance. The scope must be assigned before animateEnter is called, otherwise the
 * call does nothing. For each key, animateEnter resets alpha and translate, starts two coroutines
 * whose delay grows with the key's slot, and then joins every job so the caller resumes only after
 * the last key finishes.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 数字键盘的状态管理类。
 *
 * 负责管理键盘内部所有按键的独立动画状态，并提供整套键盘的入场动画调度能力。
 */
class NumericKeyboardState {
    // 12 个按键各自的动画状态。
    internal val keys: Array<NumericKeyDotState> = Array(12) { NumericKeyDotState() }

    // 用于启动入场动画的协程作用域
    internal var scope: CoroutineScope? = null

    /**
     * 执行数字键盘整体的错开入场动画，并等待全部动画结束。
     *
     * @param hasLeftKey 是否存在底部左侧的按键；不存在时，第 11、12 个按键的延迟序号各前移一位。
     */
    suspend fun animateEnter(hasLeftKey: Boolean = false) {
        // 未绑定作用域时直接返回
        val actualScope = scope ?: return

        val jobs = mutableListOf<Job>()
        var visibleIndex = 0
        for (index in keys.indices) {
            val dotState = keys[index]
            // 第 11、12 个按键（序号 10、11）在没有左侧按键时补位
            val actualIndex = if ((visibleIndex == 10 || visibleIndex == 11) && !hasLeftKey) visibleIndex - 1 else visibleIndex
            // The values are snapped before launching so each run starts from transparent and
            // offset 1, even after an earlier entrance left them at 1 and 0.
            dotState.enterAlpha.snapTo(0f) // 先置为透明
            dotState.enterTranslate.snapTo(1f) // 位移置为起始位置

            // For example, slot 3 waits 3 × KEY_ENTER_STAGGER_MS before animating.
            val enterDelay = actualIndex * KEY_ENTER_STAGGER_MS
            // 按序号错开延迟的透明度动画
            jobs += actualScope.launch {
                // Fading waits an extra KEY_ENTER_ALPHA_DELAY_MS on top of the key's stagger, so
                // it is offset from the same key's slide.
                dotState.enterAlpha.animateTo(
                    1f,
                    animationSpec = tween(durationMillis = KEY_ENTER_ALPHA_MS, delayMillis = KEY_ENTER_ALPHA_DELAY_MS + enterDelay, easing = KeyCouiEase)
                )
            }
            // 按序号错开延迟的位移动画
            jobs += actualScope.launch {
                dotState.enterTranslate.animateTo(
                    0f,
                    animationSpec = tween(durationMillis = KEY_ENTER_TRANSLATE_MS, delayMillis = enterDelay, easing = KeyCouiInEase)
                )
            }
            visibleIndex++
        }
        // 等待所有动画完成
        jobs.forEach { it.join() }
    }
}
