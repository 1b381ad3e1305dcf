package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable

/**
 * Where one tab's content sits inside its slot, in pixels: the content's start from the slot's
 * left edge, then the icon's width and the text's width laid out after it.
 */
@Immutable
class TabSlot(
    val contentStart: Int,
    val iconWidth: Int,
    val textWidth: Int,
)
