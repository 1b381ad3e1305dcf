/*
 * Renders a time picker as a row of number wheels for hour, minute and, in 12-hour mode, an AM/PM
 * column, and reports each change through onValueChange as a new TimeValue. The incoming value is
 * clamped first and then held in updated state, so the change callbacks, which are created once,
 * always read the latest value, callback and mode. Column order comes from the mode, amPmFirst and
 * layout direction, and each wheel is keyed by its slot.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * Zero-pads to two digits, so 7 shows as "07"; used for minutes and for 24-hour hours.
 */
private val TwoDigitLabel: (Int) -> String = { it.toString().padStart(2, '0') }

private val PlainLabel: (Int) -> String = { it.toString() }

/**
 * 时间选择器。RTL 布局下各列顺序自动反转。
 */
@Composable
fun TimePicker(
    value: TimeValue,
    onValueChange: (TimeValue) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    is24Hour: Boolean = true,
    amPmFirst: Boolean = TimePickerDefaults.localeAmPmFirst(),
    amLabel: String = TimePickerDefaults.amLabel(),
    pmLabel: String = TimePickerDefaults.pmLabel(),
    hourUnit: String = TimePickerDefaults.hourUnit,
    minuteUnit: String = TimePickerDefaults.minuteUnit,
    visibleItemCount: Int = 3,
    hourColumnWidth: Dp = TimePickerDefaults.hourColumnWidth,
    minuteColumnWidth: Dp = TimePickerDefaults.minuteColumnWidth,
    amPmColumnWidth: Dp = TimePickerDefaults.amPmColumnWidth,
    colors: NumberPickerColors = NumberPickerDefaults.colors(),
    dividerColor: Color = COUITheme.colorScheme.divider,
    textStyle: TextStyle = COUITheme.textStyles.headlineM,
    itemHeight: Dp = NumberPickerDefaults.itemHeight,
    insideMargin: PaddingValues = TimePickerDefaults.insideMargin,
) {
    // Clamps out-of-range input so the wheels only get values inside their ranges, e.g. hour 25
    // becomes 23 and minute -1 becomes 0.
    val safeValue = TimeValue(value.hour.coerceIn(0, 23), value.minute.coerceIn(0, 59))
    // Updated state lets the remembered lambdas below read current values without being recreated
    // on each recomposition.
    val currentValue = rememberUpdatedState(safeValue)
    val currentOnValueChange = rememberUpdatedState(onValueChange)
    val current24Hour = rememberUpdatedState(is24Hour)
    val onHourChange = remember {
        { nextHour: Int ->
            val oldValue = currentValue.value
            // In 12-hour mode the wheel gives 1..12 and the current half of the day is kept:
            // choosing 12 gives 0 (midnight) when the old hour is 3, and 12 % 12 + 12 = 12 (noon)
            // when the old hour is 15.
            val adjustedHour = if (current24Hour.value) {
                nextHour
            } else if (oldValue.hour < 12) {
                nextHour % 12
            } else {
                nextHour % 12 + 12
            }
            currentOnValueChange.value(TimeValue(adjustedHour, oldValue.minute))
        }
    }
    val onMinuteChange = remember {
        { nextMinute: Int ->
            currentOnValueChange.value(
                currentValue.value.copy(minute = nextMinute),
            )
        }
    }
    val onAmPmChange = remember {
        { index: Int ->
            val oldValue = currentValue.value
            // Index 0 means AM; hour 14 with index 0 becomes 2, and hour 2 with index 1 becomes
            // 14, with minutes unchanged.
            val nextHour = if (index == 0) {
                oldValue.hour % 12
            } else {
                oldValue.hour % 12 + 12
            }
            // Skips the callback when the selected half already matches the current hour.
            if (nextHour != oldValue.hour) {
                currentOnValueChange.value(TimeValue(nextHour, oldValue.minute))
            }
        }
    }
    // Rebuilt only when a label changes, so the wheel otherwise gets the same lambda instance.
    val amPmLabel = remember(amLabel, pmLabel) {
        { index: Int -> if (index == 0) amLabel else pmLabel }
    }
    val hourLabel = if (is24Hour) TwoDigitLabel else PlainLabel
    val hourRange = if (is24Hour) 0..23 else 1..12
    // Maps the 0..23 hour onto the 1..12 wheel: 0 and 12 both show as 12, and 13 shows as 1.
    val selectedHour = if (is24Hour) safeValue.hour else (safeValue.hour % 12).takeIf { it != 0 } ?: 12
    val is12Hour = !is24Hour
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // The slot list is recomputed only when the mode, AM/PM placement or layout direction changes.
    val wheels = remember(is12Hour, amPmFirst, isRtl) {
        val visual = buildList {
            if (is12Hour && amPmFirst) add(TimePickerWheelSlot.AmPm)
            add(TimePickerWheelSlot.Hour)
            add(TimePickerWheelSlot.Minute)
            if (is12Hour && !amPmFirst) add(TimePickerWheelSlot.AmPm)
        }
        // RTL 下反转列顺序
        if (isRtl) visual.reversed() else visual
    }
    NumberPickerRow(
        modifier = modifier
            .widthIn(max = NumberPickerDefaults.pickersMaxWidth)
            .fillMaxWidth()
            .numberPickerDividers(dividerColor)
            .padding(insideMargin),
    ) {
        wheels.forEachIndexed { slotIndex, slot ->
            val alignment = numberPickerColumnAlignment(slotIndex, wheels.size)
            // Keying by slot ties each wheel's composition state to its column kind rather than
            // its position, so a reorder such as an RTL switch does not give one wheel another's
            // state.
            key(slot) {
                when (slot) {
                    // Selects index 0 for hours below 12 and 1 otherwise, over a two-item range
                    // with no unit label.
                    TimePickerWheelSlot.AmPm -> NumberPickerWheel(if (safeValue.hour < 12) 0 else 1, onAmPmChange, Modifier.width(amPmColumnWidth), enabled, 0..1, amPmLabel, null, visibleItemCount, false, colors = colors, textStyle = textStyle, itemHeight = itemHeight, width = amPmColumnWidth, alignment = alignment, unselectedTextSize = TimePickerDefaults.amPmUnselectedTextSize)
                    TimePickerWheelSlot.Hour -> NumberPickerWheel(selectedHour, onHourChange, Modifier.width(hourColumnWidth), enabled, hourRange, hourLabel, hourUnit, visibleItemCount, true, colors = colors, textStyle = textStyle, itemHeight = itemHeight, width = hourColumnWidth, alignment = alignment)
                    TimePickerWheelSlot.Minute -> NumberPickerWheel(safeValue.minute, onMinuteChange, Modifier.width(minuteColumnWidth), enabled, 0..59, TwoDigitLabel, minuteUnit, visibleItemCount, true, stepInterval = TimePickerDefaults.minuteStepInterval, colors = colors, textStyle = textStyle, itemHeight = itemHeight, width = minuteColumnWidth, alignment = alignment)
                }
            }
        }
    }
}

/**
 * Names each column kind; these values make up the wheel list and serve as the composition keys.
 */
private enum class TimePickerWheelSlot { AmPm, Hour, Minute }
