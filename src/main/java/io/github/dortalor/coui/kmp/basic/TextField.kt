package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.setTextAndPlaceCursorAtEnd
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import io.github.dortalor.coui.kmp.anim.COUIMoveEaseEasing
import io.github.dortalor.coui.kmp.theme.COUITheme

/** Label size in sp used when the text style's size is not given in sp. */
internal const val DefaultLabelFontSize = 16f

private const val LabelAnimDurationMillis = 200

/**
 * Where a text field's label is: [progress] runs from 0 (resting on the text line) to 1 (floated
 * above it, while focused or holding text); [textEmpty] tells whether a placeholder label shows.
 */
@Immutable
internal data class LabelAnimState(val progress: Float, val textEmpty: Boolean)

/**
 * COUI text field: a controlled single- or multi-line input framed by [mode], with a floating
 * [label] (or a [hint] placeholder), an optional counter against [maxCount], a clear button and a
 * password visibility toggle.
 *
 * @param embedded The field sits inside another container (such as [InputView]) that shows its
 * own title, so [label] is drawn as a placeholder instead of floating.
 * @param showCounter Shows "length/maxCount" when [maxCount] is set.
 */
@Composable
fun TextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    mode: TextFieldMode = TextFieldMode.Rectangle,
    insideMargin: DpSize = TextFieldDefaults.insideMargin(mode),
    colors: TextFieldColors = TextFieldDefaults.textFieldColors(),
    cornerRadius: Dp = TextFieldDefaults.CornerRadius,
    minHeight: Dp = TextFieldDefaults.minHeight(mode),
    label: String = "",
    hint: String = "",
    enabled: Boolean = true,
    readOnly: Boolean = false,
    justShowFocusLine: Boolean = false,
    isError: Boolean = false,
    maxCount: Int? = null,
    showClearButton: Boolean = false,
    showPasswordToggle: Boolean = false,
    showCounter: Boolean = true,
    embedded: Boolean = false,
    textStyle: TextStyle = TextFieldDefaults.textStyle(mode),
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    singleLine: Boolean = false,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    interactionSource: MutableInteractionSource? = null,
) {
    val source = interactionSource ?: remember { MutableInteractionSource() }
    val isFocused = source.collectIsFocusedAsState()
    val currentValue = rememberUpdatedState(value)
    val currentOnValueChange by rememberUpdatedState(onValueChange)

    // The decoration reads length and clears through this state; it follows the caller's value,
    // and a clear made through it is reported back through onValueChange.
    val state = remember { TextFieldState(value) }
    SideEffect {
        if (state.text.toString() != value) state.setTextAndPlaceCursorAtEnd(value)
    }
    LaunchedEffect(state) {
        snapshotFlow { state.text.toString() }.collect { text ->
            if (text != currentValue.value) currentOnValueChange(text)
        }
    }

    val labelProgress = animateFloatAsState(
        targetValue = if (isFocused.value || value.isNotEmpty()) 1f else 0f,
        animationSpec = tween(LabelAnimDurationMillis, easing = COUIMoveEaseEasing),
    )
    val labelState = remember {
        derivedStateOf { LabelAnimState(labelProgress.value, currentValue.value.isEmpty()) }
    }
    val passwordVisible = remember { mutableStateOf(false) }

    val textColor = when {
        !enabled -> colors.disabledTextColor
        textStyle.color.isSpecified -> textStyle.color
        else -> COUITheme.colorScheme.labelPrimary
    }
    val resolvedTextStyle = textStyle.merge(TextStyle(color = textColor))

    val decorator = TextFieldDecorationImpl(
        state = state,
        label = label.ifEmpty { hint },
        useLabelAsPlaceholder = label.isEmpty() || embedded,
        resolvedTextStyle = resolvedTextStyle,
        colors = colors,
        cornerRadius = cornerRadius,
        insideMargin = insideMargin,
        minHeight = minHeight,
        backgroundMode = mode,
        justShowFocusLine = justShowFocusLine,
        enabled = enabled,
        isError = isError,
        maxCount = if (showCounter) maxCount else null,
        showClearButton = showClearButton,
        showPasswordToggle = showPasswordToggle,
        passwordVisible = passwordVisible,
        leadingIcon = leadingIcon ?: {},
        trailingIcon = trailingIcon ?: {},
        labelState = labelState,
        isFocused = isFocused,
    )

    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        readOnly = readOnly,
        textStyle = resolvedTextStyle,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = singleLine,
        maxLines = maxLines,
        // A hidden password masks the text whatever transformation the caller gave.
        visualTransformation = if (showPasswordToggle && !passwordVisible.value) {
            PasswordVisualTransformation()
        } else {
            visualTransformation
        },
        interactionSource = source,
        cursorBrush = SolidColor(colors.borderColor),
        decorationBox = { innerTextField -> decorator.Decoration(innerTextField) },
    )
}
