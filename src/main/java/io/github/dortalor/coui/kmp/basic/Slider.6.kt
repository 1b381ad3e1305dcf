package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback
import kotlin.Unit
import kotlin.ranges.ClosedFloatingPointRange

/**
 * 读取起点手柄的偏移量。
 */
private fun startOffsetOf(state: MutableFloatState): Float {
    return state.floatValue
}

/**
 * 读取终点手柄的偏移量。
 */
private fun endOffsetOf(state: MutableFloatState): Float {
    return state.floatValue
}

/**
 * 是否正在拖动起点手柄。
 */
private fun isStartDragging(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * 标记是否正在拖动起点手柄。
 */
private fun setStartDragging(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * 是否正在拖动终点手柄。
 */
private fun isEndDragging(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * 标记是否正在拖动终点手柄。
 */
private fun setEndDragging(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * 是否按下了起点手柄。
 */
internal fun isStartPressed(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * 标记是否按下了起点手柄。
 */
internal fun setStartPressed(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * 是否按下了终点手柄。
 */
internal fun isEndPressed(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * 标记是否按下了终点手柄。
 */
internal fun setEndPressed(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * 最近一次拖动的是否为起点手柄。
 */
private fun isRangeChanging(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * 记录最近一次拖动的是否为起点手柄。
 */
private fun setRangeChanging(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * 读取轨道宽度。
 */
private fun trackWidthOf(state: MutableIntState): Int {
    return state.intValue
}

private fun isStartChanged(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setStartChanged(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * 读取当前范围的起始值。
 */
private fun minBoundOf(state: MutableFloatState): Float {
    return state.floatValue
}

/**
 * 读取当前范围的结束值。
 */
private fun maxBoundOf(state: MutableFloatState): Float {
    return state.floatValue
}

/**
 * Applies one horizontal drag step of deltaX pixels to whichever handle is flagged as dragging. If
 * neither handle is flagged, it does nothing. The start value is clamped to at most the end value
 * and the end value to at least the start value, so the handles never cross. When both handles sit
 * on the same value and the user keeps pushing outward, the drag is handed over to the other
 * handle.
 */
private fun onRangeSliderDrag(
    reverse: Boolean,
    mapFunction: (Float) -> Number,
    hapticState: RangeSliderHapticState,
    value: ClosedFloatingPointRange<Float>,
    effect: SliderDefaults.SliderHapticEffect,
    hapticFeedback: HapticFeedback,
    keyPoints: FloatArray,
    keyPointSet: List<Float>?,
    startDragging: MutableState<Boolean>,
    isRangeChanging: MutableState<Boolean>,
    startOffset: MutableFloatState,
    trackWidth: MutableIntState,
    trackHeight: State<Int>,
    maxBound: MutableFloatState,
    minBound: MutableFloatState,
    endDragging: MutableState<Boolean>,
    endOffset: MutableFloatState,
    onValueChange: State<(ClosedFloatingPointRange<Float>) -> Unit>,
    deltaX: Float
) {
    if (isStartDragging(startDragging)) {
        // Records which handle moved last. It stays true after a hand-off until the next step
        // enters the end branch.
        setRangeChanging(isRangeChanging, true)

        // 计算新的起始偏移量
        val newStartOffset = startOffsetOf(startOffset) + deltaX
        // With reverse, the fraction is flipped so the far track edge maps to the low end. The
        // clamp keeps start at or below end; with maxBound 40, a mapped 55 becomes 40.
        val targetStartValue = mapFunction(
            horizontalVisualFraction(
                newStartOffset, trackWidthOf(trackWidth), trackHeightOf(trackHeight)
            ).let { if (reverse) 1 - it else it }
        ).toFloat().coerceAtMost(maxBoundOf(maxBound))
        // "Away" means increasing value, which is a positive deltaX normally and a negative one
        // when reversed.
        val isMovingAwayFromStart = if (reverse) deltaX < 0 else deltaX > 0

        // 判断起始点是否到达右边界，并且偏移量是背离偏移量行为，
        // 并且起点与终点未分离，保证仅边界分离行为触发背离分离
        if ((targetStartValue >= maxBoundOf(maxBound)) && (isMovingAwayFromStart) && (minBoundOf(
                minBound
            ) == maxBoundOf(maxBound))
        ) {
            // === 分离起点手柄 ===
            setStartDragging(startDragging, false)
            // The hand-off happens only when both bounds are equal. The end handle continues from
            // the finger's new offset, while startOffset keeps its previous value.
            setEndDragging(endDragging, true)
            setEndOffset(endOffset, newStartOffset)

            // 继承起点触力点状态
            hapticState.resetEnd(maxBoundOf(maxBound))
            // The end haptic state is reset to the shared value before it inherits the key point,
            // so the first check below compares against that value.
            hapticState.inheritEndKeyPoint()

            // 触发值变化
            val endVal =
                (mapFunction(
                    horizontalVisualFraction(
                        endOffsetOf(endOffset), trackWidthOf(trackWidth), trackHeightOf(trackHeight)
                    ).let { if (reverse) 1 - it else it }).toFloat()).coerceAtLeast(minBoundOf(minBound))
            // The value is clamped so minBound..endVal is never an empty range.
            setMaxBound(maxBound, endVal)

            onRangeSliderOnChangeOf(onValueChange)(minBoundOf(minBound)..endVal)

            // 继承后进行一次触力反馈检查
            hapticState.handleEndHapticFeedback(
                endValue = endVal,
                valueRange = value,
                sliderHapticEffect = effect,
                hapticFeedback = hapticFeedback,
                keyPoints = keyPoints,
                shouldPerformHaptics = keyPointSet != null,
            )
        } else {
            // === 拖动起点手柄 (Normal Drag) ===
            setStartOffset(startOffset, newStartOffset)
            setMinBound(minBound, targetStartValue)

            onRangeSliderOnChangeOf(onValueChange)(targetStartValue..maxBoundOf(maxBound))

            // Haptics fire only when a key point set was supplied.
            hapticState.handleStartHapticFeedback(
                startValue = targetStartValue,
                valueRange = value,
                sliderHapticEffect = effect,
                hapticFeedback = hapticFeedback,
                keyPoints = keyPoints,
                shouldPerformHaptics = keyPointSet != null,
            )
        }
    } else if (isEndDragging(endDragging)) {
        // 处理终点偏移量
        setRangeChanging(isRangeChanging, false)

        // Mirrors the start branch: "away" here means decreasing value.
        val newEndOffset = endOffsetOf(endOffset) + deltaX
        val targetEndValue = mapFunction(
            horizontalVisualFraction(
                newEndOffset, trackWidthOf(trackWidth), trackHeightOf(trackHeight)
            ).let { if (reverse) 1 - it else it }
        ).toFloat().coerceAtLeast(minBoundOf(minBound))
        // 判断偏移量是否是背离边界行为
        val isMovingAwayFromEnd = if (reverse) deltaX > 0 else deltaX < 0

        // 判断终点是否到达左边界，并且偏移量是背离边界行为，
        // 并且起点与终点未分离，保证仅边界分离行为触发背离分离
        if ((targetEndValue <= minBoundOf(minBound)) && (isMovingAwayFromEnd) && (minBoundOf(
                minBound
            ) == maxBoundOf(maxBound))
        ) {
            // === 分离终点手柄 ===
            setEndDragging(endDragging, false)
            setStartDragging(startDragging, true)
            // The start handle continues from the finger's offset, while endOffset stays
            // unchanged.
            setStartOffset(startOffset, newEndOffset)

            // 继承终点触力点状态
            hapticState.resetStart(minBoundOf(minBound))
            hapticState.inheritStartKeyPoint()

            // 触发值变化
            val startVal =
                mapFunction(
                    horizontalVisualFraction(
                        startOffsetOf(startOffset), trackWidthOf(trackWidth), trackHeightOf(trackHeight)
                    ).let { if (reverse) 1 - it else it }).toFloat().coerceAtMost(maxBoundOf(maxBound))
            // The clamp keeps startVal..maxBound non-empty.
            setMinBound(minBound, startVal)
            onRangeSliderOnChangeOf(onValueChange)(startVal..maxBoundOf(maxBound))

            // 继承后进行一次触力反馈检查
            hapticState.handleStartHapticFeedback(
                startValue = startVal,
                valueRange = value,
                sliderHapticEffect = effect,
                hapticFeedback = hapticFeedback,
                keyPoints = keyPoints,
                shouldPerformHaptics = keyPointSet != null,
            )
        } else {
            // === 拖动终点手柄 (Normal Drag) ===
            setEndOffset(endOffset, newEndOffset)
            setMaxBound(maxBound, targetEndValue)

            onRangeSliderOnChangeOf(onValueChange)(minBoundOf(minBound)..targetEndValue)

            hapticState.handleEndHapticFeedback(
                endValue = targetEndValue,
                valueRange = value,
                sliderHapticEffect = effect,
                hapticFeedback = hapticFeedback,
                keyPoints = keyPoints,
                shouldPerformHaptics = keyPointSet != null,
            )
        }
    }
}
