/*
 * Holds the position and animation state of a bottom sheet panel and runs its show and hide
 * motions. animateShow and animateHide move progress, and fade for centered panels, with spring
 * animations. dimAlpha and maskJob control the backdrop on their own track. Before each slide,
 * rebaseSlide swaps in a new slideTravel and dragOffset and recomputes progress so the panel's
 * pixel position does not jump. The spring response and velocity carry over between calls, so an
 * interrupted motion keeps its current speed.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animate
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 面板的几何 / 动画状态
 *
 *   - [progress] 进入 / 退出进度，显示完成为 1，离屏为 0。
 *     面板的实际像素偏移为 `(1 - progress) * slideTravel + dragOffset`
 *   - [dragOffset] 在滑动位移之上叠加的偏移
 *   - [slideTravel] 本次进入 / 退出的滑动距离像素
 *   - [dimAlpha] 蒙层背景整体透明度
 *   - [maskFadingOut] 蒙层是否处于淡出阶段，显示时为 false，[fadeOutMask] 时为 true
 *   - [heightPx] 内容实测高度
 *   - [restState] 目标静止态
 *   - [visible] 面板是否处于显示状态
 */
internal class BottomSheetPanelState {
    /**
     * The small threshold keeps the spring running until progress is within 0.0001 of its target;
     * with 2000 px of travel that leaves at most 0.2 px of error.
     */
    val progress = Animatable(0f, visibilityThreshold = 0.0001f)
    /**
     * 淡入进度：居中面板以动画淡入淡出，普通抽屉显示时直接置为 1
     */
    val fade = Animatable(0f, visibilityThreshold = 0.0001f)

    val dragOffset = Animatable(0f)
    val slideTravel = mutableFloatStateOf(0f)
    val dimAlpha = mutableFloatStateOf(1f)
    val maskFadingOut = mutableStateOf(false)
    val heightPx = mutableIntStateOf(0)

    val restState = mutableIntStateOf(PanelState.expanded)
    val visible = mutableStateOf(false)

    /**
     * 非 NaN 时优先作为当前偏移返回
     */
    var pendingOffset = Float.NaN

    /** Makes [offset] the current offset; the drag channel moves [dragOffset] there. */
    fun moveTo(offset: Float) {
        pendingOffset = offset
    }

    /**
     * 当前面板偏移
     */
    fun currentOffset(): Float = if (pendingOffset.isNaN()) dragOffset.value else pendingOffset

    /**
     * 静止态 [restState] 在当前面板高度下对应的偏移
     */
    fun restOffset(geometry: SheetGeometry): Float =
        geometry.offsetFor(restState.intValue, geometry.panelHeightPx(heightPx.intValue))

    /**
     * 以弹簧动画将蒙层透明度过渡到 [target]
     */
    suspend fun animateDimTo(target: Float, response: Float) {
        animate(dimAlpha.floatValue, target, 0f, panelSpring(response)) { v, _ ->
            dimAlpha.floatValue = v
        }
    }

    /** 取消进行中的蒙层动画，标记 maskFadingOut 并将蒙层透明度淡出至 0 */
    fun fadeOutMask(scope: CoroutineScope, response: Float) {
        // Cancelling first stops a previous mask animation from writing dimAlpha at the same time
        // as the new one.
        maskJob?.cancel()
        maskFadingOut.value = true
        maskJob = scope.launch { animateDimTo(0f, response) }
    }

    /**
     * Shared with animateShow, which cancels it to stop a fade-out that is still running.
     */
    var maskJob: Job? = null

    /**
     * 动画中保留的弹簧 response 与速度；速度为 0 时才采用新的 response，
     * 否则沿用上次的 response，保持运动连续
     */
    private var slideResponse = 0f
    private var slideVelocity = 0f
    private var fadeResponse = 0f
    private var fadeVelocity = 0f

