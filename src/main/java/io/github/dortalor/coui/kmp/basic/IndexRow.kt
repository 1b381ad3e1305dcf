package io.github.dortalor.coui.kmp.basic

/**
 * One row of the index bar, from [top] to [bottom] in px. A letter row shows the key at
 * [originalIndex]; [isCollect] marks the collect (favourites) row; a dot row ([isDot]) stands for
 * the keys listed in [hidden].
 */
internal class IndexRow(
    val originalIndex: Int,
    val isCollect: Boolean,
    val isDot: Boolean,
    val hidden: IntArray,
    val top: Float,
    val bottom: Float,
)
