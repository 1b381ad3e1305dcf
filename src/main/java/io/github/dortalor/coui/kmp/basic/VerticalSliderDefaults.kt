package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.unit.dp

/**
 * Defaults used by [VerticalSlider].
 */
object VerticalSliderDefaults {
    /**
     * The default width of the track of the [VerticalSlider].
     */
    val trackWidth = 4.dp

    /**
     * The default enlarge scale of the width of the track when pressing of the [VerticalSlider].
     */
    val trackEnlargeScale = 6f

    /**
     * The default enlarge scale of the width of the progress when pressing of the [VerticalSlider].
     */
    val progressEnlargeScale = 4f

    /**
     * The default vertical padding of the [VerticalSlider].
     */
    val paddingVertical = 10.dp

    /**
     * The default vertical padding of the [VerticalSlider] when pressing.
     */
    val pressedPaddingVertical = 4.dp

    /**
     * The default minimum width of the [VerticalSlider].
     */
    val minWidth = 36.dp

    /**
     * The default top margin of the text of the [VerticalSlider].
     */
    val textMarginTop = 6.dp
}
