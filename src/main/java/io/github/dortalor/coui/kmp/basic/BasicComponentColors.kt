package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Color

/**
 * The constructor is private, so instances can only be created inside this class.
 */
data class BasicComponentColors private constructor(
    val color: Color,
    val disabledColor: Color,
) {
    internal fun color(enabled: Boolean): Color = if (enabled) color else disabledColor
}
