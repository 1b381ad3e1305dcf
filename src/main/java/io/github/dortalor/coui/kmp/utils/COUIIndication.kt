/*
 * Draws translucent hover, focus and press overlays over a component's content, driven by the
 * interactions seen on an InteractionSource. COUIIndication resolves any unspecified overlay color
 * from the luminance of its base color, then creates a node for that source. The node collects
 * interactions in a coroutine started on attach and folds them into boolean flags. Whenever a
 * combined state flips, it restarts one animation job for the affected layer. On each draw it
 * paints the three animated values above the content, and the top-level helpers emit the touch and
 * selection interactions the node listens for.
 */
package io.github.dortalor.coui.kmp.utils

import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.node.DelegatableNode
import androidx.compose.ui.node.DrawModifierNode
import io.github.dortalor.coui.kmp.interfaces.HoldDownInteraction
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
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
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChangedIgnoreConsumed

class COUIIndication(
    private val color: Color = Color.Black,
    private val pressColor: Color = Color.Unspecified,
    private val hoverColor: Color = Color.Unspecified,
    private val focusColor: Color = Color.Unspecified
) : IndicationNodeFactory {

    override fun create(interactionSource: InteractionSource): DelegatableNode {
        // A bright base color gets the dark default overlays, a dim one the light ones
        val colorLuminance = color.luminance()
        // Values above 0.5 count as bright. With the default Color.Black the luminance is 0, so
        // isDark is false and all three overlays use the Light defaults; Color.White gives 1 and
        // the Dark defaults; exactly 0.5 still picks Light.
        val isDark = colorLuminance > 0.5f
        // Unspecified means "use the default". An explicit color is used as given, whatever the
        // base luminance.
        val finalPressColor = if (pressColor == Color.Unspecified) {
            if (isDark) DefaultPressDark else DefaultPressLight
        } else {
            pressColor
        }
        val finalHoverColor = if (hoverColor == Color.Unspecified) {
            if (isDark) DefaultHoverDark else DefaultHoverLight
        } else {
            hoverColor
        }
        val finalFocusColor = if (focusColor == Color.Unspecified) {
            if (isDark) DefaultFocusDark else DefaultFocusLight
        } else {
            focusColor
        }
        // Colors are resolved once per create call, so the node only ever sees concrete colors.
        return COUIIndicationInstance(
            interactionSource = interactionSource,
            pressColor = finalPressColor,
            hoverColor = finalHoverColor,
            focusColor = finalFocusColor
        )
    }

    /**
     * Hashes the same four fields that equals compares, so factories that compare equal also hash
     * equally.
     */
    override fun hashCode(): Int {
        var result = color.hashCode()
        result = 31 * result + pressColor.hashCode()
        result = 31 * result + hoverColor.hashCode()
        result = 31 * result + focusColor.hashCode()
        return result
    }

    /**
     * Factories with the same four colors compare equal, which lets the modifier system treat them
     * as the same indication rather than build new nodes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is COUIIndication) return false
        if (color != other.color) return false
        if (pressColor != other.pressColor) return false
        if (hoverColor != other.hoverColor) return false
        if (focusColor != other.focusColor) return false
        return true
    }

    private class COUIIndicationInstance(
        private val interactionSource: InteractionSource,
        private val pressColor: Color,
        private val hoverColor: Color,
        private val focusColor: Color,
    ) : Modifier.Node(), DrawModifierNode {

        /**
         * Each layer keeps its running animation job, so a new target cancels the previous
         * animation before starting and only one animation drives a layer at a time.
         */
        private var pressJob: Job? = null
        private var hoverJob: Job? = null
        private var focusJob: Job? = null

        /**
         * Counts outstanding hover enters. Example: two Enters and then one matching Exit leave
         * one entry, so the overlay stays visible until the last Exit empties the list.
         */
        private val hoverEnters = mutableListOf<HoverInteraction.Enter>()

        private val pressLayer = StateLayerAnimator()
        private val hoverLayer = StateLayerAnimator()
        private val focusLayer = StateLayerAnimator()

        /**
         * Press-like sources are separate flags that are ORed in updatePress, so the press layer
         * stays up while any one of them is active.
         */
        private var isPressed = false
        private var isTouched = false
        private var isHoldDown = false

        /**
         * isFocused and isSelected both feed the focus layer. isTouchSelected feeds the press
         * layer instead.
         */
        private var isTouchSelected = false
        private var isSelected = false
        private var isFocused = false

        override fun onAttach() {
            // The collection runs in the node's coroutineScope, which is cancelled when the node
            // detaches, so interactions stop being processed then.
            coroutineScope.launch {
                interactionSource.interactions.collect { interaction ->
                    when (interaction) {
                        is PressInteraction.Press -> {
                            // Every branch checks the flag first, so a repeated event in the same
                            // state does not restart the animation.
                            if (!isPressed) {
                                isPressed = true
                                updatePress()
                            }
                        }

                        is PressInteraction.Release,
                        is PressInteraction.Cancel -> {
                            // Presses are tracked by one boolean rather than per interaction, so
                            // any Release or Cancel clears the press state, whichever Press it
                            // refers to.
                            if (isPressed) {
                                isPressed = false
                                updatePress()
                            }
                        }

                        is COUITouchInteraction.Enter -> {
                            if (!isTouched) {
                                isTouched = true
                                updatePress()
                            }
                        }

                        is COUITouchInteraction.Exit -> {
                            if (isTouched) {
                                isTouched = false
                                updatePress()
                            }
                        }

                        is HoldDownInteraction.HoldDown -> {
                            if (!isHoldDown) {
                                isHoldDown = true
                                updatePress()
                            }
                        }

                        is HoldDownInteraction.Release -> {
                            if (isHoldDown) {
                                isHoldDown = false
                                updatePress()
                            }
                        }

                        is HoverInteraction.Enter -> {
                            hoverEnters += interaction
                            if (hoverEnters.size == 1) {
                                hoverJob = animateLayer(hoverJob, hoverLayer, 1f)
                            }
                        }

                        is HoverInteraction.Exit -> {
                            // An Exit whose Enter is not in the list is ignored, because remove
                            // returns false.
                            if (hoverEnters.remove(interaction.enter) && hoverEnters.isEmpty()) {
                                hoverJob = animateLayer(hoverJob, hoverLayer, 0f)
                            }
                        }

                        is FocusInteraction.Focus -> {
                            if (!isFocused) {
                                isFocused = true
                                updateFocus()
                            }
                        }

                        is FocusInteraction.Unfocus -> {
                            if (isFocused) {
                                isFocused = false
                                updateFocus()
                            }
                        }

                        is COUISelectInteraction.Select -> {
                            if (!isSelected) {
                                isSelected = true
                                updateFocus()
                            }
                        }

                        is COUISelectInteraction.Unselect -> {
                            if (isSelected) {
                                isSelected = false
                                updateFocus()
                            }
                        }

                        is COUITouchSelectInteraction.Enter -> {
                            // Touch selection jumps the press layer straight to full instead of
                            // animating.
                            if (!isTouchSelected) {
                                isTouchSelected = true
                                snapPress(1f)
                            }
                        }

                        is COUITouchSelectInteraction.Exit -> {
                            if (isTouchSelected) {
                                isTouchSelected = false

                                // If another press source is still active, updatePress keeps the
                                // layer at full. Otherwise the layer snaps to 0 with no fade.
                                if (isPressed || isTouched || isHoldDown) {
                                    updatePress()
                                } else {
                                    snapPress(0f)
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Target is 1 while focused or selected and 0 only when both are off.
         */
        private fun updateFocus() {
            focusJob = animateLayer(
                focusJob,
                focusLayer,
                if (isFocused || isSelected) 1f else 0f
            )
        }

        /**
         * Releasing goes through fadeOut with PressMinVisibleProgress instead of animateTo(0f).
         */
        private fun updatePress() {
            val interacted = isPressed || isTouched || isHoldDown || isTouchSelected

            pressJob?.cancel()
            // UNDISPATCHED runs the coroutine body immediately in the caller until its first
            // suspension, so the animation starts within the same interaction event rather than
            // after a dispatch.
            pressJob = coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
                if (interacted) {
                    pressLayer.animateTo(1f)
                } else {
                    pressLayer.fadeOut(PressMinVisibleProgress)
                }
            }
        }

        private fun snapPress(target: Float) {
            pressJob?.cancel()
            pressJob = coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
                pressLayer.snapTo(target)
            }
        }

        /**
         * Returns the new job; callers must store it back into the same field so the next call can
         * cancel it.
         */
        private fun animateLayer(
            previousJob: Job?,
            layer: StateLayerAnimator,
            value: Float
        ): Job {
            previousJob?.cancel()
            return coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
                layer.animateTo(value)
            }
        }

        /**
         * Order sets stacking: content first, then hover, then focus, then press on top. Layers at
         * 0 are skipped, and alpha is clamped so a value above 1 still draws at full opacity.
         */
        override fun ContentDrawScope.draw() {
            drawContent()

            val hover = hoverLayer.value
            if (hover > 0f) {
                drawRect(hoverColor, alpha = hover.coerceAtMost(1f))
            }

            val focus = focusLayer.value
            if (focus > 0f) {
                drawRect(focusColor, alpha = focus.coerceAtMost(1f))
            }

            val press = pressLayer.value
            if (press > 0f) {
                drawRect(pressColor, alpha = press.coerceAtMost(1f))
            }
        }
    }
}

/** Shared feedback tokens used by the COUI KMP interaction layers. */
internal val DefaultPressLight: Color = Color(0x1F000000)

internal val DefaultPressDark: Color = Color(0x33FFFFFF)

internal val DefaultHoverLight: Color = Color(0x14000000)

internal val DefaultHoverDark: Color = Color(0x26FFFFFF)

internal val DefaultFocusLight: Color = Color(0x1F0080FF)

internal val DefaultFocusDark: Color = Color(0x331A8CFF)

/**
 * DampingRatioNoBouncy is a damping ratio of 1, so values settle on their target without
 * overshoot.
 */
internal val StateLayerSpring: SpringSpec<Float> =
    spring(
        dampingRatio = Spring.DampingRatioNoBouncy,
        stiffness = 438.65f,
    )

/**
 * Passed to the press layer's fadeOut when every press source has ended.
 */
internal const val PressMinVisibleProgress = 0.7f

/**
 * Uses the same dark/light choice as the hover default picked in create.
 */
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
    // When disabled, the receiver is returned unchanged, so no pointer handling is installed and
    // no touch interactions are emitted.
    if (!enabled) return this

    // Keyed on the source, so the handler restarts if a different source is passed.
    return pointerInput(interactionSource) {
        awaitEachGesture {
            // requireUnconsumed = false makes the Enter fire even when a child has already
            // consumed the down.
            awaitFirstDown(requireUnconsumed = false)
            val enter = COUITouchInteraction.Enter()
            interactionSource.tryEmit(enter)

            try {
                var pointerDown = true
                while (pointerDown) {
                    // Reading at the Final pass sees changes after other handlers had their chance
                    // to consume them, which the scroll check depends on.
                    val event = awaitPointerEvent(PointerEventPass.Final)
                    val changes = event.changes

                    // A pressed pointer that moved and was consumed by someone else is treated as
                    // a scroll; breaking out sends the Exit while the finger is still down.
                    val scroll = changes.any {
                        it.pressed && it.positionChangedIgnoreConsumed() && it.isConsumed
                    }
                    if (scroll) {
                        break
                    }

                    // The loop continues while any pointer is still pressed and ends once all are
                    // up.
                    pointerDown = changes.any { it.pressed }
                }
            } finally {
                // In finally, so the Exit, which references its Enter, is emitted even if the
                // gesture coroutine is cancelled, for example when the handler restarts.
                interactionSource.tryEmit(COUITouchInteraction.Exit(enter))
            }
        }
    }
}

/**
 * Holds the Select that is currently emitted so the later Unselect can reference that same
 * instance.
 */
private class SelectInteractionHolder {
    var select: COUISelectInteraction.Select? = null
}

@Composable
internal fun SelectedInteractionEffect(
    selected: Boolean,
    interactionSource: MutableInteractionSource,
) {
    // Remembered per source; a new source gets a fresh, empty holder.
    val holder = remember(interactionSource) { SelectInteractionHolder() }
    // Emits only on a real transition: selected with no current Select emits one, unselected with
    // one emits its Unselect, and any other combination does nothing.
    LaunchedEffect(selected, interactionSource) {
        val current = holder.select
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
    // On dispose or source change, a Select that is still outstanding is closed so listeners do
    // not stay selected. tryEmit is used because onDispose cannot suspend.
    DisposableEffect(interactionSource) {
        onDispose {
            holder.select?.let { current ->
                holder.select = null
                interactionSource.tryEmit(COUISelectInteraction.Unselect(current))
            }
        }
    }
}
