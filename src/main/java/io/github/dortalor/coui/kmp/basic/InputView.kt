/*
 * Renders a controlled text input inside a rounded squircle card, with an optional title above the
 * field, an error line that fades in below the card, and, in multi-line mode, a fixed-height area
 * with a length counter. Edits go from the inner TextField through a wrapper that truncates them
 * to maxCount and counts attempts to exceed it, then reach the caller's callback. That attempt
 * count is held in InputView and passed through MultiInputArea to MultiInputViewCount, where each
 * change restarts an effect that briefly tints the counter with the error color. In single-line
 * mode the limit is handed to TextField itself instead.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.tween
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.github.dortalor.coui.kmp.squircle.squircleBackground
import io.github.dortalor.coui.kmp.theme.COUIRoundCorner
import kotlinx.coroutines.delay
import kotlin.math.PI
import kotlin.math.cos

/**
 * 输入框默认字号。
 */
val InputFontSize = 15.sp

/**
 * Fade-in and fade-out durations of the error text, in milliseconds, passed to tween together with
 * CouiEase.
 */
private val ErrorAppearDuration = 217
private val ErrorDisappearDuration = 283
/**
 * Length of the counter's color transition in milliseconds; it is paired with the cosine
 * CountColorEasing.
 */
private val CountColorAnimDuration = 250

/** 超出字数限制时字数统计保持错误色的时长（毫秒）。 */
private val CountErrorColorDelay = 1000L

/** 余弦形的缓入缓出曲线。 */
private val CountColorEasing = Easing { fraction ->
    cos((fraction + 1f) * PI.toFloat()) / 2f + 0.5f
}

/**
 * 来自 OPPO ColorOS 的输入视图 (InputView) 的 Compose Multiplatform 版本。
 *
 * 一个可定制的文本输入框组件，支持标题、错误提示、字数统计和自定义图标。
 * 内部使用 [TextField]，外层套 ColorOS 风格的圆角容器（[squircleBackground]）。
 *
 * 指定 [singleLine] = `false` 时使用多行样式：输入区使用固定高度，
 * 并可在右下角显示字数统计。
 *
 * 典型用法：
 *
 * ```kotlin
 * var text by remember { mutableStateOf("") }
 * InputView(
 *     value = text,
 *     onValueChange = { text = it },
 *     title = "用户名",
 *     maxCount = 20,
 * )
 * ```
 *
 * @param value 输入框当前的文本内容（受控）。
 * @param onValueChange 文本内容发生变化的回调。内部会在超出 [maxCount] 时截断。
 * @param modifier 应用于整个组件容器的 [Modifier]。
 * @param title 可选的输入框标题。
 * @param label 输入框的占位提示（label/placeholder）文本。
 * @param enabled 控制输入框是否启用。为 `false` 时禁用交互。
 * @param readOnly 是否为只读。为 `true` 时文本不可编辑。
 * @param showCount 是否显示字数统计。需同时配合 [maxCount] 使用。
 * @param maxCount 最大可输入字符数限制（0 表示不限制）。
 * @param showClearButton 是否显示清除按钮。
 * @param showPasswordToggle 是否为密码输入类型显示密码可见性切换按钮。
 * @param errorMessage 错误提示文本。非空时以 [InputViewColors.errorColor] 显示在输入框下方。
 * @param cornerRadius 外层容器的圆角半径。
 * @param colors 控制 [InputView] 组件外观的颜色。
 * @param textFieldColors 内部输入框本身的颜色配置。
 * @param textStyle 输入文本的样式。
 * @param keyboardOptions 键盘类型与行为选项。
 * @param keyboardActions 键盘动作回调（如 Done、Go 等）。
 * @param singleLine 为 `true` 时为单行输入；为 `false` 时使用多行输入区域样式。
 * @param maxLines 最大行数；单行模式下默认为 1，多行模式下默认为 [InputViewDefaults.maxLines]。
 * @param visualTransformation 将输入转换为视觉呈现（如密码掩码）的转换。
 * @param leadingIcon 显示在输入框前端（起始位置）的内容，通常为一个图标。
 * @param trailingIcon 显示在输入框末尾（结束位置）的内容，通常为一个图标。
 * @param interactionSource 用于检测输入框的交互和状态的 [MutableInteractionSource]。
 */
