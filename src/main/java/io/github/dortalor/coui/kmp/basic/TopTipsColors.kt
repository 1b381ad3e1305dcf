package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Colors of the top tips card: container, title and body text, the action button's fill and
 * text, and the close button's circle and cross.
 */
@Immutable
data class TopTipsColors(
    val containerColor: Color,
    val titleColor: Color,
    val contentColor: Color,
    val actionColor: Color,
    val actionContentColor: Color,
    val closeButtonColor: Color,
    val closeIconColor: Color,
)
