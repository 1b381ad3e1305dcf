/*
 * Renders an integer stepper as a row: a minus button, a fixed-width centred value label and a
 * plus button. Each button passes a tap, a key release, an accessibility click or a long-press
 * repeat to a shared update lambda. That lambda clamps value plus or minus step into the min and
 * max bounds with stepperNext, and it fires a haptic pulse and onValueChange only when the result
 * differs. The value is not stored here, so the caller must pass the new value back in for the
 * label and the bounds checks to move.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChangedIgnoreConsumed
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.max

import io.github.dortalor.coui.kmp.effect.couiFocusStroke
import io.github.dortalor.coui.kmp.effect.couiPressScale
import io.github.dortalor.coui.kmp.utils.CouiHapticEffect
import io.github.dortalor.coui.kmp.utils.rememberCouiHaptic

import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 整数步进器。
 */
@Composable
fun Stepper(
    value: Int,
    onValueChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    minValue: Int = StepperDefaults.minValue,
    maxValue: Int = StepperDefaults.maxValue,
    step: Int = 1,
    enabled: Boolean = true,
    colors: StepperColors = StepperDefaults.stepperColors(),
) {
    // The lambdas and the long-press loop read these State holders instead of captured parameters,
    // so they see the latest composition's value, bounds, step and callback without being rebuilt.
    val valueState = rememberUpdatedState(value)
    val onValueChangeState = rememberUpdatedState(onValueChange)
    val minState = rememberUpdatedState(minValue)
    val stepState = rememberUpdatedState(step)
    val maxState = rememberUpdatedState(maxValue)
    val haptic = rememberCouiHaptic()
    val hapticState = rememberUpdatedState(haptic)
    // A button is disabled at its bound. For example, value 10 with maxValue 10 disables plus, and
    // enabled false disables both buttons.
    val canDecrease = enabled && value > minValue
    val canIncrease = enabled && value < maxValue
    val textStyle = StepperDefaults.textStyle()
    val indicatorWidth = rememberStepperIndicatorWidth(maxValue, textStyle)
    // All keys are State objects whose identity is kept across recompositions, so the lambda is
    // built once and parameter changes reach it through the states.
    val updateValue = remember(
        valueState,
        stepState,
        minState,
        maxState,
        hapticState,
        onValueChangeState,
    ) {
        { delta: Int ->
            val current = valueState.value
            // Comparing with current skips no-op steps. For example, value 10, delta 1 and max 10
            // clamp back to 10, so neither the haptic nor the callback fires.
            val next = stepperNext(current, delta, minState.value, maxState.value)
            if (next != current) {
                hapticState.value(CouiHapticEffect.Strength)
                onValueChangeState.value(next)
            }
        }
    }
    // The step is read and negated when the lambda is called, so a changed step applies without
    // rebuilding it.
    val onDecrease = remember(updateValue, stepState) {
        { updateValue(-stepState.value) }
    }
    val onIncrease = remember(updateValue, stepState) {
        { updateValue(stepState.value) }
    }
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(StepperDefaults.spacing),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        StepperButton(
            symbol = StepperSymbol.Minus,
            enabled = canDecrease,
            buttonColor = colors.buttonColor,
            contentColor = colors.contentColor(canDecrease),
            onStep = onDecrease,
        )
        // The width is measured once, so the buttons do not shift when the value gains or loses
        // digits.
        Box(Modifier.width(indicatorWidth), contentAlignment = Alignment.Center) {
            Text(
                text = value.toString(),
                color = colors.contentColor,
                textAlign = TextAlign.Center,
                maxLines = 1,
                style = textStyle,
            )
        }
        StepperButton(
            symbol = StepperSymbol.Plus,
            enabled = canIncrease,
            buttonColor = colors.buttonColor,
            contentColor = colors.contentColor(canIncrease),
            onStep = onIncrease,
        )
    }
}

/**
 * The sum is done in Long so it cannot wrap. For example, Int.MAX_VALUE minus 1 plus 5, with max
 * Int.MAX_VALUE, clamps to Int.MAX_VALUE rather than going negative. coerceIn throws
 * IllegalArgumentException if min exceeds max.
 */
