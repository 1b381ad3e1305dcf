package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.Density

import io.github.dortalor.coui.kmp.anim.COUIEaseEasing

import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.time.DurationUnit
import kotlin.time.TimeSource
import kotlin.time.toDuration

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * 相机取景框「仿水平仪」状态。
 * 负责把目标角转换为平滑动画角、判定是否水平、驱动显示/隐藏与时序，
 * 并把动画帧喂给指示条绘制与网格镂空。持有它并传给绘制组件即可保持同步。
 */
class CameraLevelState {
    internal val roll = Animatable(0f)
    internal val pitch = Animatable(0f)
    internal val visibility = Animatable(0f)
    internal val gapProgress = Animatable(0f)
    internal var rollTarget by mutableFloatStateOf(0f)
    internal var pitchTarget by mutableFloatStateOf(0f)
    internal var quadrant by mutableIntStateOf(0) // nearest 90° slot roll settles into

    // Device lying roughly flat; entered below 15°, left above 20°.
    internal var topDownMode by mutableStateOf(false)

    // Enables the grid cutout.
    internal var levelActive by mutableStateOf(false)

    val isTopDown: Boolean get() = topDownMode

    // Top-down rests at roll 0 and flat-tilt 0, and also requires the animated
    // angles to have caught up; upright rests at the nearest 90° slot.
    private val isLevelState: State<Boolean> = derivedStateOf {
        if (topDownMode) {
            val rollRest = rollTarget
            val flatRest = levelFlatTilt(pitchTarget)
            // Both targets must be within 0.4° of rest, and both animated angles within 0.5° of
            // their targets.
            abs(rollRest) < 0.4f && abs(flatRest) < 0.4f &&
                abs(roll.value - rollRest) < 0.5f &&
                abs(levelFlatTilt(pitch.value) - flatRest) < 0.5f
        } else {
            abs(rollTarget - quadrant * 90f) < 1.2f
        }
    }
    val isLevel: Boolean get() = isLevelState.value

    // Close enough to rest for the overlay to be shown: within 11° of rest, and
    // upright additionally not level and tilted no more than 40°.
    private val inRange: Boolean
        get() = if (topDownMode) {
            val flatRollTarget = levelFlatTilt(pitchTarget)
            hypot(rollTarget, flatRollTarget) <= 11f
        } else {
            // Level upright is excluded here because that case is shown by the level branch of
            // runVisibility.
            !isLevel && abs(rollTarget - quadrant * 90f) <= 11f &&
                levelUprightTilt(pitchTarget) <= 40f
        }

    // Drawn alpha: the visibility animation, capped by how far the animated
    // angles are from rest.
    internal fun levelAlpha(): Float {
        val levelPart = if (topDownMode) {
            levelRamp(
                hypot(roll.value, levelFlatTilt(pitch.value)),
                5f,
                11f,
            )
        } else {
            min(
                levelRamp(
                    abs(roll.value - quadrant * 90f),
                    5f,
                    11f,
                ),
                levelRamp(levelUprightTilt(pitch.value), 30f, 40f),
            )
        }
        return min(visibility.value, levelPart)
    }

    private var initialized = false

    /** Snaps to the first raw sample, then chases each subsequent one with a
     * 60ms linear ramp. */
    internal suspend fun update(newRoll: Float, newPitch: Float) {
        rollTarget = newRoll
        pitchTarget = newPitch
        // The limit depends on the current mode, so staying top-down allows up to 20° but entering
        // it needs under 15°.
        val limit = if (topDownMode) 20f else 15f
        topDownMode = abs(newRoll) < limit &&
            abs(levelFlatTilt(newPitch)) < limit

        // Re-home the upright slot only once roll has left its basin, so it
        // can't flip-flop at the 45° boundary.
        if (abs(newRoll - quadrant * 90f) > 47.5f) {
            // The extra 2.5° past 45° is the hysteresis; e.g. from quadrant 0, roll 46° keeps slot
            // 0, while roll 48° rounds 0.53 to slot 1.
            quadrant = (newRoll / 90f).roundToInt()
        }

        // The first sample is snapped so the indicator doesn't sweep in from 0°.
        if (!initialized) {
            initialized = true
            roll.snapTo(newRoll)
            pitch.snapTo(newPitch)
        } else {
            // Waits for both 60ms ramps, so update returns only after both finish or are
            // cancelled.
            coroutineScope {
                launch { roll.animateTo(newRoll, tween(durationMillis = 60, easing = LinearEasing)) }
                launch { pitch.animateTo(newPitch, tween(durationMillis = 60, easing = LinearEasing)) }
            }
        }
    }

