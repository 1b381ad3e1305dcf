/*
 * Tracks the bar's center position and target mode index. It moves the center in one of three
 * ways: instantly, through a spring animation launched in a caller's coroutine scope, or directly
 * under a drag. Each movement method returns early while geometry is null. A drag calls beginDrag,
 * then drag for each move, then endDrag, which snaps to a target and reports it through onCommit.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.animate
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * `CameraModeBar` 的动画状态机。
 *
 * 中心位置与目标索引放在原始 float / int 快照状态中；动画通过
 * `scope.launch { animate(...) }` 执行，新动画开始前会取消正在进行的动画。
 */
@Stable
internal class CameraModeBarState {
    var center by mutableFloatStateOf(0f)
    var target by mutableIntStateOf(0)
    var previous by mutableIntStateOf(0)
    /**
     * Plain field rather than snapshot state, so writing to it does not trigger recomposition.
     */
    var dragging = false
    var geometry: ModeBarGeometry? = null

    private var dragStartIndex = 0
    private var job: Job? = null
    var onCommit: (Int) -> Unit = {}
    var onTargetDragged: () -> Unit = {}

    val animating get() = job?.isActive == true

    fun jumpTo(index: Int) {
        val g = geometry ?: return
        cancel()
        center = g.centers[index.coerceIn(0, g.last)]
        target = index
        previous = index
    }

    private fun cancel() {
        job?.cancel()
        job = null
    }

    private fun retarget(index: Int) {
        if (index != target) {
            // previous changes only when the target actually changes, so it keeps the last
            // distinct target.
            previous = target
            target = index
        }
    }

    fun slideTo(scope: CoroutineScope, index: Int) {
        val g = geometry ?: return
        retarget(index)
        animateTo(scope, g.centers[index])
    }

    fun tapTo(scope: CoroutineScope, index: Int) {
        slideTo(scope, index)
        // onCommit fires at once, before the slide animation finishes.
        onCommit(index)
    }

    fun beginDrag(selected: Int) {
        cancel()
        dragging = true
        dragStartIndex = selected
    }

    fun drag(rawCenter: Float, velocity: Float, rubberBandLimit: Float) {
        val g = geometry ?: return
        center = g.rubberBand(rawCenter, rubberBandLimit)
        val dragged = g.dragTarget(center, velocity, target)
        if (dragged != target) {
            retarget(dragged)
            onTargetDragged()
        }
    }

    fun endDrag(scope: CoroutineScope, velocity: Float) {
        val g = geometry ?: return
        dragging = false
        var snap = target
        // 快速甩动时按拖动跨过的项数放大三倍继续前进
        if (abs(velocity) > 5500f) {
            // Example: the drag started at index 2 and the target is 4, so the offset is 2 and 4 +
            // 6 = 10, clamped to g.last. Because abs is used, the threshold applies in either
            // direction.
            val offset = snap - dragStartIndex
            snap = (snap + offset * 3).coerceIn(0, g.last)
        }
        retarget(snap)
        animateTo(scope, g.centers[snap])
        onCommit(snap)
    }

    private fun animateTo(scope: CoroutineScope, to: Float) {
        cancel()
        // The start value is read before launching, so the animation begins wherever the cancelled
        // animation left center.
        val from = center
        job = scope.launch {
            animate(
                initialValue = from,
                targetValue = to,
                animationSpec = ModeBarSlideSpring,
            ) { v, _ -> center = v }
        }
    }
}
