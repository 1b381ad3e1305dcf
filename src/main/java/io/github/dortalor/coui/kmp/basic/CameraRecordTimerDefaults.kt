/*
 * Holds the fixed sizes, blink interval and font weights of the camera record timer, plus a
 * composable that builds and remembers its color set.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Default dimensions, font weights and colors of the camera record timer. */
public object CameraRecordTimerDefaults {
    public val digitWidth: Dp = 11f.dp
    public val digitHeight: Dp = 24f.dp
    public val textSize: Dp = 16f.dp
    public val cornerRadius: Dp = 4f.dp
    public val horizontalPadding: Dp = 6f.dp
    public val hourMarginStart: Dp = 4f.dp
    public val strokeWidth: Dp = 0.333f.dp
    public val recordingDotSize: Dp = 8f.dp
    public val recordingDotGap: Dp = 4f.dp
    public val blinkIntervalMillis: Long = 486L
    public val regularFontWeight: FontWeight = FontWeight.Normal
    /**
     * A custom numeric weight, lighter than Normal (400).
     */
    public val lightFontWeight: FontWeight = FontWeight(266)

    /**
     * remember is keyed on all four colors, so the same CameraRecordTimerColors instance is
     * returned across recompositions until any color argument changes.
     */
    @Composable
    public fun cameraRecordTimerColors(
        backgroundColor: Color = Color(0xFFEB3B2F),
        contentColor: Color = Color.White,
        strokeColor: Color = Color(0x66000000),
        dotColor: Color = Color(0xFFE32E27),
    ): CameraRecordTimerColors = remember(backgroundColor, contentColor, strokeColor, dotColor) {
        CameraRecordTimerColors(
            backgroundColor = backgroundColor,
            contentColor = contentColor,
            strokeColor = strokeColor,
            dotColor = dotColor,
        )
    }
}
