/*
 * Adapts a ScrollState to ScrollBarAdapter as pixel values in doubles.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.ScrollState

internal class ScrollStateAdapter(private val scrollState: ScrollState) : ScrollBarAdapter {
    override val scrollOffset: Double
        get() = scrollState.value.toDouble()

    /**
     * maxValue 600 plus a viewport of 400 gives a content size of 1000.
     */
    override val contentSize: Double
        get() = scrollState.maxValue.toDouble() + viewportSize

    override val viewportSize: Double
        get() = scrollState.viewportSize.toDouble()

    override suspend fun scrollTo(scrollOffset: Double) {
        scrollState.scrollTo(Math.round(scrollOffset).toInt())
    }
}
