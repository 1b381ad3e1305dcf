package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Colors of a breadcrumb bar: item text in its normal, highlighted and disabled states, the
 * separator between items, and the item backgrounds for the same three states.
 */
@Immutable
data class BreadcrumbBarColors(
    val color: Color,
    val highlightColor: Color,
    val disabledColor: Color,
    val separatorColor: Color,
    val backgroundColor: Color,
    val highlightBackgroundColor: Color,
    val disabledBackgroundColor: Color,
)
