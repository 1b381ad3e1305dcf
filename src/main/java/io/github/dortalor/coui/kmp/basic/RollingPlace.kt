/*
 * Keeps the roll state of a single digit place: the digit it leaves, the direction sign and the
 * progress.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

/** 单个数字位的滚动状态。 */
internal class RollingPlace() {
    var from by mutableIntStateOf(0)
    /**
     * Copied from the sign of the whole value change.
     */
    var direction by mutableIntStateOf(1)
    /** 位滚动进度，0→1 从旧数字滚到新数字；1 表示空闲。 */
    val progress = Animatable(1f)
}
