/*
 * Switch keeps a SwitchMotionState whose fraction, 0 for unchecked and 1 for checked, drives the
 * thumb's offset and stretch and blends the track and thumb colors. When checked changes from
 * outside, a LaunchedEffect animates that fraction. Taps go through toggleable, and drags go to a
 * remembered drag handler. detectSwitchDrag turns horizontal pointer movement into a fraction
 * target and a release velocity, with the sign flipped for right-to-left layouts. The callbacks
 * are read through rememberUpdatedState, so the long-lived handler always sees the latest checked
 * and onCheckedChange.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.LayoutDirection
import io.github.dortalor.coui.kmp.utils.CouiHapticEffect
import io.github.dortalor.coui.kmp.utils.rememberCouiHaptic
import kotlin.math.roundToInt

/**
 * A switch: tapping it or dragging its thumb across reports the new state to [onCheckedChange];
 * the thumb follows [checked] with a spring and stretches while it travels. With
 * [onCheckedChange] null it only displays.
 */
@Composable
fun Switch(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    colors: SwitchColors = SwitchDefaults.switchColors(),
    enabled: Boolean = true,
) {
    // The initial fraction comes from checked on the first composition only. Later changes arrive
    // through the LaunchedEffect below.
    val motion = remember { SwitchMotionState(if (checked) 1f else 0f) }
    // Wrapped as state so the remembered drag handler and the toggle lambda read today's values,
    // not the ones captured when they were created.
    val currentChecked = rememberUpdatedState(checked)
    val currentOnCheckedChange = rememberUpdatedState(onCheckedChange)
    val haptic = rememberUpdatedState(rememberCouiHaptic())
    val scope = rememberCoroutineScope()
    // Flips the drag direction. It is also a key of the drag handler, so switching direction
    // rebuilds the gesture.
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // Relaunched on every change of checked, which cancels a toggle animation still in progress.
    LaunchedEffect(checked) {
        // A drag settles the thumb itself; only outside changes animate it here.
        if (!motion.isDragging && !motion.isAttaching) {
            motion.fraction.animateTo(if (checked) 1f else 0f, SwitchMotion.toggleSpring)
        }
    }
    // Remembered, so recompositions during a drag keep the same gesture running.
    val dragHandler = remember(motion, isRtl, scope) {
        SwitchDragHandler(motion, isRtl, scope, currentChecked, currentOnCheckedChange, haptic)
    }
    // Disabled, or with no callback, the switch gets neither toggleable nor pointer input, so it
    // takes no taps, drags or toggle semantics.
    val interactive = enabled && onCheckedChange != null
    val inputModifier = if (interactive) {
        Modifier
            .toggleable(
                value = checked,
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                enabled = true,
                role = Role.Switch,
            ) {
                // Only reports the new value and plays the haptic. The thumb moves once the caller
                // passes the new checked back and the LaunchedEffect animates it, so a caller that
                // ignores the change leaves the thumb where it was.
                currentOnCheckedChange.value?.invoke(it)
                haptic.value(CouiHapticEffect.Switch)
            }
            .pointerInput(dragHandler, dragHandler)
    } else {
        Modifier
    }
    // The animated fraction is not clamped by the animation, so it is clamped here before blending
    // the colors and stretching the thumb. The offset uses the raw value.
    val fraction by motion.fraction.asState()
    val trackColor = SwitchMotion.blendArgb(colors.uncheckedTrackColor(enabled), colors.checkedTrackColor(enabled), fraction.coerceIn(0f, 1f))
    val thumbColor = SwitchMotion.blendArgb(colors.uncheckedThumbColor(enabled), colors.checkedThumbColor(enabled), fraction.coerceIn(0f, 1f))
    Box(
        modifier
            .then(inputModifier)
            .size(SwitchDefaults.TrackWidth, SwitchDefaults.TrackHeight)
            .background(trackColor, RoundedCornerShape(SwitchDefaults.TrackHeight / 2)),
        contentAlignment = Alignment.CenterStart,
    ) {
        Box(
            Modifier
                .offset {
                    // Read inside the offset lambda, so animation frames only re-place the thumb
                    // without recomposing. At fraction 0.5 the thumb sits halfway along Travel
                    // past ThumbStartOffset.
                    val x = (SwitchDefaults.ThumbStartOffset + SwitchDefaults.Travel * fraction).toPx()
                    IntOffset(x.roundToInt(), 0)
                }
                .graphicsLayer {
                    // The thumb stretches along the track while it is dragged, pinned at its
                    // trailing edge.
                    scaleX = if (motion.isDragging) SwitchMotion.thumbStretch(fraction.coerceIn(0f, 1f)) else 1f
                }
                .size(SwitchDefaults.ThumbSize)
                .dropShadow(CircleShape, SwitchDefaults.ThumbShadow)
                .background(thumbColor, CircleShape),
        )
    }
}

/**
 * Tracks a horizontal drag on the switch: [onDrag] gets the fraction (0..1) the thumb should move
 * to, [onDragEnd] the release velocity in fractions per second.
 */
internal suspend fun PointerInputScope.detectSwitchDrag(
    motion: SwitchMotionState,
    isRtl: Boolean,
    onDrag: (Float) -> Unit,
    onDragEnd: (Float) -> Unit,
) {
    // Floored at 1 px so the divisions below never divide by zero.
    val travel = SwitchDefaults.Travel.toPx().coerceAtLeast(1f)
    // In right-to-left layouts a leftward drag moves toward checked.
    val direction = if (isRtl) -1f else 1f
    val tracker = VelocityTracker()
    // Starts each drag from the current fraction, even in the middle of an animation, and then
    // adds up the movement.
    var target = 0f
    detectHorizontalDragGestures(
        onDragStart = {
            motion.isDragging = true
            tracker.resetTracking()
            target = motion.fraction.value
        },
        onDragEnd = { onDragEnd(tracker.calculateVelocity().x * direction / travel) },
        onDragCancel = { onDragEnd(0f) },
    ) { change, dragAmount ->
        tracker.addPosition(change.uptimeMillis, change.position)
        // Example: with a travel of 40 px, a target of 0.25 and a 20 px drag, the target becomes
        // 0.75. Clamping at every step means dragging past an end builds no slack, so reversing
        // takes effect at once.
        target = (target + dragAmount * direction / travel).coerceIn(0f, 1f)
        onDrag(target)
    }
}