internal fun stepperNext(
    value: Int,
    delta: Int,
    min: Int,
    max: Int,
): Int = (value.toLong() + delta).coerceIn(min.toLong(), max.toLong()).toInt()

/**
 * Counts characters in the decimal form of maxValue, including a minus sign. For example, 250
 * gives 3 and -50 gives 3.
 */
internal fun stepperIndicatorChars(maxValue: Int): Int = maxValue.toString().length

@Composable
private fun rememberStepperIndicatorWidth(
    maxValue: Int,
    textStyle: TextStyle,
): Dp {
    // Keeps up to 12 measured layouts cached while each digit and the final string are measured.
    val textMeasurer = rememberTextMeasurer(cacheSize = 12)
    val density = LocalDensity.current
    // Measured again only when the max, the style, the density or the measurer changes.
    return remember(maxValue, textStyle, density, textMeasurer) {
        // 取最宽的数字字符，按最大值的位数重复后测量
        var widestDigit = 1
        var widestDigitWidth = 0
        // Each digit is measured on its own because a font may give digits different widths. The
        // widest one is kept, and ties go to the smaller digit.
        for (digit in 0..9) {
            val digitWidth = textMeasurer.measure(digit.toString(), textStyle, maxLines = 1).size.width
            if (digitWidth > widestDigitWidth) {
                widestDigit = digit
                widestDigitWidth = digitWidth
            }
        }
        // For example, maxValue 250 with 0 as the widest digit measures "000", a width that fits
        // any three-digit value.
        val widestValue = widestDigit.toString().repeat(stepperIndicatorChars(maxValue))
        val measuredWidth = with(density) { textMeasurer.measure(widestValue, textStyle, maxLines = 1).size.width.toDp() }
        // Keeps the label at least indicatorMinWidth wide, even for one-digit maximums.
        max(measuredWidth, StepperDefaults.indicatorMinWidth)
    }
}

