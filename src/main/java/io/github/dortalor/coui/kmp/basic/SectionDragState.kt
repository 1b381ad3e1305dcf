/*
 * Tracks a slider split into sectionCount equal sections, where stop k sits at fraction k /
 * sectionCount for k from 0 to sectionCount. When idle, the rendered fraction comes from the
 * display Animatable. During a drag it blends an anchor fraction, a mechanical offset animated in
 * whole sections, and the raw finger offset. Calls must run startDrag, then drag repeatedly, then
 * release, which animates display from the rendered spot to the chosen section. Animations launch
 * in the caller's scope.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Drag state for a slider split into sections.
 */
internal class SectionDragState(initialFraction: Float) {
    /** Animated fraction shown while not dragging. */
    private val display = Animatable(initialFraction)

    /** 机械 section 偏移的动画值（fraction 单位，相对锚点命中区）. */
    private val snapOffset = Animatable(0f)
    private var snapJob: Job? = null
    /**
     * NaN never equals a float, so after a reset the first section crossing in drag always
     * launches a new snap animation.
     */
    private var snapTarget = Float.NaN

    /** 拖动周期内的 "锚点命中区" 起点 section index. */
    private var anchorSection: Int = 0

    /** 拖动周期内的锚点命中区起点 fraction 值（方向反转后会刷新）. */
    private var anchorFraction: Float by mutableFloatStateOf(0f)

    /** 当前手指相对锚点命中区的有符号偏移. */
    private var fingerOffset: Float by mutableFloatStateOf(0f)

    /** 当前 target section 相对锚点命中区的有符号偏移. */
    private var sectionOffset: Float by mutableFloatStateOf(0f)

    /** 当前命中的 section. */
    private var currentSection: Int = 0

    /** 上次手指比例，用于方向反转检测. */
    private var lastFinger: Float = 0f

    /** 当前拖动方向：-1 / 1；0 表示尚未确定. */
    private var direction: Int = 0

    /** 当前是否正在拖动. */
    var isDragging by mutableStateOf(false)
        private set

    /** 当前渲染 fraction. 拖动中按 SectionSnapShare 混合机械偏移与手指偏移. */
    fun displayFraction(): Float = if (!isDragging) {
        display.value
    } else {
        // While the snap animation runs its animated value is used, otherwise the settled
        // whole-section offset.
        val mechanical = if (snapOffset.isRunning) snapOffset.value else sectionOffset
        (
            anchorFraction +
                SectionSnapShare * mechanical +
                (1f - SectionSnapShare) * fingerOffset
        ).coerceIn(0f, 1f)
    }

    fun startDrag(finger: Float, sectionCount: Int): Int {
        snapJob?.cancel()
        snapTarget = Float.NaN
        // 初始 hit 区域由起始位置 finger 决定（不依赖 display 状态）
        anchorSection = (finger * sectionCount).roundToInt().coerceIn(0, sectionCount)
        anchorFraction = anchorSection / sectionCount.toFloat()
        currentSection = anchorSection
        fingerOffset = finger - anchorFraction
        sectionOffset = 0f
        lastFinger = finger
        direction = if (finger < anchorFraction) -1 else 1
        isDragging = true
        return anchorSection
    }

    /**
     * 拖动中：根据手指位置计算目标 section，并在跨格时启动 snap 动画.
     *
     * @return 新激活的 index；没有变化返回 null.
     */
    fun drag(
        finger: Float,
        sectionCount: Int,
        trackLength: Float,
        scope: CoroutineScope,
    ): Int? {
        if (!isDragging || trackLength <= 0f) return null

        // Converts a pixel constant into fraction units, so that smaller finger moves leave the
        // direction undecided.
        val directionThreshold = SectionDirectionThreshold / trackLength
        val newDirection = when {
            finger > lastFinger + directionThreshold -> 1
            finger < lastFinger - directionThreshold -> -1
            else -> 0
        }

        if (newDirection != 0 && direction == 0) {
            direction = newDirection
        } else if (newDirection != 0 && newDirection == -direction) {
            // 方向反转：把锚点移到当前命中的格子.
            direction = newDirection
            // Re-anchoring makes later offsets relative to the section currently hit, so the
            // mechanical offset is zeroed to match.
            if (anchorSection != currentSection) {
                anchorSection = currentSection
                anchorFraction = currentSection / sectionCount.toFloat()
                scope.launch { snapOffset.snapTo(0f) }
            }
            snapJob?.cancel()
        }
        lastFinger = finger

        val step = 1f / sectionCount
        val fingerOffsetFraction = finger - anchorFraction
        // Push the offset away from the anchor by a fixed pixel bias before
        // truncating it to whole sections.
        val slotBiasFraction = SectionTruncateBias / trackLength
        val targetIntRaw =
            if (fingerOffsetFraction >= 0f) {
                fingerOffsetFraction + slotBiasFraction
            } else {
                fingerOffsetFraction - slotBiasFraction
            }
        // toInt truncates toward zero, so the sign-matched bias pushes the offset outward on
        // either side. With step 0.25, an offset of 0.24 reaches one section only if the bias adds
        // at least 0.01, and -0.24 behaves the same way.
        val targetInt = (targetIntRaw / step).toInt()
        fingerOffset = fingerOffsetFraction
        // snapOffset 的目标是相对锚点格的整格偏移（而不是手指连续坐标）.
        val mechanicalTarget = targetInt * step
        sectionOffset = mechanicalTarget

        // The clamp keeps the section within 0 to sectionCount even when the finger goes past the
        // track ends.
        val newSection = (anchorSection + targetInt).coerceIn(0, sectionCount)
        if (newSection == currentSection) {
            return null
        }

        currentSection = newSection

        // 目标不变且动画仍在运行时不重启动画.
        val activeSnap = snapJob
        // A running animation toward the same target is left alone, which avoids restarting it on
        // every drag event.
        if (snapTarget != mechanicalTarget || activeSnap == null || !activeSnap.isActive) {
            snapTarget = mechanicalTarget
            snapJob?.cancel()
            snapJob = scope.launch {
                snapOffset.animateTo(mechanicalTarget, SectionDragSnapAnimationSpec)
            }
        }
        return newSection
    }

    /**
     * 放手：从当前渲染位置动画到最终落点 section.
     *
     * @return 最终落点 section index.
     */
    fun release(sectionCount: Int, scope: CoroutineScope): Int {
        val renderFraction = displayFraction()
        // If a snap is still moving, the nearest stop to the last finger is used instead; 0.6 with
        // 4 sections gives 2.4, which rounds to 2.
        val finalSection = if (snapOffset.isRunning) {
            (lastFinger * sectionCount).roundToInt().coerceIn(0, sectionCount)
        } else {
            currentSection
        }
        val from = renderFraction
        snapJob?.cancel()
        // Undispatched start runs the coroutine at once up to its first suspension, so the snap to
        // the rendered position can take effect before isDragging is cleared.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            display.snapTo(from)
            snapOffset.snapTo(0f)
            display.animateTo(
                targetValue = finalSection / sectionCount.toFloat(),
                animationSpec = SectionReleaseAnimationSpec,
            )
        }
        // From here on displayFraction reads display, which now animates from the last rendered
        // value.
        isDragging = false
        return finalSection
    }

    /** 把 display fraction 动画到新目标；目标未变时不做任何事. */
    suspend fun transitionTo(fraction: Float, animationSpec: AnimationSpec<Float>) {
        // The exact float comparison means any different target, however close, restarts the
        // animation.
        if (display.targetValue == fraction) return
        display.animateTo(fraction, animationSpec)
    }
}
