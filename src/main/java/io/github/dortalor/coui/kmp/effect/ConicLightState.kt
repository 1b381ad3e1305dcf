/*
 * Holds the animated parameters of a conic light effect as five shape values and two alpha values,
 * each blended from a snapshot toward a target by one of two Animatable fractions. transitionTo
 * switches the mode at once, then animate snapshots the current blended values, writes the new
 * targets, resets both fractions to 0 and springs them to 1 in parallel. Because the snapshot is
 * taken from the live blend, a transition that interrupts another continues from wherever the
 * values were. resetToOff skips animation and jumps straight to the Off values.
 */
package io.github.dortalor.coui.kmp.effect

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.util.lerp
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class ConicLightState {
    var mode by mutableStateOf(ConicLightMode.Off)
        private set

    /**
     * Clamping keeps the blend between the from and to values even if a spring overshoots 1; for
     * example, from 0.1 to 0.6 at fraction 0.5 gives 0.35.
     */
    private fun shape(index: Int): Float = lerp(
        shapeFrom[index],
        shapeTo[index],
        shapeFraction.value.coerceIn(0f, 1f)
    )

    private fun alpha(index: Int): Float = lerp(
        alphaFrom[index],
        alphaTo[index],
        alphaFraction.value.coerceIn(0f, 1f)
    )

    /**
     * Both fractions start at 1, so the getters initially read the Off targets: baseHeight is 0.1
     * and both alphas are 0.
     */
    private val shapeFraction = Animatable(1f)
    private val alphaFraction = Animatable(1f)
    private var transitionDrawing by mutableStateOf(false)
    /**
     * transitionDrawing keeps this true while a fade to Off is still running, after mode has
     * already become Off.
     */
    val isVisible: Boolean get() = mode != ConicLightMode.Off || transitionDrawing

    // Shape slots: base height, height falloff, cone k, second cone k, w0.
    val baseHeight: Float get() = shape(0)
    val baseHeightFalloff: Float get() = shape(1)
    val coneK: Float get() = shape(2)
    val secondConeK: Float get() = shape(3)
    val w0: Float get() = shape(4)
    val alpha1: Float get() = alpha(0)
    val alpha2: Float get() = alpha(1)

    private val shapeFrom = FloatArray(SHAPE_COUNT)
    private val shapeTo = floatArrayOf(OFF_HEIGHT, OFF_HEIGHT_FALLOFF, OFF_CONE_K, OFF_CONE_K, OFF_W0)
    private val alphaFrom = FloatArray(ALPHA_COUNT)
    private val alphaTo = floatArrayOf(OFF_ALPHA, OFF_ALPHA)

    suspend fun transitionTo(target: ConicLightMode, playW0: Float, dragW0: Float, dragHeight: Float) {
        // This is captured before mode is overwritten, so a request for Off while already Off
        // returns without animating or drawing.
        val fromVisible = mode != ConicLightMode.Off
        mode = target
        when (target) {
            ConicLightMode.Playing -> {
                transitionDrawing = false
                animate(
                    shape = floatArrayOf(
                        PLAY_HEIGHT,
                        PLAY_HEIGHT_FALLOFF,
                        PLAY_CONE_K,
                        PLAY_CONE_K,
                        playW0,
                    ),
                    alpha1 = PLAY_ALPHA1,
                    alpha2 = PLAY_ALPHA2,
                    shapeSpec = EnterPlayShapeSpec,
                    alphaSpec = EnterPlayAlphaSpec,
                )
            }
            ConicLightMode.Dragging -> {
                transitionDrawing = false
                animate(
                    shape = floatArrayOf(dragHeight, DRAG_HEIGHT_FALLOFF, DRAG_CONE_K, DRAG_CONE_K, dragW0),
                    alpha1 = DRAG_ALPHA,
                    alpha2 = DRAG_ALPHA,
                    shapeSpec = EnterDragSpec,
                    alphaSpec = EnterDragSpec,
                )
            }
            ConicLightMode.Off -> {
                if (!fromVisible) return
                transitionDrawing = true
                try {
                    animate(
                        shape = floatArrayOf(OFF_HEIGHT, OFF_HEIGHT_FALLOFF, OFF_CONE_K, OFF_CONE_K, OFF_W0),
                        alpha1 = OFF_ALPHA,
                        alpha2 = OFF_ALPHA,
                        shapeSpec = FadeOutSpec,
                        alphaSpec = FadeOutSpec,
                    )
                } finally {
                    // A later transition may have moved mode away from Off, so the flag is only
                    // cleared if mode is still Off; the finally also runs when the fade is
                    // cancelled.
                    if (mode == ConicLightMode.Off) transitionDrawing = false
                }
            }
        }
    }

    /**
     * The from arrays are left untouched because at fraction 1 the getters read only the targets,
     * which are reset to the Off values here.
     */
    suspend fun resetToOff() {
        mode = ConicLightMode.Off
        transitionDrawing = false
        shapeTo[0] = OFF_HEIGHT
        shapeTo[1] = OFF_HEIGHT_FALLOFF
        shapeTo[2] = OFF_CONE_K
        shapeTo[3] = OFF_CONE_K
        shapeTo[4] = OFF_W0
        alphaTo[0] = OFF_ALPHA
        alphaTo[1] = OFF_ALPHA
        shapeFraction.snapTo(1f)
        alphaFraction.snapTo(1f)
    }

    private suspend fun animate(
        shape: FloatArray,
        alpha1: Float,
        alpha2: Float,
        shapeSpec: AnimationSpec<Float>,
        alphaSpec: AnimationSpec<Float>,
    ) {
        // This snapshot must happen before the targets are overwritten, because shape(i) and
        // alpha(i) read shapeTo and alphaTo. For example, interrupting a 0.1 to 0.6 move at
        // fraction 0.4 stores 0.3 as the new start.
        for (i in 0 until SHAPE_COUNT) shapeFrom[i] = shape(i)
        for (i in 0 until ALPHA_COUNT) alphaFrom[i] = alpha(i)

        shape.copyInto(shapeTo)
        alphaTo[0] = alpha1
        alphaTo[1] = alpha2

        shapeFraction.snapTo(0f)
        alphaFraction.snapTo(0f)

        // coroutineScope returns only after both springs finish, and cancelling the caller cancels
        // both springs.
        coroutineScope {
            launch { shapeFraction.animateTo(1f, shapeSpec) }
            launch { alphaFraction.animateTo(1f, alphaSpec) }
        }
    }

    private companion object {
        const val ALPHA_COUNT = 2
        const val SHAPE_COUNT = 5
        const val OFF_ALPHA = 0f
        const val OFF_HEIGHT = 0.1f
        const val OFF_HEIGHT_FALLOFF = 0f
        const val OFF_CONE_K = 0f
        const val OFF_W0 = 0f

        const val PLAY_ALPHA1 = 1f
        const val PLAY_ALPHA2 = 0.6f
        const val PLAY_HEIGHT = 0.6f
        const val PLAY_HEIGHT_FALLOFF = 0.6f
        const val PLAY_CONE_K = 0.2f

        const val DRAG_ALPHA = 0.3f
        const val DRAG_HEIGHT_FALLOFF = 2f
        const val DRAG_CONE_K = 0f

        /**
         * All four specs are non-bouncy springs with a visibility threshold of 0.0001 and differ
         * only in stiffness. Dragging and fading out share the same stiffness.
         */
        val EnterPlayShapeSpec = spring<Float>(Spring.DampingRatioNoBouncy, 48.74f, 0.0001f)
        val EnterPlayAlphaSpec = spring<Float>(Spring.DampingRatioNoBouncy, 438.65f, 0.0001f)
        val EnterDragSpec = spring<Float>(Spring.DampingRatioNoBouncy, 246.74f, 0.0001f)
        val FadeOutSpec = spring<Float>(Spring.DampingRatioNoBouncy, 246.74f, 0.0001f)
    }
}
