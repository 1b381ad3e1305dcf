package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Color

/**
 * The constructor is internal, so instances come from BasicComponentDefaults.
 */
data class BasicComponentColors internal constructor(
    val color: Color,
    val disabledColor: Color,
) {
    internal fun color(enabled: Boolean): Color = if (enabled) color else disabledColor
}
