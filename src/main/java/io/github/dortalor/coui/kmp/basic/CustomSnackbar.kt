/*
 * Renders caller content in a box that fades out and then reports dismissal, either after a period
 * with no pointer events or after the user drags it downward and releases. A shared dismiss
 * lambda, guarded by a one-element flag array, runs the optional fade and then the callback, so
 * the timeout and swipe paths invoke onDismiss at most once per remembered instance. Every pointer
 * event is sent to a conflated channel that restarts the idle timer. The gesture loop writes the
 * vertical offset and pressed state that the graphics layer and press-scale modifier read. The
 * second overload adapts a SnackbarData by launching its dismiss in a coroutine, with auto-dismiss
 * turned off.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import io.github.dortalor.coui.kmp.effect.couiPressScale
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.math.abs

/**
 * CustomSnackbar — A richer Snackbar variant with optional down-swipe-to-dismiss
 * and press-scale feedback.
 *
 * ## 概述（Overview）
 * 在标准 `Snackbar` 之上扩展手势：下划关闭、按压微缩放。提供主构造器（不绑定 `SnackbarData`）并自动设置
 * `liveRegion = Polite` 以便无障碍朗读。
 */

@Composable
fun CustomSnackbar(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    touchSlidable: Boolean = false,
    pressFeedback: Boolean = false,
    dismissWithAnimation: Boolean = true,
    autoDismissMillis: Long? = null,
    content: @Composable () -> Unit
) {
    // The dismiss lambda is remembered without keys, so it reads the latest callback and animation
    // flag through these holders rather than capturing the first values.
    val currentOnDismiss = rememberUpdatedState(onDismiss)
    val currentDismissWithAnimation = rememberUpdatedState(dismissWithAnimation)
    val scope = rememberCoroutineScope()
    val alphaAnimatable = remember { Animatable(1f) }
    val offsetY = remember { mutableFloatStateOf(0f) }
    val pressed = remember { mutableStateOf(false) }
    // Conflated capacity keeps only the newest signal, so trySend in the gesture loop never waits,
    // and a burst of events collapses into one timer restart.
    val touchSignal = remember { Channel<Unit>(Channel.CONFLATED) }
    // Guards against dismissing more than once.
    val dismissed = remember { BooleanArray(1) }

    val dismiss = remember {
        {
            if (!dismissed[0]) {
                dismissed[0] = true
                if (currentDismissWithAnimation.value) {
                    // The callback runs only after animateTo returns, so the caller sees the
                    // dismissal once the alpha has reached 0.
                    scope.launch {
                        alphaAnimatable.animateTo(
                            targetValue = 0f,
                            animationSpec = tween(
                                durationMillis = CustomSnackbarDefaults.dismissDurationMillis,
                                easing = CustomSnackbarDefaults.dismissEasing
                            )
                        )
                        currentOnDismiss.value()
                    }
                } else {
                    currentOnDismiss.value()
                }
            }
        }
    }

    if (autoDismissMillis != null) {
        // Keyed on the timeout, so changing autoDismissMillis cancels the running effect and
        // starts a fresh timer.
        LaunchedEffect(autoDismissMillis) {
            // Every touch restarts the timeout; dismiss once it elapses without a touch.
            while (withTimeoutOrNull(autoDismissMillis) { touchSignal.receive() } != null) {
            }
            // With 3000 ms and a single touch at 2000 ms, the wait restarts then, and dismiss runs
            // at about 5000 ms.
            dismiss()
        }
    }

    val gestureModifier = modifier
        .semantics {
            liveRegion = LiveRegionMode.Polite
        }
        .graphicsLayer {
            // Reading both states inside the layer block means drag and fade changes update only
            // the layer, not the composition.
            translationY = offsetY.floatValue
            alpha = alphaAnimatable.value
        }
        .couiPressScale(pressed.value, pressFeedback)
        .pointerInput(touchSlidable, pressFeedback) {
            // The pointerInput keys restart this loop when either flag changes, which also resets
            // all the local tracking variables.
            awaitPointerEventScope {
                var totalX = 0f
                var totalY = 0f
                var offsetMoved = false
                var horizontalLocked = false
                var verticalLocked = false
                var tracking = false
                while (true) {
                    // The Initial pass sees events before the content does, so a vertical drag can
                    // be consumed ahead of child handlers.
                    val event = awaitPointerEvent(PointerEventPass.Initial)
                    touchSignal.trySend(Unit)
                    val change = event.changes.firstOrNull() ?: continue
                    // A press starts tracking and clears the totals and both axis locks from the
                    // previous gesture.
                    if (!tracking) {
                        if (change.pressed) {
                            if (pressFeedback) pressed.value = true
                            totalX = 0f
                            totalY = 0f
                            tracking = true
                            offsetMoved = false
                            horizontalLocked = false
                            verticalLocked = false
                        }
                        continue
                    }
                    if (change.pressed) {
                        // Once a gesture is judged horizontal, its remaining moves are ignored
                        // until release.
                        if (!touchSlidable || horizontalLocked) continue
                        val delta = change.positionChange()
                        if (!verticalLocked) {
                            totalX += delta.x
                            totalY += delta.y
                            val touchSlop = viewConfiguration.touchSlop
                            // With a touch slop of 8, totals of (3, 5) keep waiting; the axis is
                            // decided only once either total reaches the slop.
                            if (abs(totalX) < touchSlop && abs(totalY) < touchSlop) continue
                            // Upward or mostly sideways motion locks horizontal. For example,
                            // totalY 10 with totalX -12 is horizontal, while totalY 12 with totalX
                            // 4 is vertical. After the lock, only the current delta is applied,
                            // not the accumulated total.
                            if (totalY <= abs(totalX)) {
                                horizontalLocked = true
                                continue
                            }
                            verticalLocked = true
                        }
                        val newOffset = offsetY.floatValue + delta.y
                        // Clamping at 0 stops an upward drag. Returning to 0 clears offsetMoved,
                        // so releasing there snaps back instead of dismissing.
                        if (newOffset < 0f) {
                            offsetY.floatValue = 0f
                            offsetMoved = false
                        } else {
                            offsetY.floatValue = newOffset
                            offsetMoved = true
                        }
                        // Consuming the move keeps the content from also handling the drag.
                        change.consume()
                    } else {
                        if (pressFeedback) pressed.value = false
                        // Any positive offset at release dismisses. The offset is left in place,
                        // so the fade runs from the dragged position.
                        if (offsetMoved) {
                            dismiss()
                        } else {
                            offsetY.floatValue = 0f
                        }
                        tracking = false
                    }
                }
            }
        }

    // propagateMinConstraints passes the incoming minimum size on to the content.
    Box(
        modifier = gestureModifier,
        contentAlignment = Alignment.TopStart,
        propagateMinConstraints = true
    ) {
        content()
    }
}

/**
 * SnackbarData 便捷包装。
 *
 * @param data 提供 dismiss() 调用的 SnackbarData
 */
@Composable
fun CustomSnackbar(
    data: SnackbarData,
    modifier: Modifier = Modifier,
    touchSlidable: Boolean = false,
    pressFeedback: Boolean = false,
    dismissWithAnimation: Boolean = true,
    content: @Composable () -> Unit
) {
    val scope = rememberCoroutineScope()
    val currentData = rememberUpdatedState(data)
    // The lambda reads the current data through updated state and launches its dismiss in the
    // composition's coroutine scope.
    val dismiss: () -> Unit = remember(scope, currentData) {
        { scope.launch { currentData.value.dismiss() } }
    }
    // Auto-dismiss is turned off here, so only a swipe or the data's own handling removes the
    // snackbar.
    CustomSnackbar(
        onDismiss = dismiss,
        modifier = modifier,
        touchSlidable = touchSlidable,
        pressFeedback = pressFeedback,
        dismissWithAnimation = dismissWithAnimation,
        autoDismissMillis = null,
        content = content
    )
}
