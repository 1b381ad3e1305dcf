/*
 * Supplies the overlay's default stroke widths, fade duration and colours, which the overlay reads
 * when it draws.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

public object CameraGridOverlayDefaults {
    public val LineWidth: Dp = 0.66f.dp

    public val OutlineWidth: Dp = 0.33f.dp

    public val FadeDurationMillis: Int = 310

    @Composable
    public fun cameraGridOverlayColors(
        lineColor: Color = Color(0x80FFFFFF),
        outlineColor: Color = Color(0x4D000000),
    ): CameraGridOverlayColors = remember(lineColor, outlineColor) {
        CameraGridOverlayColors(
            lineColor = lineColor,
            outlineColor = outlineColor,
        )
    }
}
