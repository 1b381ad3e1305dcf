package io.github.dortalor.coui.kmp.basic

/** How a [NumericKeyboard] key answers a press: a ripple circle, or a light that follows it. */
enum class NumericKeyboardPressEffect {
    Ripple,
    Light,
}
