/*
 * Draws a tri-state checkbox on a 24 dp canvas and animates each state change with two scales, one
 * for the box and one for the mark. A LaunchedEffect keyed on the state compares it with the last
 * state it saw. It then starts the box pop alongside a mark pop chosen by the pair of old and new
 * states. Each frame the drawing reads both scales and shrinks its shapes about the canvas center.
 * Clicks are wired through triStateToggleable only when onClick is given.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.triStateToggleable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/** Side of the square the checkbox shapes are drawn in, in their own units. */
internal const val ViewportSize = 24f

internal val CouiCheckboxEasing: Easing = CubicBezierEasing(0.3f, 0f, 0.1f, 1f)
internal val CouiCheckboxBarRiseEasing: Easing = CubicBezierEasing(0.2f, 0f, 0f, 1f)
internal val CouiCheckboxMarkSettleEasing: Easing = CubicBezierEasing(0.25f, 0.1f, 0.25f, 1f)

private const val PopScale = 0.85f

/**
 * A pop: the value (a scale) dips to [PopScale] with [down] and springs back to 1 with [up].
 */
internal suspend fun checkboxPop(animatable: Animatable<Float, AnimationVector1D>, down: Easing, up: Easing) {
    // The two animateTo calls run one after the other, so a pop lasts 100 ms down plus 250 ms up,
    // 350 ms in all; a new animateTo on the same animatable cancels the one still running.
    animatable.animateTo(PopScale, tween(durationMillis = 100, easing = down))
    animatable.animateTo(1f, tween(durationMillis = 250, easing = up))
}

/** The three corners of the check mark, and the path through them. */
internal class CheckmarkCache(val start: Offset, val corner: Offset, val end: Offset) {
    /**
     * The path is built once, when the instance is created, so drawing it each frame allocates no
     * new path.
     */
    val path = Path().apply {
        moveTo(start.x, start.y)
        lineTo(corner.x, corner.y)
        lineTo(end.x, end.y)
    }
}

/**
 * A checkbox showing [state]; the box and its mark pop when the state changes. With [onClick] null
 * it only displays, for rows that handle the click themselves.
 */
@Composable
fun Checkbox(
    state: ToggleableState,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    colors: CheckboxColors = CheckboxDefaults.checkboxColors(),
    enabled: Boolean = true,
) {
    val boxScale = remember { Animatable(1f) }
    val markScale = remember { Animatable(1f) }
    // A one-element array keeps the last seen state across recompositions without being snapshot
    // state, so writing it from the effect triggers no recomposition.
    val previous = remember { arrayOf(state) }
    LaunchedEffect(state) {
        val from = previous[0]
        previous[0] = state
        // On the first composition the array already holds the current state, so nothing pops
        // until the state actually changes.
        if (from == state) return@LaunchedEffect
        // The box pop runs in a child coroutine so it plays alongside the mark pop; a newer state
        // cancels the effect and both pops with it.
        launch { boxScale.runBoxPop() }
        when (state) {
            // For example, Indeterminate to On plays runCheckMarkPop, while Off to On plays
            // runCheckMarkSettlePop; a change to Off starts no mark pop.
            ToggleableState.On -> if (from == ToggleableState.Indeterminate) markScale.runCheckMarkPop() else markScale.runCheckMarkSettlePop()
            ToggleableState.Indeterminate -> if (from == ToggleableState.On) markScale.runCheckBarPop() else markScale.runCheckBarRisePop()
            ToggleableState.Off -> Unit
        }
    }
    val clickModifier = if (onClick != null) {
        Modifier.triStateToggleable(state = state, enabled = enabled, role = Role.Checkbox, onClick = onClick)
    } else {
        Modifier
    }
    // The size comes after the caller's modifier and the click modifier, so the canvas is always
    // 24 dp.
    Canvas(modifier.then(clickModifier).size(24.dp)) {
        // The geometry is rebuilt on every draw from the shorter canvas side.
        val geometry = CheckboxShapeGeometry(size.minDimension)
        when (state) {
            ToggleableState.Off -> {
                // The Off shapes are drawn without either scale and switch to their disabled
                // variants when enabled is false.
                val fill = if (enabled) geometry.restFill else geometry.restDisabledFill
                val ring = if (enabled) geometry.restRing else geometry.restDisabledRing
                drawRoundRect(colors.uncheckedFillColor(enabled), fill.topLeft, fill.size, fill.cornerRadius)
                drawRoundRect(colors.uncheckedBackgroundColor(enabled), ring.topLeft, ring.size, ring.cornerRadius, style = geometry.ringStroke)
            }
            ToggleableState.On -> {
                popped(boxScale.value) {
                    drawRoundRect(colors.checkedBackgroundColor(enabled), geometry.avdFill.topLeft, geometry.avdFill.size, geometry.avdFill.cornerRadius)
                }
                popped(markScale.value) {
                    drawPath(geometry.check.path, colors.checkedForegroundColor(enabled), style = geometry.checkStroke)
                }
            }
            ToggleableState.Indeterminate -> {
                popped(boxScale.value) {
                    drawRoundRect(colors.checkedBackgroundColor(enabled), geometry.partFill.topLeft, geometry.partFill.size, geometry.partFill.cornerRadius)
                }
                popped(markScale.value) {
                    drawLine(
                        colors.checkedForegroundColor(enabled),
                        geometry.dashStart,
                        geometry.dashStart + Offset(geometry.dashLength, 0f),
                        strokeWidth = geometry.dashWidth,
                    )
                }
            }
        }
    }
}

/**
 * Scales both axes by the same factor about the center, so a value of 0.85 shrinks the shape
 * evenly toward its middle.
 */
private fun DrawScope.popped(scale: Float, block: DrawScope.() -> Unit) = scale(scale, scale, center, block)
