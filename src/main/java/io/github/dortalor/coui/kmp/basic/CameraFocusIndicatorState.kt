/*
 * Keeps the state of a camera focus indicator and plays its animations as a small phase machine.
 * The public calls focusAt, adjustExposure, lock and hide change the phase through command, which
 * increments phaseKey. They reset the idle timer through restartTimer, which increments timerKey,
 * so a repeated phase or timer kind still yields a new key value. runPhase animates the current
 * phase and moves Appear and Restore to Shown and FadeOut to Hidden. runTimer dims and hides after
 * inactivity, runLock animates the pulse, tint and padlock from isLocked, and layout turns the
 * stored tap point into positions for the ring, slider and lock button.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Holds mutable focus, exposure, and lock state for a camera focus indicator. */
class CameraFocusIndicatorState {
    internal var phase by mutableStateOf(CameraFocusPhase.Hidden)
    /**
     * Increments on every command, so a second tap while already in Appear still produces a new
     * value.
     */
    internal var phaseKey by mutableIntStateOf(0)
    internal var timerKey by mutableIntStateOf(0)
    /**
     * Set only by restartTimer; picks between the single auto-hide delay and the dim-then-hide
     * sequence in runTimer.
     */
    private var timerAfterInteraction = false

    internal val alpha = Animatable(0f)
    internal val scale = Animatable(1f)
    internal val blink = Animatable(1f)
    internal val lockPulse = Animatable(1f)
    internal val tint = Animatable(0f)
    /**
     * Padlock progress runs from 0 (open) to 1 (closed) and drives the lock animation durations in
     * runLock.
     */
    internal val padlock = Animatable(0f)

    var focusPosition by mutableStateOf<Offset?>(null)
        private set

    var exposure by mutableFloatStateOf(CameraFocusIndicatorDefaults.defaultExposure)
        private set

    var isLocked by mutableStateOf(false)
        private set

    var isExposureActive by mutableStateOf(false)
        private set

    /**
     * Stays true during FadeOut until runPhase sets Hidden.
     */
    val isVisible: Boolean
        get() = focusPosition != null && phase != CameraFocusPhase.Hidden

    fun updateExposure(value: Float) {
        // Out-of-range input is clamped, so 1.2 becomes 1 and -0.3 becomes 0.
        exposure = value.coerceIn(0f, 1f)
    }

    /**
     * A new tap resets exposure and lock, replays Appear and starts the auto-hide timer rather
     * than the dim sequence.
     */
    fun focusAt(position: Offset) {
        focusPosition = position
        exposure = CameraFocusIndicatorDefaults.defaultExposure
        isLocked = false
        isExposureActive = false
        command(CameraFocusPhase.Appear)
        restartTimer(afterInteraction = false)
    }

    fun adjustExposure(delta: Float) {
        // Ignored while hidden; otherwise it brings back a dimmed or fading indicator and switches
        // the timer to dim-then-hide.
        if (!isVisible) return
        updateExposure(exposure + delta)
        isExposureActive = true
        restore()
        restartTimer(afterInteraction = true)
    }

    fun lock(locked: Boolean) {
        // Needs a focus position but not visibility; setting the current value again is a no-op
        // and leaves the timer running.
        if (focusPosition == null || locked == isLocked) return
        isLocked = locked
        restore()
        restartTimer(afterInteraction = true)
    }

    fun hide() {
        if (isVisible) command(CameraFocusPhase.FadeOut)
    }

    private fun restore() {
        // Appear and Shown are left alone, so a running appear animation is not cut short.
        if (phase == CameraFocusPhase.Dimmed || phase == CameraFocusPhase.FadeOut) command(CameraFocusPhase.Restore)
    }

    private fun command(target: CameraFocusPhase) {
        phase = target
        phaseKey++
    }

    private fun restartTimer(afterInteraction: Boolean) {
        timerAfterInteraction = afterInteraction
        timerKey++
    }

