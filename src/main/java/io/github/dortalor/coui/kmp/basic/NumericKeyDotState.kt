/*
 * Holds mutable state for one key: which pointer is on it, a job handle and a set of float
 * Animatables with fixed starting values that other code animates.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.pointer.PointerId
import kotlinx.coroutines.Job

class NumericKeyDotState {
    /**
     * Backed by snapshot state, so composables reading it recompose when it changes.
     */
    var pointer by mutableStateOf<PointerId?>(null)
    /**
     * A plain field, so replacing the job triggers no recomposition.
     */
    var showJob: Job? = null

    val normalScale: Animatable<Float, AnimationVector1D> = Animatable(1f)
    val normalAlpha: Animatable<Float, AnimationVector1D> = Animatable(0f)
    val blurProgress: Animatable<Float, AnimationVector1D> = Animatable(1f)
    val press: Animatable<Float, AnimationVector1D> = Animatable(0f)
    val light = LockLightEffectState()
    val enterAlpha: Animatable<Float, AnimationVector1D> = Animatable(1f)
    val enterTranslate: Animatable<Float, AnimationVector1D> = Animatable(0f)
}
