/*
 * Holds the state behind a rolling integer display. update compares the old and new formatted text
 * and then takes one of two paths: it either restarts one whole-number roll, or starts a separate
 * roll for each changed digit place. Digit places are indexed upward from the ones digit. Target,
 * padding and every progress Animatable are Compose state, and update needs a CoroutineScope to
 * launch the animations.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * 所有滚动位共享的状态：每个数字位各跑一段从旧数字滚到新数字的动画。
 *
 * - 只有数值变化的位带动画，其余位原地不动；
 * - 整数长度或符号发生变化时（例如 9→10、-1→0），改走整体滚动。
 */
internal class RollingNumberState(initial: Int, initialPadding: Int) {
    var target by mutableIntStateOf(initial)
    var padding by mutableIntStateOf(initialPadding)

    /** 整体滚动的起点数值（正在退出的旧数字）。 */
    var wholeFrom by mutableIntStateOf(initial)

    /** 整体滚动方向：1 表示数值变大，-1 表示变小。 */
    var wholeDirection by mutableIntStateOf(1)

    /** 整体滚动进度，0→1 从旧数整体滚到新数；1 表示空闲。 */
    val wholeProgress = Animatable(1f)

    /** 逐位对象只创建一次。 */
    val places: List<RollingPlace> = List(10) { RollingPlace() }

    /**
     * Padding is stored before the equality check, so a padding-only change updates state without
     * starting any animation; previousText is still built with the old padding.
     */
    fun update(value: Int, newPadding: Int, rollOnesDigit: Boolean, scope: CoroutineScope) {
        val previousValue = target
        val previousText = formatRolling(previousValue, padding)
        val newText = formatRolling(value, newPadding)
        padding = newPadding
        if (previousValue == value) return
        // The sign comes from the whole value, so every changing place rolls the same way; for
        // 19→21 both places roll with direction 1.
        val directionSign = if (value >= previousValue) 1 else -1
        target = value
        if (previousText.length != newText.length || (previousValue < 0) != (value < 0)) {
            // 整数长度或符号发生变化时没有对齐的逐位对，改走整体滚动。
            wholeFrom = previousValue
            wholeDirection = directionSign
            // 逐位动画全部归位到空闲状态
            places.forEach { place -> scope.launch { place.progress.snapTo(1f) } }
            scope.launch {
                wholeProgress.snapTo(0f)
                wholeProgress.animateTo(1f, tween(durationMillis = RollingNumberDefaults.rollDurationMillis, easing = ROLL_EASING))
            }
            return
        }

        // Both magnitudes are widened to Long before abs, so abs(Int.MIN_VALUE) cannot overflow.
        var divisor = 1L
        val absPrevious = abs(previousValue.toLong())
        val absNext = abs(value.toLong())
        // For 128→135: position 0 (8→5) and position 1 (2→3) start rolls, while position 2 (1→1)
        // is skipped.
        for (position in 0 until newText.trimStart('-').length) {
            val previousDigit = ((absPrevious / divisor) % 10).toInt()
            val nextDigit = ((absNext / divisor) % 10).toInt()
            divisor *= 10
            if (previousDigit == nextDigit) continue
            // When rollOnesDigit is false, the ones digit gets no roll animation.
            if (position == 0 && !rollOnesDigit) continue

            val place = places[position]
            place.from = previousDigit
            place.direction = directionSign
            scope.launch {
                // snapTo(0f) restarts this place from the beginning even if an earlier roll is
                // still in flight.
                place.progress.snapTo(0f)
                place.progress.animateTo(1f, tween(durationMillis = RollingNumberDefaults.rollDurationMillis, easing = ROLL_EASING))
            }
        }
    }
}