    internal fun layout(size: Size, density: Density): CameraFocusLayout? {
        // Returns null without a focus position; the tap point is passed through clampInside with
        // the ring radius plus the edge margin.
        val raw = focusPosition ?: return null
        val circleRadius = with(density) { CameraFocusIndicatorDefaults.indicatorSize.toPx() / 2f }
        val edge = circleRadius + with(density) { CameraFocusIndicatorDefaults.edgeMargin.toPx() }
        val focus = Offset(
            x = raw.x.clampInside(edge, size.width),
            y = raw.y.clampInside(edge, size.height)
        )

        // Near the right edge the slider is mirrored to the left of the focus point.
        val flipSlider = focus.x >= size.width - with(density) {
            CameraFocusIndicatorDefaults.sliderFlipDistance.toPx()
        }
        val slider = Offset(
            x = focus.x + with(density) { CameraFocusIndicatorDefaults.sliderOffset.toPx() } * if (flipSlider) -1f else 1f,
            y = focus.y
        )

        // The lock button shares the slider's x and sits above the focus point, or below it when
        // the focus is within lockButtonFlipDistance of the top.
        val showButtonBelow = focus.y <= with(density) {
            CameraFocusIndicatorDefaults.lockButtonFlipDistance.toPx()
        }
        val button = Offset(
            x = slider.x,
            y = focus.y +
                with(density) { CameraFocusIndicatorDefaults.lockButtonOffset.toPx() } *
                if (showButtonBelow) 1f else -1f
        )
        // The returned rect is a square of lockButtonTouchSize centred on the button.
        val touchRadius = with(density) {
            CameraFocusIndicatorDefaults.lockButtonTouchSize.toPx() / 2f
        }
        return CameraFocusLayout(
            focus,
            slider.x,
            Rect(
                left = button.x - touchRadius,
                top = button.y - touchRadius,
                right = button.x + touchRadius,
                bottom = button.y + touchRadius
            )
        )
    }

    internal suspend fun runPhase() {
        when (phase) {
            CameraFocusPhase.Appear -> coroutineScope {
                alpha.snapTo(0f)
                scale.snapTo(CameraFocusIndicatorDefaults.appearScale)
                blink.snapTo(1f)
                // Scale runs alongside the alpha fade-in, and coroutineScope waits for both before
                // returning.
                launch {
                    scale.animateTo(1f, tween(165, easing = FocusAppearScaleEasing))
                }
                alpha.animateTo(1f, tween(310, easing = FocusStandardEasing))
                // Shown is set once alpha reaches 1 after 310 ms; then blink dips to 0 and rises
                // again over 300 ms.
                phase = CameraFocusPhase.Shown
                blink.snapTo(0f)
                blink.animateTo(1f, tween(300, easing = FocusStandardEasing))
            }

            CameraFocusPhase.Shown, CameraFocusPhase.Hidden -> Unit
            CameraFocusPhase.Dimmed -> alpha.animateTo(
                CameraFocusIndicatorDefaults.dimmedAlpha,
                tween(300, easing = FocusDimEasing)
            )

            CameraFocusPhase.Restore -> {
                scale.snapTo(1f)
                blink.snapTo(1f)
                alpha.snapTo(1f)
                phase = CameraFocusPhase.Shown
            }

            CameraFocusPhase.FadeOut -> {
                // A fade from full opacity first jumps to the dimmed alpha, so the 200 ms fade
                // never starts above it.
                if (alpha.value > CameraFocusIndicatorDefaults.dimmedAlpha) {
                    alpha.snapTo(CameraFocusIndicatorDefaults.dimmedAlpha)
                }
                alpha.animateTo(0f, tween(200, easing = FocusMoveEaseEasing))
                phase = CameraFocusPhase.Hidden
            }
        }
    }

    internal suspend fun runTimer(autoHide: Boolean) {
        if (!isVisible) return
        if (!timerAfterInteraction) {
            delay(CameraFocusIndicatorDefaults.autoHideDelayMillis)
        } else {
            delay(CameraFocusIndicatorDefaults.dimDelayMillis)
            // Dims only from Shown, so an Appear in progress or a FadeOut is not overridden.
            if (phase == CameraFocusPhase.Shown) command(CameraFocusPhase.Dimmed)
            delay(CameraFocusIndicatorDefaults.dimmedHideDelayMillis)
        }
        // With autoHide false the indicator can still dim but stays visible; a locked indicator is
        // never hidden here.
        if (autoHide && !isLocked) hide()
    }

    internal suspend fun runLock() {
        if (isLocked) coroutineScope {
            launch {
                lockPulse.snapTo(0f)
                lockPulse.animateTo(1f, tween(500, easing = FocusStandardEasing))
            }
            launch {
                tint.snapTo(0f)
                tint.animateTo(1f, tween(300, easing = FocusStandardEasing))
            }
            // Lock always completes the remaining padlock travel at the same speed.
            val duration = ((1f - padlock.value) * 500f).toInt()
            padlock.animateTo(1f, tween(duration, easing = LinearEasing))
        } else {
            lockPulse.snapTo(1f)
            tint.snapTo(0f)
            // Unlocking during exposure adjustment eases back in proportion, so 0.8 takes 400 ms;
            // otherwise the padlock snaps open.
            if (isExposureActive) {
                val duration = (padlock.value * 500f).toInt()
                padlock.animateTo(0f, tween(duration, easing = LinearEasing))
            } else {
                padlock.snapTo(0f)
            }
        }
    }
}
