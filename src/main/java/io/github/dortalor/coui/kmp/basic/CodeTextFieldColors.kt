package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Colors of a code text field: the cell background, the entered text, the focused cell's stroke,
 * the circles that hide secure input, and the cursor.
 */
@Immutable
data class CodeTextFieldColors(
    val cellBackgroundColor: Color,
    val textColor: Color,
    val focusedStrokeColor: Color,
    val securityCircleColor: Color,
    val cursorColor: Color,
)
