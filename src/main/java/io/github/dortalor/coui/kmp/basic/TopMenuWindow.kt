package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable

/**
 * The top menu's window at one progress of its open animation: its horizontal offset [x] from the
 * margin, and its [width] and [height], all in pixels.
 */
@Immutable
internal data class TopMenuWindow(
    val x: Int,
    val width: Int,
    val height: Int,
)
