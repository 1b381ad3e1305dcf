package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable

/**
 * The search bar's end action at one progress of its entrance, as searchBarActionFrame computes
 * it: its scale, horizontal offset and alpha, its text's alpha, and its blur radius.
 */
@Immutable
internal class SearchBarActionFrame(
    val scale: Float,
    val translationPx: Float,
    val alpha: Float,
    val textAlpha: Float,
    val blurPx: Float,
)
