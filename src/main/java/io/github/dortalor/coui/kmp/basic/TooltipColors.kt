package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Colors of a tooltip bubble: its fill, body text, title and action text.
 */
@Immutable
data class TooltipColors(
    val containerColor: Color,
    val contentColor: Color,
    val titleColor: Color,
    val actionColor: Color,
)
