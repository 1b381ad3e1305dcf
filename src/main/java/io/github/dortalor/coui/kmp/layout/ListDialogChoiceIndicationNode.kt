/*
 * Draws a rectangle of one color behind a row's content, with its opacity animated by press
 * interactions. onAttach collects the interaction source: the first press starts a fade-in, and
 * the release or cancel of the last open press starts a fade-out. Only the latest fade is held in
 * fadeJob. A fade-out first waits until the press has shown for a minimum time, then cancels the
 * fade-in and animates back to zero.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.node.DrawModifierNode
import kotlin.time.TimeMark
import kotlin.time.TimeSource
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class ListDialogChoiceIndicationNode(
    private val interactionSource: InteractionSource,
    private val color: Color,
) : Modifier.Node(), DrawModifierNode {
    private val alpha = Animatable(0f)
    /**
     * Counts presses not yet released or cancelled, so overlapping presses do not restart the fade
     * and the highlight fades only when the count returns to zero.
     */
    private var pressCount = 0
    private var pressMark: TimeMark? = null
    private var fadeJob: Job? = null

    override fun onAttach() {
        coroutineScope.launch {
            interactionSource.interactions.collect { interaction ->
                when (interaction) {
                    is PressInteraction.Press -> {
                        pressCount += 1
                        if (pressCount == 1) {
                            fadeIn()
                        }
                    }
                    is PressInteraction.Release,
                    is PressInteraction.Cancel -> {
                        // Ignores a release that has no matching press, which would otherwise push
                        // the count below zero and stop later presses from fading in.
                        if (pressCount > 0) {
                            pressCount -= 1
                        }
                        if (pressCount == 0) {
                            fadeOut()
                        }
                    }
                }
            }
        }
    }

    override fun ContentDrawScope.draw() {
        val currentAlpha = alpha.value
        // Nothing is drawn while fully faded. The rectangle is drawn before drawContent, so the
        // content appears on top of the highlight.
        if (currentAlpha > 0f) {
            drawRect(
                color = color,
                alpha = currentAlpha.coerceAtMost(1f)
            )
        }
        drawContent()
    }

    private fun fadeIn() {
        pressMark = TimeSource.Monotonic.markNow()
        // Cancels any pending or running fade-out, so the fade-in climbs from the current alpha
        // rather than from zero.
        fadeJob?.cancel()
        fadeJob = coroutineScope.launch {
            alpha.animateTo(1f, animationSpec = tween(CHOICE_ROW_PRESS_FADE_IN_MILLIS, easing = LinearEasing))
        }
    }

    private fun fadeOut() {
        // With no recorded press, elapsed is set to the minimum and no delay is added. A release
        // 20 ms after the press waits the minimum minus 20 ms.
        val elapsed = pressMark?.elapsedNow()?.inWholeMilliseconds ?: CHOICE_ROW_MIN_PRESSED_MILLIS
        // The fade-in is captured before fadeJob is replaced, so the new job can cancel it after
        // the wait while it keeps running until then.
        val currentFade = fadeJob
        fadeJob = coroutineScope.launch {
            // Keep the highlight visible for at least 64 ms after the press began
            if (elapsed < CHOICE_ROW_MIN_PRESSED_MILLIS) delay(CHOICE_ROW_MIN_PRESSED_MILLIS - elapsed)
            currentFade?.cancel()
            alpha.animateTo(0f, animationSpec = tween(CHOICE_ROW_PRESS_FADE_OUT_MILLIS, easing = LinearEasing))
        }
    }
}
