package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/** How a text field draws its frame: no frame, a line under the text, or a filled rectangle. */
enum class TextFieldMode {
    None, Line, Rectangle
}

/** Colors of a text field's label, border, error, counter and icons, and of its disabled state. */
@Immutable
data class TextFieldColors(
    val labelColor: Color,
    val borderColor: Color,
    val unfocusedBorderColor: Color,
    val errorColor: Color,
    val counterColor: Color,
    val counterErrorColor: Color,
    val iconColor: Color,
    val disabledIconColor: Color,
    val disabledTextColor: Color,
    val disabledBorderColor: Color,
)
