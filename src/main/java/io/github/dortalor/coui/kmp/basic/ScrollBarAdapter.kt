package io.github.dortalor.coui.kmp.basic

/** What a scroll bar reads from, and scrolls, its content: sizes and offsets in pixels. */
interface ScrollBarAdapter {
    val scrollOffset: Double
    val contentSize: Double
    val viewportSize: Double

    suspend fun scrollTo(scrollOffset: Double)
}
