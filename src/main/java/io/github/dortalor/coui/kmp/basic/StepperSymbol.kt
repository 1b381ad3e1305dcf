package io.github.dortalor.coui.kmp.basic

/** The glyph a [Stepper] button draws. */
internal enum class StepperSymbol {
    Minus,
    Plus,
}
