package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/** Colors of a scroll bar; an unspecified thumb takes the theme's drag handle color, an unspecified track is not drawn. */
@Immutable
data class ScrollBarColors(
    val thumbColor: Color,
    val trackColor: Color,
)
