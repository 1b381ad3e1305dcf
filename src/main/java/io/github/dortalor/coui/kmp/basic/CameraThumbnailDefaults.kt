package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Default size, timing and colors of a [CameraThumbnail]. */
object CameraThumbnailDefaults {
    val size: Dp = 44.dp
    /**
     * Half of [size], so the thumbnail is a circle; the corner is clamped to half the shorter side.
     */
    val cornerRadius: Dp = 22.dp
    val strokeWidth: Dp = 1.dp
    val pressedAlpha: Float = 0.5f
    val disabledAlpha: Float = 0.3f
    /** A scale factor: the hidden thumbnail shrinks to 0.8 of its size while it fades out. */
    val hiddenScale: Float = 0.8f
    /** Milliseconds of the image swap. */
    val transitionDuration: Int = 400
    /** Milliseconds of the show and hide fade; a show also waits this long before it starts. */
    val visibilityDuration: Int = 200
    /** Milliseconds a 270° turn takes; shorter turns take proportionally less. */
    val rotationMillisPer270: Int = 500

    /**
     * Remembered on both colors, so the same instance is returned until one of them changes.
     */
    @Composable
    fun cameraThumbnailColors(
        placeholderColor: Color = Color(0xFF2B2B2B),
        strokeColor: Color = Color(0x4DFFFFFF),
    ): CameraThumbnailColors = remember(placeholderColor, strokeColor) {
        CameraThumbnailColors(
            placeholderColor = placeholderColor,
            strokeColor = strokeColor,
        )
    }
}
