/*
 * Adds press-scale and touch-follow motion to a composable, with all motion values held in one
 * TouchMotionState. The pointer handler tracks a single active pointer and drives the state
 * through down, move, switchPointer and release. A LaunchedEffect springs the press scale toward a
 * size-dependent target whenever the pressed flag flips. The graphicsLayer block records the drawn
 * size back into the state, which is read by the press effect and by the state's own methods, and
 * combines the press scale with the state's scale and translation animations.
 */
package io.github.dortalor.coui.kmp.effect

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChangedIgnoreConsumed
import androidx.compose.ui.input.pointer.util.VelocityTracker

@Composable
fun Modifier.couiTouchMotion(
    interactionSource: InteractionSource?,
    enabled: Boolean = true,
    pressScaleEnabled: Boolean = true,
    touchSuppressed: (() -> Boolean)? = null,
    state: TouchMotionState = remember { TouchMotionState() },
): Modifier {
    // Read through an updated state so the gesture loop, keyed only on enabled, always sees the
    // latest lambda without restarting.
    val currentTouchSuppressed by rememberUpdatedState(touchSuppressed)
    val scope = rememberCoroutineScope()
    val isPressed = interactionSource?.collectIsPressedAsState()?.value ?: false
    // Either the modifier's own touch tracking or a press reported by the interaction source
    // counts as pressed, but only while both enabled and pressScaleEnabled are true.
    val pressed = enabled && pressScaleEnabled && (state.touching || isPressed)

    // A change of pressed cancels the running animation and starts a new one with the opposite
    // target.
    LaunchedEffect(pressed) {
        val target = if (pressed) {
            COUIMaterialEffect.pressTargetScale(state.widthDp, state.heightDp)
        } else {
            1f
        }
        // A press starts from rest, while a release reuses the velocity left by the cancelled
        // press animation, so the spring back carries its momentum.
        val velocity = if (pressed) 0f else state.pressVelocity
        state.pressVelocity = velocity
        // Skips the animation when already at the target with no momentum to spend.
        if (state.press.value != target || velocity != 0f) {
            state.press.animateTo(
                targetValue = target,
                animationSpec = pressScaleSpring(
                    width = state.widthDp,
                    height = state.heightDp,
                    pressed = pressed,
                ),
                initialVelocity = velocity,
            ) {
                // Stored on every frame so that, if this run is cancelled, the next run can pick
                // up the velocity.
                state.pressVelocity = this.velocity
            }
        }
        // Reached only when the animation ends normally, so a cancelled run keeps its velocity for
        // the next one.
        state.pressVelocity = 0f
    }

    // Disabling mid-touch ends the touch and releases with zero velocity, but only once a density
    // has been captured by an earlier gesture setup.
    LaunchedEffect(enabled) {
        if (!enabled) {
            state.touching = false
            state.densityOrNull?.let { density ->
                state.release(
                    density = density,
                    velocityX = 0f,
                    velocityY = 0f,
                    scope = scope,
                )
            }
        }
    }

    return this
        .pointerInput(enabled) {
            if (!enabled) return@pointerInput
            // Kept for the release triggered by disabling, which runs outside pointer scope.
            state.densityOrNull = this
            awaitEachGesture {
                val suppressed = currentTouchSuppressed
                // When a suppression check exists, the down is observed in the Final pass, after
                // handlers in the earlier passes.
                val firstPass = if (suppressed == null) {
                    PointerEventPass.Main
                } else {
                    PointerEventPass.Final
                }
                val down = awaitFirstDown(requireUnconsumed = false, pass = firstPass)
                // A suppressed gesture produces no motion at all; it is drained until every
                // pointer is up.
                if (suppressed?.invoke() == true) {
                    // Touch is suppressed: wait until every pointer is released.
                    do {
                        val suppressedEvent = awaitPointerEvent(PointerEventPass.Final)
                    } while (suppressedEvent.changes.any { it.pressed })
                    return@awaitEachGesture
                }

                val velocityTracker = VelocityTracker()
                velocityTracker.addPosition(down.uptimeMillis, down.position)
                var activePointerId = down.id
                state.touching = true

                state.down(this, down.position, scope)

                while (true) {
                    val event = awaitPointerEvent(PointerEventPass.Final)
                    // A finger newly landing takes over tracking, and velocity restarts so
                    // positions from different fingers are not mixed.
                    val newPress = event.changes.firstOrNull {
                        it.pressed && !it.previousPressed && it.id != activePointerId
                    }
                    if (newPress != null) {
                        activePointerId = newPress.id
                        state.switchPointer(newPress.position)
                        velocityTracker.resetTracking()
                        velocityTracker.addPosition(newPress.uptimeMillis, newPress.position)
                        continue
                    }

                    val trackedChange = event.changes.firstOrNull { it.id == activePointerId }
                    val canceled: Boolean
                    // The tracked pointer is gone or lifted: hand off to another pointer still
                    // down, otherwise treat it as an ordinary release.
                    if (trackedChange == null || !trackedChange.pressed) {
                        val replacementPress = event.changes.firstOrNull {
                            it.pressed && it.id != activePointerId
                        }
                        if (replacementPress != null) {
                            activePointerId = replacementPress.id
                            state.switchPointer(replacementPress.position)
                            velocityTracker.resetTracking()
                            velocityTracker.addPosition(replacementPress.uptimeMillis, replacementPress.position)
                            continue
                        }
                        if (trackedChange != null) {
                            velocityTracker.addPosition(trackedChange.uptimeMillis, trackedChange.position)
                        }
                        canceled = false
                    } else {
                        val positionChange = trackedChange.positionChangedIgnoreConsumed()
                        // A movement already consumed elsewhere ends the gesture as canceled
                        // instead of following the finger.
                        canceled = positionChange && trackedChange.isConsumed
                        if (!canceled) {
                            velocityTracker.addPosition(trackedChange.uptimeMillis, trackedChange.position)
                            state.move(this, trackedChange.position, scope)
                            continue
                        }
                    }

                    state.touching = false
                    // A canceled gesture releases with zero velocity in both axes.
                    val velocity = if (canceled) null else velocityTracker.calculateVelocity()
                    state.release(
                        density = this,
                        velocityX = velocity?.x ?: 0f,
                        velocityY = velocity?.y ?: 0f,
                        scope = scope,
                    )
                    break
                }
            }
        }
        .graphicsLayer {
            // Size is written on each draw, for example 300 px at density 2 gives a widthDp of
            // 150, which the press target and spring use.
            state.width = size.width
            state.height = size.height
            state.widthDp = size.width / density
            state.heightDp = size.height / density
            val pressScale = state.press.value
            // Each scale is an offset around 1 and they add, for example a scaleX of 1.02 with a
            // press scale of 0.95 gives 0.97.
            scaleX = state.scaleX.value + pressScale - 1f
            scaleY = pressScale + state.scaleY.value - 1f
            translationX = state.translationX.value
            translationY = state.translationY.value
        }
}
