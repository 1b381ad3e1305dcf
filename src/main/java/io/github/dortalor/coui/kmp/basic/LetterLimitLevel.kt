package io.github.dortalor.coui.kmp.basic

/**
 * One way of fitting an index bar's letters: at [dotLevel] (0 shows every letter), [dotSize] dots
 * stand for hidden letters among [showLetterSize] rows, which take [limitHeight] px with the
 * collect icon. The last [replenishIndex] dots cover one letter more than the others.
 */
internal data class LetterLimitLevel(
    val dotLevel: Int,
    val dotSize: Int,
    val showLetterSize: Int,
    val limitHeight: Float,
    val replenishIndex: Int,
)
