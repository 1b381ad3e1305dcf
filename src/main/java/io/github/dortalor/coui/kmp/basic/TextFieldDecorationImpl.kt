/*
 * A TextFieldDecorator that keeps the caller's settings and shared state, and rebuilds its display
 * values on every recomposition of Decoration. It reads the live text length, labelState,
 * isFocused and passwordVisible inside Decoration, so a change to any of them triggers a redraw.
 * From these it derives the label size, counter text, counter error, clear-button visibility and
 * the password toggle, then hands them with innerTextField to TextFieldChrome. The passwordVisible
 * MutableState is shared with the caller, and the toggle writes straight into it.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.text.input.TextFieldDecorator
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.clearText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize

// 文本框装饰器，承接来自调用者的参数，交给 TextFieldChrome 渲染
internal class TextFieldDecorationImpl(
    private val state: TextFieldState,
    private val label: String,
    private val useLabelAsPlaceholder: Boolean,
    private val resolvedTextStyle: TextStyle,
    private val colors: TextFieldColors,
    private val cornerRadius: Dp,
    private val insideMargin: DpSize,
    private val minHeight: Dp,
    private val backgroundMode: TextFieldMode,
    private val justShowFocusLine: Boolean,
    private val enabled: Boolean,
    private val isError: Boolean,
    private val maxCount: Int?,
    private val showClearButton: Boolean,
    private val showPasswordToggle: Boolean,
    private val passwordVisible: MutableState<Boolean>,
    private val leadingIcon: @Composable () -> Unit,
    private val trailingIcon: @Composable () -> Unit,
    private val labelState: State<LabelAnimState>,
    private val isFocused: State<Boolean>
) : TextFieldDecorator {

    @Composable
    override fun Decoration(innerTextField: @Composable () -> Unit) {
        // Length is counted in chars of the current text, and both the counter and the clear
        // button use it.
        val currentLength = state.text.length
        val labelAnimState = labelState.value

        // 标签是否在输入框内部绘制（而非作为占位符）
        val isInternalLabel = label.isNotEmpty() && !useLabelAsPlaceholder

        // 解析标签字号
        val tLabelSize = if (resolvedTextStyle.fontSize.isSp) {
            // The label size is a plain Float taken as sp, so it is only read when the style's
            // size is in sp.
            resolvedTextStyle.fontSize.value
        } else {
            // Unspecified or em sizes cannot be used as an sp value, so DefaultLabelFontSize takes
            // their place.
            DefaultLabelFontSize
        }

        // 计数器文本，形如 "当前长度/最大长度"
        val counterText: String? = maxCount?.let { "$currentLength/$it" }

        // The counter turns to error when the limit is reached, not only when it is passed. With
        // maxCount = 10 and 10 chars, the counter shows "10/10" and this is true. With no maxCount
        // there is no counter and never a counter error.
        val isCounterErrorResolved = maxCount != null && currentLength >= maxCount

        // All four must hold. A focused but empty field, or a disabled one with text, shows no
        // clear button.
        val showClearButtonVisible = showClearButton &&
                enabled &&
                isFocused.value &&
                currentLength > 0

        val clearAction: (() -> Unit)? = if (showClearButton) {
            // Keyed on state, so the same lambda is kept across recompositions and rebuilt only
            // for a new TextFieldState. It stays non-null even while the button is hidden.
            remember(state) { { state.clearText() } }
        } else {
            null
        }

        // Null tells the chrome there is no toggle. Otherwise it carries the current visibility.
        val isPasswordToggle: Boolean? = if (showPasswordToggle) {
            passwordVisible.value
        } else {
            null
        }

        // The lambda is made even when the toggle is off. It is kept stable per passwordVisible
        // instance.
        val onPasswordToggle: () -> Unit = remember(passwordVisible) {
            { passwordVisible.value = !passwordVisible.value }
        }

        // The arguments are positional, so their order must match TextFieldChrome's parameter list
        // exactly.
        TextFieldChrome(
            label,
            labelAnimState,
            isInternalLabel,
            tLabelSize,
            colors,
            cornerRadius,
            insideMargin,
            minHeight,
            backgroundMode,
            justShowFocusLine,
            enabled,
            isError,
            counterText,
            isCounterErrorResolved,
            showClearButtonVisible,
            clearAction,
            isPasswordToggle,
            onPasswordToggle,
            leadingIcon,
            trailingIcon,
            isFocused.value,
            innerTextField
        )
    }
}
