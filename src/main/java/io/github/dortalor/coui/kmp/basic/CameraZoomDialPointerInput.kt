/*
 * Handles one pointer gesture on the zoom dial, from first down to release. It first decides
 * whether the touch belongs to the dial, then hands the pointer to trackCameraZoomDial to follow
 * the drag. willRelease and keepOpen carry the outcome of the try body into finally, which then
 * releases the drag or schedules the dial to collapse.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope

/**
 * 变焦刻度盘的手势：把按压、长按与滑动合并为单一的顺序输入。
 *
 * 收起态：仅当落指命中 [CameraZoomDialState.contentHit] 时接管；在长按超时内等待越过触摸阈值的位移，
 * 横向或向上的位移以及长按超时都会展开刻度盘并进入 [trackCameraZoomDial]；
 * 抬起、或偏向下方的纵向位移则直接 return，不做处理。
 *
 * 展开态：只有落在刻度盘圈内的 DOWN 才进入跟随滑动与吸附，圈外的 DOWN 直接 return。
 *
 * finally 中统一复位按压状态；进入跟随后还会调用 `state.release`，
 * 并在 [trackCameraZoomDial] 返回 false 时安排自动收起。
 */
internal suspend fun AwaitPointerEventScope.cameraZoomDialPointerInput(
    metrics: CameraZoomDialMetrics,
    state: CameraZoomDialState,
    scope: CoroutineScope,
    currentExpanded: State<Boolean>,
    currentOnExpandedChange: State<(Boolean) -> Unit>,
    unfold: Animatable<Float, AnimationVector1D>,
) {
    // 进入跟随滑动路径后置 true；finally 中据此释放拖拽并决定是否安排自动收起。
    var willRelease = false
    // trackCameraZoomDial 的返回值；为 true 时不安排自动收起。
    var keepOpen = false
    // requireUnconsumed = false lets a down that another handler already consumed still start this
    // gesture.
    val down = awaitFirstDown(requireUnconsumed = false)
    val w = size.width.toFloat(); val h = size.height.toFloat()
    // c is the dial centre: centred horizontally, and one radius down from the top. For example,
    // width 400 and radius 150 give (200, 150).
    val c = Offset(w / 2f, metrics.radius)
    try {
        when {
            currentExpanded.value -> {
                // Both conditions must hold. With h = 300, a down at y = 310 is rejected even if
                // it lies inside the circle.
                if (!(down.position.y in 0f..h && (down.position - c).getDistance() < metrics.radius)) {
                    return
                }
                state.pointerDown = true
                state.cancelCollapse()
                // 取消上一次手势遗留的动画，避免与本次手势争抢数值
                state.cancelAnimation()
                willRelease = true
                // If the down lands on a stop within labelTouch, the dial glides to it at once,
                // before any drag is followed.
                state.stopAt(down.position, metrics.labelTouch)?.let { state.glideTo(scope, it) }
                keepOpen = trackCameraZoomDial(
                    down.id, down.position, state, c, w, h,
                    { true },
                    { currentOnExpandedChange.value(false) },
                )
            }
            state.contentHit(down.position, metrics) -> {
                state.pointerDown = true
                // 抬起或越过触摸阈值时置 true；长按超时前都未发生则保持 false
                var settled = false
                // The result is null on timeout and also when the finger lifts without moving.
                // settled tells these two cases apart.
                val shortTapEnd = withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) {
                    var moved: PointerInputChange? = null
                    while (!settled) {
                        val change = awaitPointerEvent().changes.firstOrNull { it.id == down.id }
                        // A missing change or a lifted pointer ends the wait without setting
                        // moved, which makes this a plain tap.
                        if (change == null || !change.pressed) {
                            settled = true
                        } else if ((change.position - down.position).getDistance() > viewConfiguration.touchSlop) {
                            moved = change
                            settled = true
                        }
                    }
                    moved
                }
                // null 表示不接管；否则展开，值决定展开动画期间是否允许横向驱动
                val shortReached: Boolean? = when {
                    // Here the timeout fired, so this is a long press. The dial expands, with no
                    // horizontal driving while it unfolds.
                    !settled -> false
                    shortTapEnd != null -> {
                        val delta = shortTapEnd.position - down.position
                        when {
                            -delta.y >= 10f -> false
                            !(delta.y > 0f) -> true
                            // 与水平方向夹角小于 30°（tan 30°）
                            abs(delta.y) / abs(delta.x) < 0.57735026f -> true
                            else -> null
                        }
                    }
                    else -> null
                }
                // Returning here leaves willRelease false, so finally neither releases the drag
                // nor schedules a collapse.
                if (shortReached == null) return
                state.cancelAnimation()
                currentOnExpandedChange.value(true)
                willRelease = true
                // 展开动画进行中且目标为完全展开时，只有横向起手才允许驱动
                val trackScope = { shortReached || !unfold.isRunning || unfold.targetValue != 1f }
                // 以越过阈值处（长按时为按下处）作为跟随起点
                keepOpen = trackCameraZoomDial(down.id, shortTapEnd?.position ?: down.position, state, c, w, h, trackScope) { currentOnExpandedChange.value(false) }
            }
            else -> return
        }
    } finally {
        // Runs on normal completion, on an early return, and on cancellation.
        state.pointerDown = false
        if (willRelease) {
            state.release(scope)
            if (!keepOpen) {
                state.scheduleCollapse(scope) {
                    // The expanded state is checked again when the collapse fires, because it may
                    // have changed after scheduling.
                    if (currentExpanded.value) currentOnExpandedChange.value(false)
                }
            }
        }
    }
}