@Composable
private fun StepperButton(
    symbol: StepperSymbol,
    enabled: Boolean,
    buttonColor: Color,
    contentColor: Color,
    onStep: () -> Unit,
) {
    // One interaction source drives the pressed scale, the focus stroke, hover and the ripple
    // indication, so all of them follow the same press, focus and hover events.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    val onStepState = rememberUpdatedState(onStep)
    val enabledState = rememberUpdatedState(enabled)
    val coroutineScope = rememberCoroutineScope()
    val buttonDescription = if (symbol == StepperSymbol.Plus) "+" else "-"
    // For accessibility, enabledState is checked at click time and returned, so the click reports
    // handled only when a step actually ran.
    val semanticsModifier = remember(symbol, enabled, enabledState, onStepState) {
        Modifier.semantics(mergeDescendants = false) {
            role = Role.Button
            contentDescription = buttonDescription
            if (!enabled) {
                disabled()
            }
            onClick {
                if (enabledState.value) onStepState.value()
                enabledState.value
            }
        }
    }
    // Acts only on KeyUp of Enter, NumPadEnter or DirectionCenter, and returns false otherwise so
    // other keys propagate.
    val keyModifier = remember(enabledState, onStepState) {
        Modifier.onKeyEvent { event ->
            val activate = event.key == Key.Enter ||
                event.key == Key.NumPadEnter ||
                event.key == Key.DirectionCenter
            if (activate && event.type == KeyEventType.KeyUp && enabledState.value) {
                onStepState.value()
                true
            } else {
                false
            }
        }
    }
    val buttonShape = CircleShape
    // The press scale comes before size, clip and background, so the whole circle shrinks while
    // pressed.
    val buttonModifier = Modifier
        .then(semanticsModifier)
        .then(keyModifier)
        .focusable(enabled = enabled, interactionSource = interactionSource)
        .couiPressScale(isPressed)
        .size(StepperDefaults.buttonSize)
        .couiFocusStroke(
            interactionSource = interactionSource,
            shape = buttonShape,
            enabled = enabled,
        )
        .clip(buttonShape)
        .background(buttonColor)
        .hoverable(interactionSource = interactionSource, enabled = enabled)
        .pointerInput(enabled) {
            // The pointerInput block is keyed on enabled, so it restarts when enabled changes.
            // While disabled it installs no gesture handling.
            if (!enabled) return@pointerInput
            awaitEachGesture {
                // requireUnconsumed false lets the press start even if another handler already
                // consumed the down event.
                val down = awaitFirstDown(requireUnconsumed = false)
                val pendingPress = PressInteraction.Press(down.position)
                // tryEmit is used because the gesture scope allows only its own suspending calls.
                interactionSource.tryEmit(pendingPress)
                var accelerated = false
                val longPressTimeout = viewConfiguration.longPressTimeoutMillis
                // 长按超时后按固定间隔连续步进
                val repeatJob = coroutineScope.launch {
                    delay(longPressTimeout)
                    accelerated = true
                    while (isActive && enabledState.value) {
                        onStepState.value()
                        delay(StepperDefaults.repeatIntervalMillis)
                    }
                }
                var keepPointerTracking = true
                var completedTap = false
                try {
                    while (true) {
                        // The Final pass sees events after other handlers, such as a scrolling
                        // parent, have had a chance to consume them.
                        val event = awaitPointerEvent(PointerEventPass.Final)
                        val tracked = event.changes.firstOrNull { it.id == down.id }
                        // If the tracked pointer has vanished from the event, the gesture ends as
                        // a cancel.
                        if (tracked == null) break
                        if (tracked.changedToUp()) {
                            // A tap counts only if the pointer stayed within slop, no repeat
                            // started and nobody consumed the up. So a hold that repeated three
                            // times adds no extra step on release.
                            completedTap = keepPointerTracking && !accelerated && !tracked.isConsumed
                            if (completedTap) tracked.consume()
                            break
                        }
                        val movedAfterConsumption =
                            tracked.positionChangedIgnoreConsumed() && tracked.isConsumed
                        // Movement consumed by another handler, for example a drag, ends the
                        // gesture as a cancel.
                        if (movedAfterConsumption) break
                        val movedTooFar =
                            (tracked.position - down.position).getDistance() > viewConfiguration.touchSlop
                        // Leaving the slop area before repeating starts stops the pending repeat
                        // and rules out a tap, but tracking continues until up. Once repeating has
                        // begun, moving away does not stop it.
                        if (movedTooFar) {
                            if (!accelerated) repeatJob.cancel()
                            keepPointerTracking = false
                        }
                    }
                } finally {
                    // The finally block stops the repeat and ends the press even if the gesture
                    // coroutine is cancelled, for example when pointerInput restarts.
                    repeatJob.cancel()
                    interactionSource.tryEmit(
                        if (completedTap) {
                            PressInteraction.Release(pendingPress)
                        } else {
                            PressInteraction.Cancel(pendingPress)
                        },
                    )
                }
                // The tap's step runs after the press interaction has been released.
                if (completedTap) onStepState.value()
            }
        }
    Box(
        modifier = buttonModifier,
        contentAlignment = Alignment.Center,
    ) {
        // The indication sits in a child that fills the parent, so the ripple is drawn inside the
        // clipped circle.
        Box(
            Modifier
                .matchParentSize()
                .indication(
                    interactionSource = interactionSource,
                    indication = if (enabled) LocalIndication.current else null,
                ),
        )
        Canvas(Modifier.size(StepperDefaults.glyphSize)) {
            val strokeWidth = StepperDefaults.glyphStrokeWidth.toPx()
            val centerX = size.width / 2f
            val centerY = size.height / 2f
            // The stroke width is subtracted so the round caps, which add half a stroke at each
            // end, stay inside the canvas. For example, a 20 px canvas with a 2 px stroke gives
            // half length 9: the line runs from 1 to 19 and the caps reach 0 and 20.
            val halfLength = (size.minDimension - strokeWidth) / 2f
            drawLine(
                color = contentColor,
                start = Offset(centerX - halfLength, centerY),
                end = Offset(centerX + halfLength, centerY),
                strokeWidth = strokeWidth,
                cap = StrokeCap.Round,
            )
            // Plus adds a vertical bar of the same length, crossing the horizontal one at the
            // centre.
            if (symbol == StepperSymbol.Plus) {
                drawLine(
                    color = contentColor,
                    start = Offset(centerX, centerY - halfLength),
                    end = Offset(centerX, centerY + halfLength),
                    strokeWidth = strokeWidth,
                    cap = StrokeCap.Round,
                )
            }
        }
    }
}
