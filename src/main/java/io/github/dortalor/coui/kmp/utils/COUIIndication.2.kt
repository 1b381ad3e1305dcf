package io.github.dortalor.coui.kmp.utils

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.positionChangedIgnoreConsumed
import androidx.compose.ui.input.pointer.pointerInput

/** Shared feedback tokens used by the COUI KMP interaction layers. */
internal val DefaultPressLight: Color = Color(0x1F000000)

internal val DefaultPressDark: Color = Color(0x33FFFFFF)

internal val DefaultHoverLight: Color = Color(0x14000000)

internal val DefaultHoverDark: Color = Color(0x26FFFFFF)

internal val DefaultFocusLight: Color = Color(0x1F0080FF)

internal val DefaultFocusDark: Color = Color(0x331A8CFF)

internal val StateLayerSpring: SpringSpec<Float> =
    spring(
        dampingRatio = Spring.DampingRatioNoBouncy,
        stiffness = 438.65f,
    )

internal const val PressMinVisibleProgress = 0.7f

internal fun defaultHoverLayerColor(isDark: Boolean): Color {
    return if (isDark) DefaultHoverDark else DefaultHoverLight
}

internal fun defaultFocusLayerColor(isDark: Boolean): Color {
    return if (isDark) DefaultFocusDark else DefaultFocusLight
}

/**
 * Emits COUI touch interactions without drawing an indication: an enter on the
 * first down, and an exit once all pointers are released or a scroll consumes the gesture.
 */
fun Modifier.couiTouchFeedback(
    interactionSource: MutableInteractionSource,
    enabled: Boolean = true,
): Modifier {
    if (!enabled) return this

    return pointerInput(interactionSource) {
        awaitEachGesture {
            // Enter fires even when a child already consumed the down.
            awaitFirstDown(requireUnconsumed = false)
            val enter = COUITouchInteraction.Enter()
            interactionSource.tryEmit(enter)

            try {
                var pointerDown = true
                while (pointerDown) {
                    // Final pass runs after scrollables in the Main pass, so their consumption of
                    // moves is visible here.
                    val event = awaitPointerEvent(PointerEventPass.Final)
                    val changes = event.changes

                    val scroll = changes.any {
                        // A pressed pointer that moved and was consumed by another handler means a
                        // scroll took over the gesture.
                        it.pressed && it.positionChangedIgnoreConsumed() && it.isConsumed
                    }
                    if (scroll) {
                        break
                    }

                    pointerDown = changes.any { it.pressed }
                }
            } finally {
                // Runs on release, scroll or cancellation, so every Enter is paired with exactly
                // one Exit.
                interactionSource.tryEmit(COUITouchInteraction.Exit(enter))
            }
        }
    }
}

private class SelectInteractionHolder {
    var select: COUISelectInteraction.Select? = null
}

@Composable
internal fun SelectedInteractionEffect(
    selected: Boolean,
    interactionSource: MutableInteractionSource,
) {
    // Keyed on the source, so a new source starts with no pending Select.
    val holder = remember(interactionSource) { SelectInteractionHolder() }
    LaunchedEffect(selected, interactionSource) {
        val current = holder.select
        // Emits only on a change of state, so recomposing with the same value never emits a
        // duplicate Select or Unselect.
        if (selected && current == null) {
            COUISelectInteraction.Select().also {
                holder.select = it
                interactionSource.emit(it)
            }
        } else if (!selected && current != null) {
            holder.select = null
            interactionSource.emit(COUISelectInteraction.Unselect(current))
        }
    }
    DisposableEffect(interactionSource) {
        // onDispose cannot suspend, hence tryEmit; clearing the holder keeps the pending Select
        // from being released twice.
        onDispose {
            holder.select?.let { current ->
                holder.select = null
                interactionSource.tryEmit(COUISelectInteraction.Unselect(current))
            }
        }
    }
}
