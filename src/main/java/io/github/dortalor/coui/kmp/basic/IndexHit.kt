package io.github.dortalor.coui.kmp.basic

/** A touch on the index bar: the row at [rowIndex] and the key at [originalIndex] it selects. */
internal data class IndexHit(
    val rowIndex: Int,
    val originalIndex: Int,
)
