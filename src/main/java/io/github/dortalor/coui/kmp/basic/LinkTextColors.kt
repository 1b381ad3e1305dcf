package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/** Colors of the links in a [LinkText]: normal, pressed and disabled. */
@Immutable
data class LinkTextColors(
    val color: Color,
    val pressedColor: Color,
    val disabledColor: Color,
)
