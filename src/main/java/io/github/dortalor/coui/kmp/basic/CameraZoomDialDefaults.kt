/*
 * Supplies default sizes, zoom stops and a delay for a camera zoom dial, plus a composable factory
 * for its color set. The factory remembers its result keyed on all six colors, so recompositions
 * with equal arguments reuse one CameraZoomDialColors instance.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object CameraZoomDialDefaults {
    /**
     * Seven ascending zoom factors, from 0.6 up to 120.
     */
    val stops = listOf(0.6f, 1f, 2f, 3f, 10f, 20f, 120f)
    val radius = 199f.dp
    val unfoldDistance = 33f.dp
    val borderWidth = 0.7f.dp
    val tickLength = 10f.dp
    val tickPaddingTop = 8f.dp
    val tickWidth = 0.66f.dp
    val indicatorWidth = 1.5f.dp
    val labelMarginTop = 18f.dp
    val labelBaselineOffset = 4f.dp
    val labelTextSize = 12f.dp
    val valueTextSize = 12f.dp
    val labelFadeMargin = 4f.dp
    val multiplySignSpacing = 1f.dp
    val labelTouchSize = 15f.dp
    val hotAreaHorizontal = 17f.dp
    val hotAreaVertical = 12f.dp
    val contentCenterY = 86.7f.dp
    val minHeight = 98f.dp
    val collapseDelayMillis = 1500L

    /**
     * Default colors are ARGB hex, so the container is black at roughly half alpha and the border
     * is white at low alpha.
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
        // Runs only on first composition or when any of the six keys changes.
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