    suspend fun animateShow(geometry: SheetGeometry) = coroutineScope {
        // Read before visible is set to true below; it decides between restoring the dim level and
        // a full reset.
        val wasShown = visible.value
        // 取消蒙层淡出，已显示时恢复蒙层不透明度
        maskJob?.cancel()
        maskFadingOut.value = false
        if (wasShown) {
            // Runs only when an earlier fade-out left the dim level below 1.
            if (dimAlpha.floatValue < 1f) launch { animateDimTo(1f, SettleResponse) }
        } else {
            // 面板首次出现的重置
            progress.snapTo(0f)
            fade.snapTo(0f)
            dragOffset.snapTo(0f)
            dimAlpha.floatValue = 1f
            slideVelocity = 0f; fadeVelocity = 0f
            // Clearing this makes currentOffset fall back to dragOffset.
            pendingOffset = Float.NaN
            // 测得高度前先以窗口高度作为滑动距离
            slideTravel.floatValue = geometry.windowHeightPx
        }
        visible.value = true

        // Child launches run alongside the awaited progress animation, and coroutineScope returns
        // only after all of them finish.
        if (geometry.centered) {
            // 居中面板：淡入并进入展开态
            restState.intValue = PanelState.expanded
            // 偏移不为 0 时回弹到 0
            if (dragOffset.value != 0f) launch { dragOffset.animateTo(0f, panelSpring(CenterShowResponse)) }
            launch { animateFade(1f, CenterShowResponse) }
            animateProgress(1f, CenterShowResponse)
        } else {
            // 普通抽屉：内容直接不透明，按几何选择静止态后滑入
            fade.snapTo(1f)
            // A panel without a handle rests expanded, a handle panel in landscape rests
            // collapsed, and any other handle panel rests half expanded.
            val rest = if (!geometry.handlePanel) PanelState.expanded
            else if (geometry.landscape) PanelState.collapsed
            else PanelState.halfExpanded
            // Handle panels use maxHeightPx and skip measuring; other panels wait for a measured
            // height or the timeout.
            val panelH = if (geometry.handlePanel) geometry.maxHeightPx else awaitHeight()
            val restPx = geometry.offsetFor(rest, panelH)
            // 滑动距离为面板高度减去静止偏移，高度未知时回退到窗口高度
            val travelTarget = if (panelH > 0f) (panelH - restPx).coerceAtLeast(0f) else geometry.windowHeightPx
            restState.intValue = rest
            // Rebasing first moves from the window-height travel set at reset to the real travel
            // without a visible jump.
            rebaseSlide(travelTarget, restPx)
            animateProgress(1f, couiPanelResponse(entering = true, travelPx = travelTarget, geometry = geometry))
        }
    }

    /** 关闭动画 */
    suspend fun animateHide(geometry: SheetGeometry) {
        if (geometry.centered) {
            coroutineScope {
                launch { animateFade(0f, CenterHideAlphaResponse) }
                animateProgress(0f, CenterShowResponse)
            }
        } else {
            // 停止进行中的偏移动画，以当前偏移为起点滑出
            dragOffset.stop()
            val panelH = geometry.panelHeightPx(heightPx.intValue)
            // The exit starts from wherever the panel sits now; panelH 800 at offset 300 leaves
            // 500 px to slide.
            val restPx = dragOffset.value
            val travelTarget = if (panelH > 0f) (panelH - restPx).coerceAtLeast(0f) else geometry.windowHeightPx
            rebaseSlide(travelTarget, restPx)
            val response = couiPanelResponse(entering = false, travelPx = travelTarget, geometry = geometry)
            animateProgress(0f, response)
            // 退出时保持 restState 不动
        }
    }

    /**
     * 以弹簧动画驱动 progress，仍有速度时沿用上次的 response
     */
    private suspend fun animateProgress(target: Float, freshResponse: Float) {
        // A nonzero velocity means the last animation was interrupted, so its response is kept and
        // the motion stays smooth.
        slideResponse = if (slideVelocity == 0f) freshResponse else slideResponse
        progress.animateTo(target, panelSpring(slideResponse), slideVelocity) {
            slideVelocity = velocity
        }
        // Reached only when animateTo completes; if the call is cancelled, the last velocity stays
        // for the next call to pick up.
        slideVelocity = 0f
    }

    /** 以弹簧动画驱动 fade，仍有速度时沿用上次的 response */
    suspend fun animateFade(target: Float, freshResponse: Float) {
        fadeResponse = if (fadeVelocity == 0f) freshResponse else fadeResponse
        fade.animateTo(target, panelSpring(fadeResponse), fadeVelocity) {
            fadeVelocity = velocity
        }
        fadeVelocity = 0f
    }

    /**
     * 更换 slideTravel 与 dragOffset 时重新计算 progress，保持面板实际像素位置不变，
     * 并按新旧滑动距离换算 progress 速度
     */
    private suspend fun rebaseSlide(newTravel: Float, newDragOffset: Float) {
        val oldTravel = slideTravel.floatValue
        // 保持当前像素位置不变所需的 progress
        val pixel = (1f - progress.value) * oldTravel + dragOffset.value - newDragOffset
        // Example: oldTravel 1000, progress 0.5, dragOffset 0 and newDragOffset 200 give pixel
        // 300; with newTravel 600 the new progress is 1 − 300/600 = 0.5.
        val newProgress = if (newTravel > 0f) (1f - pixel / newTravel).coerceIn(0f, 1f) else progress.value
        // 按新旧滑动距离换算 progress 速度
        slideVelocity = if (oldTravel > 0f && newTravel > 0f)
            slideVelocity * oldTravel / newTravel else 0f
        slideTravel.floatValue = newTravel
        dragOffset.snapTo(newDragOffset)
        progress.snapTo(newProgress)
    }

    /**
     * 等待测得非 0 高度（超时后不再等待），返回当前高度
     */
    private suspend fun awaitHeight(): Float {
        withTimeoutOrNull(SheetMeasureTimeoutMillis) {
            // The first call suspends until a positive height appears. On timeout the null result
            // is ignored and a height of 0 may be returned.
            snapshotFlow { heightPx.intValue }.first { it > 0 }
        }
        return heightPx.intValue.toFloat()
    }
}
