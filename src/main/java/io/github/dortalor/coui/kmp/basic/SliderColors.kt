package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/** Colors of a slider's track, progress, thumb and key points, enabled and disabled. */
@Immutable
class SliderColors(
    private val backgroundColor: Color,
    private val foregroundColor: Color,
    private val thumbColor: Color,
    private val thumbShadowColor: Color,
    private val keyPointColor: Color,
    private val keyPointForegroundColor: Color,
    private val disabledBackgroundColor: Color,
    private val disabledForegroundColor: Color,
    private val disabledThumbColor: Color,
) {
    fun backgroundColor(enabled: Boolean): Color = if (enabled) backgroundColor else disabledBackgroundColor

    fun foregroundColor(enabled: Boolean): Color = if (enabled) foregroundColor else disabledForegroundColor

    fun thumbColor(enabled: Boolean): Color = if (enabled) thumbColor else disabledThumbColor

    fun thumbShadowColor(): Color = thumbShadowColor

    /** Key points on the unfilled part of the track. */
    fun keyPointColor(enabled: Boolean): Color = if (enabled) keyPointColor else disabledForegroundColor

    /** Key points on the filled part of the track. */
    fun keyPointForegroundColor(enabled: Boolean): Color = if (enabled) keyPointForegroundColor else disabledBackgroundColor
}
