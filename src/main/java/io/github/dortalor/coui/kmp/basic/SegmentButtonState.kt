/*
 * Keeps the segmented button's indicator state: segment edges from the last measure pass, Compose
 * float states for the indicator's center, size and scale, and the coroutine jobs that animate
 * them. indicatorRect turns those states into the rectangle to draw. onLayout must run before
 * animateTo can move anything; until then animateTo only records the target. Selection changes
 * call animateTo, which starts separate position, width and height springs. Drags call rubber,
 * which springs the center around centerLastX, and touch end goes through resetTouchEffect or
 * cancelTouch. Each kind of animation keeps one job and cancels it before launching a new one.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.animate
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import io.github.dortalor.coui.kmp.effect.COUIMaterialEffect
import io.github.dortalor.coui.kmp.effect.TouchMotion
import io.github.dortalor.coui.kmp.effect.pressSpring
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * [SegmentButton] 的运行时状态：指示器的位置、尺寸、缩放动画与橡皮筋拖动。
 * 弹簧参数来自 [io.github.dortalor.coui.kmp.effect.TouchMotion]。
 */
internal class SegmentButtonState {
    /**
     * Read by beginGesture: a valid index that differs from selected becomes the selection, and -1
     * is ignored.
     */
    var paramIndex = -1
    /**
     * Written only by select, just before selected changes.
     */
    var lastSelected = -1
        private set
    /**
     * Pixel value set in onLayout; while dragging it narrows each segment's hit range on both
     * sides, and it is the rubber base for middle segments.
     */
    private var switchDistance = 0f
    /**
     * Stays false until the first onLayout; before then animateTo records the target without
     * animating.
     */
    private var laidOut = false

    /**
     * Not clamped here; resetIndicator coerces it into the segment range.
     */
    var selected = 0

    /** The per-item width from the button's last measure pass. */
    var widthPx = 0f

    // 指示器中心点 / 尺寸 / 缩放 —— Compose 状态。
    var centerX by mutableFloatStateOf(0f)
    private var centerY by mutableFloatStateOf(0f)
    private var indicatorWidth by mutableFloatStateOf(0f)
    private var indicatorHeight by mutableFloatStateOf(0f)
    private var indicatorScale by mutableFloatStateOf(1f)
    var indicatorTarget = -1
        private set
    /**
     * Press flag per segment index; press ignores indices outside the segments.
     */
    val pressed = mutableStateMapOf<Int, Boolean>()
    /**
     * Clamps the drawn rectangle's edges and reduces the rubber reach of the edge segments.
     */
    private var rubberMaxDistance = 0f
    var touch = -1
    var lastTouch = -1
    /**
     * Baseline for the drag offset in rubber, captured on the first rubber call after a position
     * animation ends.
     */
    var lastX = 0f
    /**
     * Center target of the latest animateTo; rubber offsets are applied relative to it.
     */
    var centerLastX = 0f
    /**
     * Set true when a position animation ends, so the next rubber call takes a new lastX.
     */
    private var enableRubber = false
    var dragging = false
    private var containerWidth = 0f
    private var containerHeight = 0f
    private var paddingPx = 0f
    private var density = 1f
    private var smallPadding = false
    private var extraWidth = 0f

    /**
     * Parallel segment edge arrays in pixels; code indexes both with lefts.indices.
     */
    private var lefts: FloatArray = FloatArray(0)
    private var rights: FloatArray = FloatArray(0)

    // 指示器的位置、宽、高、缩放与橡皮筋动画任务。
    private var posJob: Job? = null
    var posRunning = false
        private set
    /**
     * Incremented per animateTo so that only the newest position animation clears posRunning.
     */
    private var posToken = 0
    private var widthJob: Job? = null
    private var heightJob: Job? = null
    private var scaleJob: Job? = null
    private var rubberJob: Job? = null
    /**
     * Velocity from the last rubber frame, passed on when a new rubber spring replaces a running
     * one.
     */
    private var rubberVelocity = 0f

    /**
     * Returns -1 when no segments are laid out.
     */
    private fun lastIndex() = lefts.size - 1