    /**
     * Drives when the level overlay shows:
     *  - a posture change (upright ↔ top-down) hides a shown overlay first;
     *  - top-down, or upright and not level: in range → reveal after a 400ms
     *    debounce (skipped right after leaving level) and fade in; out of range →
     *    fade out;
     *  - upright and level: once shown (after a pending 400ms debounce), fire
     *    [onLevel] at most once per second, fade in, hold 725ms, then fade out.
     */
    internal suspend fun runVisibility(onLevel: () -> Unit) {
        var leveledFlag = false
        var lastTopDownMode = topDownMode
        var showing = false
        // Starts true so the first level phase still waits 400ms before showing.
        var holdingGrace = true
        var lastHaptic: TimeSource.Monotonic.ValueTimeMark? = null

        // collectLatest cancels the running block whenever the phase changes, so each 400ms delay
        // acts as a debounce and a pending fade or hold is cut short.
        snapshotFlow { LevelPhase(topDownMode, isLevel, inRange) }.collectLatest { phase ->
            val wasLeveled = leveledFlag
            leveledFlag = phase.level

            // Mode change (upright ↔ top-down) — hide so stale overlay geometry
            // doesn't linger.
            if (phase.topDown != lastTopDownMode) {
                lastTopDownMode = phase.topDown
                if (showing) {
                    showing = false; holdingGrace = false
                    fadeOut(250)
                }
            }

            if (phase.topDown || !phase.level) {
                if (phase.inRange) {
                    if (!showing) {
                        holdingGrace = true
                        if (!wasLeveled) delay(400L)
                        holdingGrace = false
                        showing = true
                    }
                    fadeIn()
                } else {
                    holdingGrace = false
                    if (showing) {
                        showing = false
                        fadeOut(250)
                    }
                }
                return@collectLatest
            }

            // Once grace has been cleared, by going out of range or by a posture change, a level
            // phase shows nothing until an in-range tilted phase arms it again.
            if (!showing && holdingGrace) {
                delay(400L)
                holdingGrace = false
                showing = true
            }
            if (!showing) return@collectLatest

            val mark = lastHaptic
            if (mark == null || mark.elapsedNow() >= 1000.toDuration(DurationUnit.MILLISECONDS)) {
                lastHaptic = TimeSource.Monotonic.markNow()
                onLevel()
            }
            fadeIn()
            delay(725L)
            // The phase stays the same after the hold, so the block does not run again and the
            // overlay stays hidden until the phase changes.
            showing = false
            fadeOut(375)
        }
    }

    private suspend fun fadeIn() {
        visibility.animateTo(1f, tween(durationMillis = 200, easing = COUIEaseEasing))
    }

    private suspend fun fadeOut(durationMillis: Int) {
        // Start from the currently drawn alpha so the fade doesn't jump.
        visibility.snapTo(levelAlpha())
        visibility.animateTo(0f, tween(durationMillis = durationMillis, easing = COUIEaseEasing))
    }

    /**
     * Region to cut out of the grid around the centre line while the upright
     * overlay is active, or null when nothing is cut. While not level the cut
     * follows the live roll and is made only if [cutWhileTilted].
     */
    internal fun gridCutout(size: Size, density: Density, cutWhileTilted: Boolean): Path? {
        if (!levelActive || topDownMode) return null
        val alpha = levelAlpha()
        if (alpha <= 0f) return null

        if (!isLevel && !cutWhileTilted) return null

        val w = size.width
        val h = size.height
        val computedLength = min(w, h) / 3f

        val lineGap = with(density) { CameraLevelIndicatorDefaults.tickMargin.toPx() }
        // The half gap scales with alpha, so the cut opens as the overlay fades in; e.g. a 10px
        // gap at alpha 0.5 gives a half gap of 2.5px.
        val maxHalfGap = with(density) { CameraLevelIndicatorDefaults.gridGapHeight.roundToPx() } * alpha / 2f

        // Centre truncated to whole pixels so the cut lines up with pixel edges.
        val centerX = (w / 2f).toInt().toFloat()
        val centerY = (h / 2f).toInt().toFloat()
        val pivot = Offset(centerX, centerY)

        val frameRoll = if (isLevel) {
            // When level, the exact slot angle is used so the cut doesn't jitter with the live
            // roll.
            quadrant * -90f
        } else {
            -roll.value
        }

        val path = Path()

        // 核心长线
        val coreHalfLen = (computedLength - lineGap).toInt() / 2f
        path.addLevelRotatedRect(Rect(centerX - coreHalfLen, centerY - maxHalfGap, centerX + coreHalfLen, centerY + maxHalfGap), frameRoll, pivot)

        // 联动短线
        val sideHalfGap = maxHalfGap * gapProgress.value
        if (sideHalfGap > 0f) {
            // The side cut is 3·lineGap longer than the core and grows in height with gapProgress.
            val sideHalfLen = (computedLength + lineGap * 2).toInt() / 2f
            path.addLevelRotatedRect(Rect(centerX - sideHalfLen, centerY - sideHalfGap, centerX + sideHalfLen, centerY + sideHalfGap), frameRoll, pivot)
        }

        return path
    }
}
