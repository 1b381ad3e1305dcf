/*
 * Watches each press at the Initial pointer pass, so it sees events before child content and never
 * consumes them. While active() holds, it follows the first pointer by id and notes whether the
 * press began in the main-only region. It then either collapses at once when the pointer is
 * released inside the main area, or schedules a delayed collapse in a job launched in the
 * enclosing coroutineScope. The local postCollapse and cancelPending helpers share that job, and
 * it is cancelled when each gesture ends.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 在 Initial 传递监听指针事件。
 * - 按下点位于仅主界面区域、拖动中未离开主界面，且抬起点仍在主界面 → 触发 [onCollapse]
 * - [entered] 为真时手指进入仅主界面区域 → 0.5s 后若 [entered] 仍为真则触发 [onCollapse]
 * - 手指离开仅主界面区域 → 取消尚未触发的 [onCollapse]
 * - 距起点移动超过 [touchSlop] 且没有待触发的任务 → 重新启动 0.5s 倒计时
 */
internal suspend fun PointerInputScope.mainAreaDismissBlock(
    active: () -> Boolean,
    geometryHolder: CascadeGeometryHolder,
    entered: () -> Boolean,
    onCollapse: () -> Unit,
    touchSlop: Float,
) = coroutineScope {
    awaitPointerEventScope {
        while (true) {
            val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
            // If the press starts while inactive, the whole gesture is drained until no pointer is
            // pressed, so its later events are never handled as a new press.
            if (!active()) {
                // 未激活：等待本次手势的所有指针抬起
                while (awaitPointerEvent(PointerEventPass.Initial).changes.any { it.pressed }) {
                    // 继续排干
                }
                continue
            }

            val startPos = down.position
            var wasInMain = geometryHolder.isInMainOnly(startPos.x, startPos.y)
            // The delayed path starts armed only when the press begins in the main-only region
            // while entered() is true.
            var wasEntered = wasInMain && entered()
            var anchor = startPos
            var pendingJob: Job? = null

            fun postCollapse() {
                if (pendingJob == null) {
                    // The null check allows at most one pending timer at a time. After
                    // cancelPending clears the job, a later call can start a fresh timer.
                    pendingJob = this@coroutineScope.launch {
                        delay(MAIN_AREA_DISMISS_DELAY_MILLIS)
                        // entered() is read again after the delay, so the timer does nothing if
                        // the state changed while it waited.
                        if (entered()) onCollapse()
                    }
                }
            }

            fun cancelPending() {
                pendingJob?.cancel()
                pendingJob = null
            }

            while (true) {
                val event = awaitPointerEvent(PointerEventPass.Initial)
                // If the tracked pointer is missing from an event, the gesture ends without a
                // release collapse.
                val change = event.changes.firstOrNull { it.id == down.id } ?: break
                val pos = change.position

                if (!change.pressed) {
                    // 抬起点仍在主界面本体 → 触发一次收起。
                    cancelPending()
                    // A release collapse needs the press to have started in the main-only region,
                    // the pointer to have stayed in the main area, and the code to still be
                    // active.
                    if (wasInMain && active() && geometryHolder.isInMain(pos.x, pos.y)) {
                        onCollapse()
                    }
                    break
                }

                // 拖动中离开主界面：抬起时不再触发收起
                if (wasInMain && !geometryHolder.isInMain(pos.x, pos.y)) {
                    // Once cleared, this flag stays false for the rest of the gesture.
                    wasInMain = false
                }

                if (entered()) {
                    val inMainOnly = geometryHolder.isInMainOnly(pos.x, pos.y)
                    when {
                        // 当前位于 0.5s 停留触发区内
                        wasEntered -> {
                            if (!inMainOnly) {
                                // 离开仅主界面区域：取消待触发的收起
                                cancelPending()
                                wasEntered = false
                            } else {
                                // The distance is measured from the anchor, which is the start
                                // point or the point where the pointer entered. For example, with
                                // touchSlop 8, a move of 10 px starts a timer only if none is
                                // pending.
                                val moved = pos - anchor
                                if (moved.getDistance() > touchSlop) {
                                    // 移动超过 touchSlop：若没有待触发的任务则启动 0.5s 倒计时
                                    postCollapse()
                                }
                            }
                        }
                        // 进入仅主界面区域 → 启动 0.5s 倒计时
                        inMainOnly -> {
                            wasEntered = true
                            anchor = pos
                            postCollapse()
                        }
                    }
                }
            }

            // This runs after a release or a lost pointer, so a pending timer never outlives its
            // gesture.
            cancelPending()
        }
    }
}