    /** 量测回调：首次量测 / 任一维度变化才重置指示器，零动画。 */
    fun onLayout(
        density: Density,
        lefts: FloatArray,
        rights: FloatArray,
        width: Float,
        height: Float,
        padding: Float,
        paddingDp: Dp,
    ) {
        this.density = density.density
        // True when paddingDp is nearer to paddingSmall than to the regular padding; this picks
        // the rubber limit, extra width and bounce curve.
        smallPadding = abs((paddingDp - SegmentButtonDefaults.paddingSmall).value) <
            abs((paddingDp - SegmentButtonDefaults.padding).value)
        with(density) {
            rubberMaxDistance =
                if (smallPadding) SegmentButtonDefaults.paddingSmall.toPx() else SegmentButtonDefaults.padding.toPx()
            switchDistance = SwitchDistance.toPx()
            extraWidth = if (smallPadding) ExtraWidthSmall.toPx() else ExtraWidthRegular.toPx()
        }
        // Arrays are compared by content, so a measure pass with identical values leaves running
        // animations alone.
        val changed = !laidOut ||
            !lefts.contentEquals(this.lefts) ||
            !rights.contentEquals(this.rights) ||
            width != containerWidth ||
            height != containerHeight ||
            padding != paddingPx
        this.lefts = lefts
        this.rights = rights
        containerWidth = width
        containerHeight = height
        paddingPx = padding
        laidOut = true
        if (changed) resetIndicator()
    }

    private fun resetIndicator() {
        if (lefts.isEmpty()) return
        posJob?.cancel()
        rubberJob?.cancel()
        widthJob?.cancel()
        heightJob?.cancel()
        posRunning = false
        // Coerced because selected may point past the segments after a layout change.
        indicatorTarget = selected.coerceIn(0, lastIndex())
        centerX = (lefts[indicatorTarget] + rights[indicatorTarget]) / 2f
        centerY = containerHeight / 2f
        indicatorWidth = rights[indicatorTarget] - lefts[indicatorTarget]
        indicatorHeight = containerHeight - paddingPx * 2f
    }

    /** 指示器当前绘制矩形。 */
    fun indicatorRect(width: Float): Rect {
        if (lefts.isEmpty()) return Rect.Zero
        // Scaling shrinks width and height around the fixed center.
        val w = indicatorWidth * indicatorScale
        val h = indicatorHeight * indicatorScale
        // Edges are clamped rubberMaxDistance inside the container. Example: width 300,
        // rubberMaxDistance 4, centerX 10, w 40 gives left max(-10, 4) = 4 and right 30.
        val left = max(centerX - w / 2f, rubberMaxDistance)
        val right = min(centerX + w / 2f, width - rubberMaxDistance)
        return Rect(left, centerY - h / 2f, right, centerY + h / 2f)
    }

    /** 根据 X 坐标找到所在段（拖动时扣除切换缓冲），否则 -1。 */
    fun indexAt(x: Float): Int {
        // Example: segment 0..100 with switchDistance 10 while dragging: x = 5 returns -1 and x =
        // 50 returns 0, so a drag must go well into a neighbour before switching.
        val buffer = if (dragging) switchDistance else 0f
        for (i in lefts.indices) {
            if (x >= lefts[i] + buffer && x <= rights[i] - buffer) return i
        }
        return -1
    }

    /** 形状内命中检测（附边缘容差）。 */
    fun isInIndicator(position: Offset): Boolean {
        val rect = indicatorRect(containerWidth)
        // A collapsed rectangle never counts as a hit, so the slop alone cannot match.
        if (rect.width <= 0f || rect.height <= 0f) return false
        return position.x in rect.left - IndicatorTouchSlopPx..rect.right + IndicatorTouchSlopPx &&
            position.y in rect.top - IndicatorTouchSlopPx..rect.bottom + IndicatorTouchSlopPx
    }

    /** 手势开始：把缓存的触点段落定为选中并滑向它。 */
    fun beginGesture(scope: CoroutineScope) {
        val size = lefts.size
        // The cached index is applied only when it is in range and new; lastSelected is not
        // updated here.
        if (paramIndex in 0 until size && selected != paramIndex) {
            selected = paramIndex
            animateTo(selected, scope)
        }
    }

    fun select(index: Int, scope: CoroutineScope) {
        // Out-of-range or unchanged indices do nothing, so lastSelected changes only on a real
        // switch.
        if (index !in lefts.indices || index == selected) return
        lastSelected = selected
        selected = index
        animateTo(index, scope)
    }

