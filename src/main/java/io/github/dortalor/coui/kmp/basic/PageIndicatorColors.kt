package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Color

/** Colors of [PageIndicator]: the resting dots and the trace that marks the current page. */
data class PageIndicatorColors internal constructor(
    val dotColor: Color,
    val traceColor: Color,
)
