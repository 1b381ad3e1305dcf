package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object CameraZoomDialDefaults {
    /**
     * Listed in ascending order, from 0.6f up to 120f.
     */
    val Stops = listOf(0.6f, 1f, 2f, 3f, 10f, 20f, 120f)
    val Radius = 199f.dp
    val UnfoldDistance = 33f.dp
    val BorderWidth = 0.7f.dp
    val TickLength = 10f.dp
    val TickPaddingTop = 8f.dp
    val TickWidth = 0.66f.dp
    val IndicatorWidth = 1.5f.dp
    val LabelMarginTop = 18f.dp
    val LabelBaselineOffset = 4f.dp
    val LabelTextSize = 12f.dp
    val ValueTextSize = 12f.dp
    val LabelFadeMargin = 4f.dp
    val MultiplySignSpacing = 1f.dp
    val LabelTouchSize = 15f.dp
    val HotAreaHorizontal = 17f.dp
    val HotAreaVertical = 12f.dp
    val ContentCenterY = 86.7f.dp
    val MinHeight = 98f.dp
    /**
     * Milliseconds, so 1500L is 1.5 seconds.
     */
    val CollapseDelayMillis = 1500L

    /**
     * Every color is a remember key, so recomposition returns the same instance until any one
     * color changes; then a new one is built.
     */
    @Composable
    fun cameraZoomDialColors(
        containerColor: Color = Color(0x7f000000),
        borderColor: Color = Color(0x1affffff),
        tickColor: Color = Color.White,
        labelColor: Color = Color.White,
        indicatorColor: Color = Color(0xfffb822a),
        valueColor: Color = Color(0xfffb822a)
    ): CameraZoomDialColors = remember(
        containerColor,
        borderColor,
        tickColor,
        labelColor,
        indicatorColor,
        valueColor
    ) {
        CameraZoomDialColors(
            containerColor = containerColor,
            borderColor = borderColor,
            tickColor = tickColor,
            labelColor = labelColor,
            indicatorColor = indicatorColor,
            valueColor = valueColor
        )
    }
}