    fun press(index: Int, down: Boolean) {
        if (index in lefts.indices) pressed[index] = down
    }

    fun pressIndicator(down: Boolean, scope: CoroutineScope) {
        // 按指示器的 dp 尺寸计算按压缩放与回弹。
        val widthDp = indicatorWidth / density
        val heightDp = indicatorHeight / density
        val targetScale = if (down) COUIMaterialEffect.pressTargetScale(widthDp, heightDp) else 1f
        scaleJob?.cancel()
        scaleJob = scope.launch {
            animate(
                initialValue = indicatorScale,
                targetValue = targetScale,
                animationSpec = pressSpring(widthDp, heightDp, down),
            ) { value, _ -> indicatorScale = value }
        }
    }

    /** 指示器动画到 [index]：位置/宽/高各一条，变长时宽度上限附 extraWidth。 */
    fun animateTo(index: Int, scope: CoroutineScope) {
        // Without layout or with an invalid index, only indicatorTarget is recorded and no
        // animation starts.
        if (!laidOut || index !in lefts.indices) {
            indicatorTarget = index
            return
        }
        indicatorTarget = index

        // Stops any rubber spring so it does not write centerX alongside the position spring.
        rubberJob?.cancel()

        val width = rights[index] - lefts[index]
        val centerTarget = (lefts[index] + rights[index]) / 2f
        centerLastX = centerTarget
        // The starting width is captured now, before the width job runs.
        val fromWidth = indicatorWidth
        val widthChange = width > indicatorWidth

        // The center is kept between the centers of the first and last segments, clipped to the
        // container; min/max accept either order.
        val edgeLeft = (lefts[0] + rights[0]) / 2f
        val edgeRight = (lefts[lastIndex()] + rights[lastIndex()]) / 2f
        val boundLeft = max(0f, min(edgeLeft, edgeRight))
        val boundRight = min(containerWidth, max(edgeLeft, edgeRight))

        val bounce = if (widthChange) {
            translationBounceShortToLong(indicatorWidth, width)
        } else {
            PosSpringBounce
        }
        // The finally block compares against this token, because a cancelled older job still runs
        // its finally.
        val token = ++posToken
        posRunning = true
        posJob?.cancel()
        posJob = scope.launch {
            try {
                animate(
                    initialValue = centerX.coerceIn(boundLeft, boundRight),
                    targetValue = centerTarget.coerceIn(boundLeft, boundRight),
                    animationSpec = TouchMotion.spring(
                        response = PosSpringResponse,
                        bounce = bounce,
                        visibilityThreshold = SpringThresholdPx,
                    ),
                ) { value, _ -> centerX = value.coerceIn(boundLeft, boundRight) }
            } finally {
                // Re-arms rubber so the next drag re-bases lastX against the new center.
                enableRubber = true
                // 仅当仍是当前一轮时才清旗标，避免已被新一轮取消的旧动画误清新一轮。
                if (token == posToken) posRunning = false
            }
        }

        val targetSpring: Float
        val lengthLimit: Float
        if (widthChange) {
            // 变长：宽度上限为 extraWidth + 目标宽。
            targetSpring = WidthSpringBounce
            // Caps the bouncy overshoot when growing. Example: target 120 and extraWidth 6 clip
            // values to 126.
            lengthLimit = extraWidth + width
        } else {
            // When shrinking or equal, the bounce comes from dynamicWidthParam over the current
            // and target widths, and the width is uncapped.
            targetSpring = dynamicWidthParam(
                indicatorWidth, width, WidthSpringBounce, WidthSpringBounceMin, WidthDiffExponent,
            )
            lengthLimit = Float.POSITIVE_INFINITY  // 无上界
        }
        val targetResponse = dynamicWidthParam(
            indicatorWidth, width, WidthSpringResponse, WidthSpringResponseMin, WidthDiffExponent,
        )
        widthJob?.cancel()
        widthJob = scope.launch {
            animate(
                initialValue = fromWidth,
                targetValue = width,
                initialVelocity = WidthSpringVelocity,
                animationSpec = TouchMotion.spring(
                    response = targetResponse,
                    bounce = targetSpring,
                    visibilityThreshold = SpringThresholdPx,
                ),
            ) { value, _ -> indicatorWidth = min(value, lengthLimit) }
        }

        // 变高对称：目标 = 容器高 - 2*padding。
        val maxHeight = containerHeight - paddingPx * 2f
        // Floor for the height. The start and target values and every frame are kept at or above
        // it.
        val minHeight = MinHeightFraction * maxHeight
        heightJob?.cancel()
        heightJob = scope.launch {
            animate(
                initialValue = max(minHeight, indicatorHeight),
                targetValue = max(minHeight, maxHeight),
                initialVelocity = HeightSpringVelocity,
                animationSpec = TouchMotion.spring(
                    response = HeightSpringResponse,
                    bounce = HeightSpringBounce,
                    visibilityThreshold = SpringThresholdPx,
                ),
            ) { value, _ -> indicatorHeight = max(abs(value), minHeight) }
        }
    }