@Composable
fun InputView(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    title: String = "",
    label: String = "",
    enabled: Boolean = true,
    readOnly: Boolean = false,
    showCount: Boolean = false,
    maxCount: Int = 0,
    showClearButton: Boolean = false,
    showPasswordToggle: Boolean = false,
    errorMessage: String = "",
    cornerRadius: Dp = InputViewDefaults.cornerRadius,
    colors: InputViewColors = InputViewDefaults.inputViewColors(),
    textFieldColors: TextFieldColors = InputViewDefaults.textFieldColors(),
    textStyle: TextStyle = InputViewDefaults.textStyle(),
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    singleLine: Boolean = true,
    maxLines: Int = if (singleLine) 1 else InputViewDefaults.maxLines,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    interactionSource: MutableInteractionSource? = null,
) {
    // An empty errorMessage means no error. This flag drives both the field's isError and the
    // visibility of the error line.
    val hasError = errorMessage.isNotEmpty()
    // The counter needs a positive limit, so showCount = true with maxCount = 0 shows nothing.
    val countVisible = showCount && maxCount > 0

    // 保留最后一条错误信息，使淡出动画期间仍显示原文本
    var lastErrorMessage by remember { mutableStateOf(errorMessage) }
    // The message is only copied while an error is present. When errorMessage becomes empty, the
    // previous text stays in place for the fade-out. The inequality check keeps the state write
    // from repeating on every recomposition.
    if (hasError && lastErrorMessage != errorMessage) lastErrorMessage = errorMessage

    // limitedOnValueChange is remembered only per maxCount. Reading the callback through this
    // state lets it always call the caller's latest onValueChange without being rebuilt.
    val currentOnValueChange by rememberUpdatedState(onValueChange)

    // Clamps the length shown by the counter. For example, 25 characters with maxCount 20 show 20,
    // and a negative maxCount is coerced to 0, which gives 0.
    val countLength = value.length.coerceAtMost(maxCount.coerceAtLeast(0))

    // This counts edits that exceeded the limit. It serves only as a key of the counter's
    // LaunchedEffect, so that overflowing again at the same length still restarts the error flash.
    var overflowAttempts by remember { mutableIntStateOf(0) }

    val hasTitle = title.isNotEmpty()

    // Keyed on maxCount so the closure always checks the current limit. With maxCount 0 or below,
    // input passes through untouched.
    val limitedOnValueChange = remember(maxCount) {
        { newValue: String ->
            if (maxCount > 0 && newValue.length > maxCount) {
                // For example, with maxCount 5, pasting "abcdefg" increments the counter and
                // forwards "abcde".
                overflowAttempts++
            }
            // take keeps the first maxCount characters, so overflowing input is cut at its end
            // rather than rejected as a whole.
            val trimmed = if (maxCount > 0) newValue.take(maxCount) else newValue
            currentOnValueChange(trimmed)
        }
    }

    // Both layouts share this single field configuration and differ only in the modifier they
    // pass. The limit goes to TextField only when singleLine is true, because multi-line mode
    // shows its own MultiInputViewCount. The zero insideMargin leaves horizontal spacing to the
    // card's contentPadding.
    val textField = @Composable { fieldModifier: Modifier ->
        TextField(
            value = value,
            onValueChange = limitedOnValueChange,
            modifier = fieldModifier,
            mode = TextFieldMode.None,
            insideMargin = DpSize(0.dp, 0.dp),
            colors = textFieldColors,
            label = label,
            enabled = enabled,
            readOnly = readOnly,
            isError = hasError,
            maxCount = if (countVisible && singleLine) maxCount else null,
            showClearButton = showClearButton,
            showPasswordToggle = showPasswordToggle,
            embedded = true,
            textStyle = textStyle,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            leadingIcon = leadingIcon,
            trailingIcon = trailingIcon,
            singleLine = singleLine,
            maxLines = maxLines,
            visualTransformation = visualTransformation,
            interactionSource = interactionSource
        )
    }

    // The outer column stacks the card and the error text, so the error appears below the card
    // rather than inside it.
    Column(modifier = modifier) {
        // The card's squircle background and horizontal padding wrap the title and the field, but
        // not the error line.
        Column(
            modifier = Modifier
                .squircleBackground(
                    color = colors.cardColor,
                    cornerRadius = cornerRadius,
                    weight = COUIRoundCorner.Normal.Weight,
                )
                .padding(horizontal = InputViewDefaults.contentPadding),
        ) {
            if (hasTitle) {
                Text(
                    text = title,
                    modifier = Modifier
                        .padding(
                            top = InputViewDefaults.titlePaddingTop,
                            bottom = InputViewDefaults.titlePaddingBottom,
                        )
                        .defaultMinSize(minHeight = InputViewDefaults.titleMinHeight),
                    color = colors.titleColor(enabled),
                    style = InputViewDefaults.titleTextStyle(),
                )
            }

            // With a title, the top padding is 0 because the title's own bottom padding already
            // separates them, and the bottom uses fieldPaddingBottomWithTitle. Without a title,
            // fieldPaddingVertical is applied on both sides.
            if (singleLine) {
                textField(
                    Modifier
                        .fillMaxWidth()
                        .padding(
                            start = 0.dp,
                            top = if (hasTitle) 0.dp else InputViewDefaults.fieldPaddingVertical,
                            end = 0.dp,
                            bottom = if (hasTitle) {
                                InputViewDefaults.fieldPaddingBottomWithTitle
                            } else {
                                InputViewDefaults.fieldPaddingVertical
                            },
                        ),
                )
            } else {
                // Passing enabled && !readOnly means taps on the empty area do not focus or raise
                // the keyboard for a read-only field.
                MultiInputArea(
                    enabled = enabled && !readOnly,
                    countVisible = countVisible,
                    length = countLength,
                    maxCount = maxCount,
                    overflowAttempts = overflowAttempts,
                    colors = colors,
                    field = textField,
                )
            }
        }

        // Visibility follows hasError, while the text comes from lastErrorMessage, so the message
        // stays readable throughout the exit fade.
        AnimatedVisibility(
            visible = hasError,
            enter = fadeIn(animationSpec = tween(ErrorAppearDuration, easing = CouiEase)),
            exit = fadeOut(animationSpec = tween(ErrorDisappearDuration, easing = CouiEase))
        ) {
            Text(
                text = lastErrorMessage,
                modifier = Modifier.padding(
                    start = InputViewDefaults.contentPadding,
                    top = InputViewDefaults.errorPaddingTop,
                    end = InputViewDefaults.contentPadding,
                    bottom = 0f.dp,
                ),
                color = colors.errorColor,
                fontSize = InputViewDefaults.errorFontSize,
            )
        }
    }
}

