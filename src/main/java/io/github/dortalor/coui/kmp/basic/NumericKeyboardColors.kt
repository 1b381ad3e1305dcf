package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Color

/** Colors of [NumericKeyboard]: digits, key backgrounds, the press circle and its most alpha, and the letters under the digits. */
data class NumericKeyboardColors internal constructor(
    val numberColor: Color,
    val numberBackgroundColor: Color,
    val sideBackgroundColor: Color,
    val pressedColor: Color,
    val circleMaxAlpha: Float,
    val wordTextColor: Color,
)
