package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitHorizontalTouchSlopOrCancellation
import androidx.compose.foundation.gestures.horizontalDrag
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * One zoom joystick gesture: a release without horizontal movement past the touch slop is a tap;
 * otherwise the thumb follows the pointer ([progressAt]) and reports its speed ([speedOf]) until
 * release, when it springs back to the middle.
 */
internal fun zoomJoystickGesture(
    coroutineScope: CoroutineScope,
    progress: Animatable<Float, AnimationVector1D>,
    padding: Float,
    scope: PointerInputScope,
    dragging: MutableState<Boolean>,
    emphasis: Animatable<Float, AnimationVector1D>,
    currentOnDragEnd: State<() -> Unit>,
    currentOnTap: State<() -> Unit>,
    textAlpha: Animatable<Float, AnimationVector1D>,
    currentOnDragStart: State<(Float) -> Unit>,
    currentOnDrag: State<(Float) -> Unit>,
): suspend AwaitPointerEventScope.() -> Unit = {
    val down = awaitFirstDown()
    val dragStart = awaitHorizontalTouchSlopOrCancellation(down.id) { change, _ -> change.consume() }
    if (dragStart == null) {
        // Released without dragging: a tap, unless a finger is still down (a cancel).
        if (currentEvent.changes.none { it.pressed }) currentOnTap.value()
    } else {
        var value = progressAt(padding, scope, dragStart.position.x)
        dragging.value = true
        coroutineScope.launch { emphasis.animateTo(1f, tween(300, easing = ZoomMoveEaseEasing)) }
        coroutineScope.launch { progress.snapTo(value) }
        currentOnDragStart.value(speedOf(value))
        horizontalDrag(dragStart.id) { change ->
            value = progressAt(padding, scope, change.position.x)
            change.consume()
            coroutineScope.launch { progress.snapTo(value) }
            currentOnDrag.value(speedOf(value))
        }
        dragging.value = false
        coroutineScope.launch { emphasis.animateTo(0f, tween(300, easing = ZoomMoveEaseEasing)) }
        // The farther the thumb was dragged, the longer it takes to come back.
        val duration = (abs(value - 0.5f) / 0.5f * 334f).toInt() + 333
        coroutineScope.launch {
            progress.snapTo(value)
            progress.animateTo(0.5f, tween(duration, easing = ZoomMoveEaseEasing))
        }
        coroutineScope.launch {
            textAlpha.snapTo(0f)
            textAlpha.animateTo(1f, tween(183, easing = ZoomStandardEasing))
        }
        currentOnDragEnd.value()
    }
}
