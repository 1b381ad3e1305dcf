package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Colors of a [CameraRecordTimer]: the container behind the time, the digits, the thin stroke
 * around them, and the blinking recording dot.
 */
@Immutable
data class CameraRecordTimerColors(
    val backgroundColor: Color,
    val contentColor: Color,
    val strokeColor: Color,
    val dotColor: Color,
)
