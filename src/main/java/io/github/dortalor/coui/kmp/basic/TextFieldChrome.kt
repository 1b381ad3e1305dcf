/*
 * Lays out a text field's decoration as one row: leading icon, the text area, the clear button,
 * the password toggle, the trailing icon and the counter. It first builds a frame modifier from
 * the enabled, error and focus state. Then it reserves room above the text for a floating label,
 * or shows the label as a placeholder. A single progress value moves the floating label down by up
 * to that room and scales its font size between the resting and floating sizes.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset

import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.github.dortalor.coui.kmp.icon.COUIIcons
import io.github.dortalor.coui.kmp.icon.extended.Clear
import io.github.dortalor.coui.kmp.icon.extended.Hide
import io.github.dortalor.coui.kmp.icon.extended.Show
import kotlin.math.roundToInt

/**
 * Draws a text field around its [innerTextField]: the frame of [backgroundMode] (a rounded border
 * or a bottom line, shown only while focused or in error when [justShowFocusLine]), the label
 * (floating with [labelAnimState] when [isInternalLabel], else a placeholder while the text is
 * empty), then the icons, clear button, password toggle and counter after the text.
 */
@Composable
internal fun TextFieldChrome(
    label: String,
    labelAnimState: LabelAnimState,
    isInternalLabel: Boolean,
    labelSize: Float,
    colors: TextFieldColors,
    cornerRadius: Dp,
    insideMargin: DpSize,
    minHeight: Dp,
    backgroundMode: TextFieldMode,
    justShowFocusLine: Boolean,
    enabled: Boolean,
    isError: Boolean,
    counterText: String?,
    isCounterError: Boolean,
    showClearButton: Boolean,
    clearAction: (() -> Unit)?,
    isPasswordToggle: Boolean?,
    onPasswordToggle: () -> Unit,
    leadingIcon: @Composable () -> Unit,
    trailingIcon: @Composable () -> Unit,
    isFocused: Boolean,
    innerTextField: @Composable () -> Unit,
) {
    // Order sets priority: a disabled field in error still gets disabledBorderColor, and error
    // beats focus.
    val lineColor = when {
        !enabled -> colors.disabledBorderColor
        isError -> colors.errorColor
        isFocused -> colors.borderColor
        else -> colors.unfocusedBorderColor
    }
    val lineWidth = if (isFocused || isError) TextFieldDefaults.BorderWidth else TextFieldDefaults.UnfocusedBorderWidth
    // With justShowFocusLine, the frame appears only while focused or in error; otherwise it is
    // always drawn.
    val showLine = !justShowFocusLine || isFocused || isError
    // TextFieldMode.None, or a hidden line, leaves the row with no frame.
    val frame = when {
        !showLine -> Modifier
        backgroundMode == TextFieldMode.Rectangle ->
            Modifier.border(lineWidth, lineColor, RoundedCornerShape(cornerRadius))
        backgroundMode == TextFieldMode.Line -> Modifier.drawBehind {
            // The line is moved up by half its width so the whole stroke stays inside the bounds:
            // at 100px height and 2px width, y is 99 and the stroke covers 98..100.
            val y = size.height - lineWidth.toPx() / 2f
            drawLine(lineColor, Offset(0f, y), Offset(size.width, y), lineWidth.toPx())
        }
        else -> Modifier
    }
    val iconColor = if (enabled) colors.iconColor else colors.disabledIconColor
    // The label's font size moves from labelSize to this size as progress goes from 0 to 1: 16sp
    // resting, 12sp floating and progress 0.5 give 14sp.
    val floatingSize = TextFieldDefaults.LabelFontSizeFloating
    // Room above the text for the floated label.
    val floatSpace = if (isInternalLabel) {
        // The floated label's font size, read as dp, plus the padding gives the height kept free
        // above the text.
        with(LocalDensity.current) { floatingSize.toDp() } + TextFieldDefaults.LineLabelPaddingMiddle
    } else {
        0.dp
    }
    // 0 leaves the label on the text line and 1 floats it; both the offset and the font size below
    // follow it.
    val progress = labelAnimState.progress

    // The minimum size is set before the frame, so the border spans at least minHeight; the
    // padding comes after it, so the content sits inside the border.
    Row(
        modifier = Modifier
            .defaultMinSize(minHeight = minHeight)
            .then(frame)
            .padding(horizontal = insideMargin.width, vertical = insideMargin.height),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        leadingIcon()
        // The text area takes all the width the icons, buttons and counter leave.
        Box(Modifier.weight(1f)) {
            // Pushes the text down by floatSpace, which is 0 when the label does not float.
            Box(Modifier.padding(top = floatSpace)) {
                // The placeholder comes before innerTextField in the same Box, so typed text draws
                // over it; it shows only while the text is empty.
                if (!isInternalLabel && label.isNotEmpty() && labelAnimState.textEmpty) {
                    Text(text = label, color = colors.labelColor, fontSize = labelSize.sp, maxLines = 1)
                }
                innerTextField()
            }
            // The floating label sits outside the padded box: at progress 0 its offset equals
            // floatSpace, on the text line, and at 1 it is at the top.
            if (isInternalLabel) {
                // Rests on the text line at full size and floats to the top, shrinking.
                Text(
                    text = label,
                    modifier = Modifier.offset {
                        // With floatSpace at 30px and progress at 0.5, the label sits 15px down.
                        IntOffset(0, ((1f - progress) * floatSpace.toPx()).roundToInt())
                    },
                    color = when {
                        isError -> colors.errorColor
                        // The focus color is used only while enabled; error takes precedence even
                        // when disabled.
                        isFocused && enabled -> colors.borderColor
                        else -> colors.labelColor
                    },
                    fontSize = (labelSize + (floatingSize.value - labelSize) * progress).sp,
                    maxLines = 1,
                )
            }
        }
        // Both the flag and an action are needed; when disabled the button still shows but does
        // not react to clicks.
        if (showClearButton && clearAction != null) {
            Icon(
                imageVector = COUIIcons.Clear,
                contentDescription = null,
                modifier = Modifier
                    .padding(start = TextFieldDefaults.PasswordButtonPaddingStart)
                    .size(TextFieldDefaults.ClearButtonVisualSize)
                    .clickable(enabled = enabled, onClick = clearAction),
                tint = iconColor,
            )
        }
        // Null hides the toggle; true shows the Hide icon and false the Show icon.
        if (isPasswordToggle != null) {
            Icon(
                imageVector = if (isPasswordToggle) COUIIcons.Hide else COUIIcons.Show,
                contentDescription = null,
                modifier = Modifier
                    .padding(start = TextFieldDefaults.PasswordButtonPaddingStart)
                    .size(LocalTextFieldPasswordToggleSize.current)
                    .clickable(enabled = enabled, onClick = onPasswordToggle),
                tint = iconColor,
            )
        }
        // Caller icons come after the built-in buttons and before the counter.
        trailingIcon()
        // A null counterText hides the counter; isCounterError switches it to the error color.
        if (counterText != null) {
            Text(
                text = counterText,
                modifier = Modifier.padding(start = TextFieldDefaults.CounterPadding),
                color = if (isCounterError) colors.counterErrorColor else colors.counterColor,
                fontSize = TextFieldDefaults.CounterFontSize,
                maxLines = 1,
            )
        }
    }
}