@Composable
private fun MultiInputArea(
    enabled: Boolean,
    countVisible: Boolean,
    length: Int,
    maxCount: Int,
    overflowAttempts: Int,
    colors: InputViewColors,
    field: @Composable (Modifier) -> Unit,
) {
    // The requester links the tap area around the field to the field itself, so a tap outside the
    // text can still focus it.
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    // pointerInput 在 enabled=false 时不会重建，必须读取同步后的最新值，
    // 否则禁用后仍能唤起焦点与键盘。
    val enabledState = rememberUpdatedState(enabled)
    // The column has a fixed total height. The tap box takes all of it minus the counter row,
    // which keeps the counter pinned at the bottom.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(InputViewDefaults.multiInputHeight)
            .padding(bottom = InputViewDefaults.multiCountMarginBottom),
    ) {
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .pointerInput(focusRequester) {
                    // Taps anywhere in the box, including blank space below short text, request
                    // focus on the field and show the software keyboard.
                    detectTapGestures(
                        onTap = {
                            if (enabledState.value) {
                                // runCatching swallows any exception from requestFocus, so the
                                // keyboard call below still runs.
                                runCatching { focusRequester.requestFocus() }
                                keyboardController?.show()
                            }
                        },
                    )
                },
            contentAlignment = Alignment.TopStart,
        ) {
            field(
                Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester)
                    .padding(
                        start = 0.dp,
                        top = InputViewDefaults.multiFieldPadding,
                        end = 0.dp,
                        bottom = if (countVisible) 0.dp else InputViewDefaults.multiFieldPadding,
                    ),
            )
        }
        // The counter row is added only when there is a positive limit and showCount is set.
        if (countVisible) {
            // atMaxCount is true once the length reaches maxCount. Because length is already
            // clamped, it can never exceed maxCount.
            MultiInputViewCount(
                currentLength = length,
                maxCount = maxCount,
                atMaxCount = length >= maxCount,
                overflowAttempts = overflowAttempts,
                colors = colors,
            )
        }
    }
}

@Composable
private fun MultiInputViewCount(
    currentLength: Int,
    maxCount: Int,
    atMaxCount: Boolean,
    overflowAttempts: Int,
    colors: InputViewColors,
) {
    // While true, the counter targets the error color instead of the normal count color.
    var flash by remember { mutableStateOf(false) }
    // A plain array holds the first-run flag, so flipping it triggers no recomposition.
    val firstCompose = remember { booleanArrayOf(true) }

    // The effect relaunches whenever the length, the at-max flag or the overflow count changes.
    // Relaunching cancels a pending delay, so the newest change decides the color.
    LaunchedEffect(currentLength, atMaxCount, overflowAttempts) {
        if (firstCompose[0]) {
            firstCompose[0] = false
            // Skipping the initial run means a field that is already full when first shown does
            // not flash.
            return@LaunchedEffect
        }
        // Example with maxCount 10: typing the tenth character turns the flash on for 1000 ms. An
        // eleventh keystroke bumps overflowAttempts, which restarts the full 1000 ms hold.
        // Deleting a character clears atMaxCount and turns the flash off at once.
        if (atMaxCount) {
            flash = true
            delay(CountErrorColorDelay)
        }
        flash = false
    }

    // Color changes animate over 250 ms instead of switching abruptly, so both the flash and its
    // end fade smoothly.
    val textColor by animateColorAsState(
        targetValue = if (flash) colors.errorColor else colors.countColor,
        animationSpec = tween(
            durationMillis = CountColorAnimDuration,
            easing = CountColorEasing,
        ),
    )

    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.CenterEnd,
    ) {
        // Shows the clamped length against the limit, for example "12/20", right-aligned in the
        // row.
        Text(
            text = "$currentLength/$maxCount",
            color = textColor,
            fontSize = InputViewDefaults.multiCountFontSize,
        )
    }
}
