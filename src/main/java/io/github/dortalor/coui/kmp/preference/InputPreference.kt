/*
 * Renders a single-line text input as a preference row, with an optional title above, the
 * library's TextField, and an error line below that fades in and out. The card list position, read
 * from LocalCardListPosition by default, chooses the TextField mode and whether extra top or
 * bottom padding is added. The error text is cached in remembered state, so the text that is
 * fading out keeps its last value. When a title is shown, trimTop cuts the field's top inner
 * padding away so the title sits directly above the text.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.basic.CardListPosition
import io.github.dortalor.coui.kmp.basic.InputViewDefaults
import io.github.dortalor.coui.kmp.basic.LocalCardListPosition
import io.github.dortalor.coui.kmp.basic.Text
import io.github.dortalor.coui.kmp.basic.TextField
import io.github.dortalor.coui.kmp.basic.TextFieldColors
import io.github.dortalor.coui.kmp.basic.TextFieldMode
import kotlin.math.min

/**
 * Durations in milliseconds passed to tween, so the error fades in faster than it fades out.
 */
private const val ERROR_APPEAR_DURATION = 217
private const val ERROR_DISAPPEAR_DURATION = 283
/**
 * Control points (0.33, 0) and (0.67, 1) give a symmetric ease-in-out curve, used for both fades.
 */
private val CouiEaseEasing = CubicBezierEasing(0.33f, 0.0f, 0.67f, 1.0f)

@Composable
public fun InputPreference(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    title: String? = null,
    hint: String = "",
    enabled: Boolean = true,
    readOnly: Boolean = false,
    justShowFocusLine: Boolean = true,
    maxCount: Int? = null,
    showClearButton: Boolean = true,
    showPasswordToggle: Boolean = false,
    errorMessage: String = "",
    colors: InputPreferenceColors = InputPreferenceDefaults.inputPreferenceColors(),
    textFieldColors: TextFieldColors = InputViewDefaults.textFieldColors(),
    textStyle: TextStyle = InputViewDefaults.textStyle(),
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    insideMargin: PaddingValues = InputPreferenceDefaults.insideMargin,
    cardListPosition: CardListPosition = LocalCardListPosition.current,
    interactionSource: MutableInteractionSource? = null,
) {
    // A null title and an empty title both hide the title row.
    val showTitle = !title.isNullOrEmpty()
    // Any non-empty errorMessage puts the field into error state, and an empty string means no
    // error.
    val isError = errorMessage.isNotEmpty()
    // Only Tail and Full positions draw no line. Head, Middle and None (not in a card list) use
    // Line mode.
    val isJoined = cardListPosition == CardListPosition.Tail || cardListPosition == CardListPosition.Full
    val mode = if (isJoined) TextFieldMode.None else TextFieldMode.Line
    // Head and Full add HeadOrTailPadding on top, and Tail and Full add it at the bottom, so a
    // Full row gets both while Middle and None get neither.
    val topPadding =
        if (cardListPosition == CardListPosition.Head || cardListPosition == CardListPosition.Full) {
            CardListPosition.HeadOrTailPadding
        } else {
            0.dp
        }
    val bottomPadding = if (cardListPosition == CardListPosition.Tail || cardListPosition == CardListPosition.Full) {
        CardListPosition.HeadOrTailPadding
    } else {
        0.dp
    }
    // Keeps the last error text so it stays visible while the error fades out.
    var cachedErrorMessage by remember { mutableStateOf(errorMessage) }
    // SideEffect runs only after a composition commits, so the cache takes a new error once it is
    // shown; while there is no error, the cache keeps the last message.
    if (isError) {
        SideEffect {
            cachedErrorMessage = errorMessage
        }
    }
    // Example: errorMessage changes from "Too short" to "", so isError turns false and the 283 ms
    // fade-out starts, while the text shown falls back to the cached "Too short" rather than an
    // empty line.
    val displayErrorMessage = if (isError) errorMessage else cachedErrorMessage
    // insideMargin is applied first and the card-position padding inside it, both within the
    // caller's modifier.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(insideMargin)
            .padding(top = topPadding, bottom = bottomPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (showTitle) {
            // showTitle is true only when title is non-null, which the !! relies on.
            Text(
                text = title!!,
                modifier = Modifier
                    .padding(
                        top = InputPreferenceDefaults.titlePaddingTop,
                        bottom = InputPreferenceDefaults.titlePaddingBottom,
                    )
                    .defaultMinSize(minHeight = InputPreferenceDefaults.titleMinHeight),
                color = colors.titleColor(enabled),
                style = InputViewDefaults.titleTextStyle(),
            )
        }
        // With a title the field uses the bottom-with-title value; without one it uses the
        // vertical value.
        val fieldPadding = if (showTitle) {
            InputPreferenceDefaults.fieldPaddingBottomWithTitle
        } else {
            InputPreferenceDefaults.fieldPaddingVertical
        }
        // fieldPadding is passed as the height of insideMargin, and with a title trimTop removes
        // that same amount from the top of the measured field. singleLine and showCounter are
        // always set here.
        TextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth().then(
                if (showTitle) Modifier.trimTop(fieldPadding) else Modifier
            ),
            mode = mode,
            insideMargin = DpSize(0.dp, fieldPadding),
            colors = textFieldColors,
            cornerRadius = 0.dp,
            hint = hint,
            enabled = enabled,
            readOnly = readOnly,
            justShowFocusLine = justShowFocusLine,
            isError = isError,
            maxCount = maxCount,
            showClearButton = showClearButton,
            showPasswordToggle = showPasswordToggle,
            showCounter = true,
            textStyle = textStyle,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = true,
            visualTransformation = visualTransformation,
            interactionSource = interactionSource,
        )
        // AnimatedVisibility keeps its content composed while the exit animation runs, which is
        // why displayErrorMessage is used instead of errorMessage.
        AnimatedVisibility(
            visible = isError,
            enter = fadeIn(tween(ERROR_APPEAR_DURATION, easing = CouiEaseEasing)),
            exit = fadeOut(tween(ERROR_DISAPPEAR_DURATION, easing = CouiEaseEasing)),
        ) {
            Text(
                text = displayErrorMessage,
                modifier = Modifier.padding(vertical = InputPreferenceDefaults.errorPaddingVertical),
                color = colors.errorColor,
                fontSize = InputPreferenceDefaults.errorFontSize,
            )
        }
    }
}

/**
 * Removes up to [trimHeight] from the top of the content's measured height
 * and shifts the content up by the same amount.
 */
private fun Modifier.trimTop(
    trimHeight: Dp,
): Modifier = layout { measurable, constraints ->
    val placeable = measurable.measure(constraints)
    // Clamping to the measured height keeps newHeight from going negative; a 40 px field with a 12
    // px trim reports 28 px, and a 10 px field with the same trim reports 0.
    val trimPx = min(trimHeight.roundToPx(), placeable.height)
    val newHeight = placeable.height - trimPx

    // The negative y offset places the trimmed pixels above the reported bounds, where they can
    // still draw unless something clips them.
    layout(placeable.width, newHeight) {
        placeable.place(0, -trimPx)
    }
}
