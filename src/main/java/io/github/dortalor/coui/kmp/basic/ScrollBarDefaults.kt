/*
 * Holds fixed scroll bar defaults, with sizes in dp and fade timings in milliseconds, plus a
 * factory that bundles a thumb and track color into ScrollBarColors.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object ScrollBarDefaults {
    val ThumbWidth = 3.0f.dp
    val EndPadding = 5.5f.dp
    val ThumbMinLength = 48.0f.dp
    val ThumbMarginStart = 8.0f.dp
    val ThumbMarginEnd = 16.0f.dp
    val CornerRadius = Dp.Unspecified
    val FadeDelayMillis = 2000
    val InitialFadeDelayMillis = 1200
    val FadeDurationMillis = 250
    val TouchTargetWidth = 14.0f.dp
    val DragThumbWidth = 6.0f.dp
    val DragEndPadding = 4.0f.dp

    /**
     * Both colors default to Color.Unspecified and are passed by position, thumb first, to the
     * ScrollBarColors constructor.
     */
    fun scrollBarColors(
        thumbColor: Color = Color.Unspecified,
        trackColor: Color = Color.Unspecified,
    ): ScrollBarColors = ScrollBarColors(thumbColor, trackColor)
}
