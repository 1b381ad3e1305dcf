/*
 * Caches measured text layouts so each distinct string is measured once per style, keeping labels
 * and values in separate maps.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle

/** Measured-layout cache keyed by text. */
internal class CameraZoomDialTextCache(
    private val measurer: TextMeasurer,
    private val labelStyle: TextStyle,
    private val valueStyle: TextStyle,
) {
    private val labels = HashMap<String, TextLayoutResult>()
    private val values = HashMap<String, TextLayoutResult>()

    /**
     * Entries are never evicted, so each map grows with every distinct string it sees.
     */
    fun label(text: String): TextLayoutResult =
        labels.getOrPut(text) { measurer.measure(text, labelStyle) }

    fun value(text: String): TextLayoutResult =
        values.getOrPut(text) { measurer.measure(text, valueStyle) }
}
