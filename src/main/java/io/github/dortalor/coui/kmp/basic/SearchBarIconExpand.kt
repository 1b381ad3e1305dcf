package io.github.dortalor.coui.kmp.basic

/**
 * How a search bar opened from a toolbar entry grows out of it: the expand [progress] (0 at the
 * entry, 1 fully open), the x of the entry it grows from, whether the bar's buttons take input
 * yet, whether their touch motion is on (only once the expand has settled open), and the callback
 * told whether the bar is drawn faded instead of with its material.
 */
internal class SearchBarIconExpand(
    val progress: () -> Float,
    val sourceCenterX: () -> Float,
    val interactive: () -> Boolean,
    val touchMotionEnabled: () -> Boolean,
    val onFadeChange: (Boolean) -> Unit,
)
