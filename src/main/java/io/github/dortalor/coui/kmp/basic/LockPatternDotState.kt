/*
 * Groups one dot's Animatable values and snapshot-backed flags; composables that read hideDot or
 * innerOverride recompose when these change, while lineJob holds the running line animation.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.Job

/** 单个点位的动画状态集合。 */
internal class LockPatternDotState {
    /**
     * The inner dot starts invisible at alpha 0, and the outer scale and progress start at 1.
     */
    val innerAlpha = Animatable(0f)
    val outerScale = Animatable(1f)
    val outerProgress = Animatable(1f)
    /** 该点对应的连线动画。 */
    val lineEnd = Animatable(Offset.Unspecified, Offset.VectorConverter)
    /** 连线动画的运行任务。 */
    var lineJob: Job? = null

    var hideDot by mutableStateOf(false)

    /** 内点透明度的覆盖值；默认 -1。 */
    var innerOverride by mutableFloatStateOf(-1f)

    /**
     * Entry alpha and offset start at their resting values, 1 and 0.
     */
    val enterAlpha = Animatable(1f)
    val enterTranslate = Animatable(0f)
}
