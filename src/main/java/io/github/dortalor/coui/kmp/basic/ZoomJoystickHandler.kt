/*
 * Turns touches on the zoom bar into gestures, each handed to zoomJoystickGesture with the shared
 * progress, emphasis and text-alpha animatables, the dragging flag and the latest callbacks.
 * progressAt maps pointer x inside the padded bar to [0, 1]: padding 10 on a 220-wide bar puts x
 * 110 at 100 / 200 = 0.5. speedOf(0.5) is 0, and the ends give -5 and 5.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope

/** Pointer handler for the zoom joystick bar. */
internal class ZoomJoystickHandler(
    private val enabled: Boolean,
    private val coroutineScope: CoroutineScope,
    private val progress: Animatable<Float, AnimationVector1D>,
    private val dragging: MutableState<Boolean>,
    private val emphasis: Animatable<Float, AnimationVector1D>,
    private val currentOnDragEnd: State<() -> Unit>,
    private val currentOnTap: State<() -> Unit>,
    private val textAlpha: Animatable<Float, AnimationVector1D>,
    private val currentOnDragStart: State<(Float) -> Unit>,
    private val currentOnDrag: State<(Float) -> Unit>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // When disabled, no gesture is ever awaited, so the bar ignores touches.
        if (!enabled) return
        // Converted with this scope's density to match the pixel width progressAt uses.
        val padding = CameraZoomBarDefaults.barPadding.toPx()
        // Repeats the gesture block for every new press until input is cancelled.
        awaitEachGesture(
            zoomJoystickGesture(
                coroutineScope, progress, padding, this,
                dragging, emphasis, currentOnDragEnd,
                currentOnTap, textAlpha, currentOnDragStart, currentOnDrag,
            ),
        )
    }
}

/** Continuous drag progress in [0, 1] for a pointer at [pointerX] across the bar. */
internal fun progressAt(padding: Float, scope: PointerInputScope, pointerX: Float): Float =
    ((pointerX - padding) / (scope.size.width - 2 * padding)).coerceIn(0f, 1f)

/** Maps progress in [0, 1] to a speed in [-5, 5]. */
internal fun speedOf(progress: Float): Float = (progress * 10f - 5f)