    /** 变长时按宽度差插值位置回弹（仅小内边距）。 */
    private fun translationBounceShortToLong(short: Float, long: Float): Float {
        // Returns the fixed bounce for regular padding or nonpositive widths; only small padding
        // interpolates.
        if (!smallPadding || short <= 0f || long <= 0f) return PosSpringBounce
        return dynamicWidthParam(short, long, PosSpringBounce, PosSpringBounceMin, PosDiffExponent)
    }

    /** 当前形变下的最大橡皮筋距离。 */
    private fun overDistance(): Float {
        // Space freed by press scaling. Example: scale 0.9 and width 100 give (0.1 * 100 / 2) = 5.
        val bonusMargin = ((1f - indicatorScale) * indicatorWidth / 2f).toInt()
        val isEdge = selected == 0 || selected == lastIndex()
        // Values are truncated to Int. Example at an edge: paddingPx 6, rubberMaxDistance 4, bonus
        // 5 give base 11 and min(11, 5 + 2) = 7; a middle segment gets switchDistance plus bonus.
        val baseDistance = ((if (isEdge) paddingPx else switchDistance).toInt() + bonusMargin)
        return if (isEdge) {
            min(
                baseDistance,
                bonusMargin + max(0, paddingPx.toInt() - rubberMaxDistance.toInt()),
            ).toFloat()
        } else baseDistance.toFloat()
    }

    /** 指示器拖动橡皮筋：以目标中心为基准做阻尼。 */
    fun rubber(x: Float, scope: CoroutineScope) {
        if (enableRubber) {
            lastX = x
            enableRubber = false
        }
        // Offset is measured from lastX, and a zero offset starts no spring.
        val offset = x - lastX
        if (offset == 0f) return
        // The raw offset is damped by TouchMotion.rubberBand, with overDistance as its limit, then
        // applied to the target center.
        val rubber = TouchMotion.rubberBand(offset, RubberStiffness, overDistance())
        springCenterTo(centerLastX + rubber, scope)
    }

    private fun resetRubber(index: Int, scope: CoroutineScope) {
        // Out-of-range indices are ignored.
        if (index < 0 || index >= lefts.size) return
        springCenterTo((lefts[index] + rights[index]) / 2f, scope)
    }

    private fun springCenterTo(target: Float, scope: CoroutineScope) {
        // The velocity is kept only if a rubber spring is still running, so interrupted motion
        // continues smoothly.
        val initialVelocity = if (rubberJob?.isActive == true) rubberVelocity else 0f
        rubberJob?.cancel()
        rubberJob = scope.launch {
            animate(
                initialValue = centerX,
                targetValue = target,
                initialVelocity = initialVelocity,
                animationSpec = TouchMotion.spring(
                    response = RubberSpringResponse,
                    bounce = RubberSpringBounce,
                    visibilityThreshold = SpringThresholdPx,
                ),
            ) { value, velocity ->
                centerX = value
                rubberVelocity = velocity
            }
        }
    }

    fun resetTouchEffect(scope: CoroutineScope) {
        // Clears the last touched segment's flag, or the selected one's when no touch was
        // recorded.
        press(if (lastTouch < 0) selected else lastTouch, false)
        if (dragging) {
            pressIndicator(false, scope)
            // Skipped while the position spring runs, because the rubber spring would fight it;
            // that spring already ends at the selected center.
            if (!posRunning) resetRubber(selected, scope)
        }
    }

    fun cancelTouch(scope: CoroutineScope) {
        resetTouchEffect(scope)
        // Unlike resetTouchEffect, this also ends the drag and clears every press flag.
        dragging = false
        pressed.clear()
    }
}
