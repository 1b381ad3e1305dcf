package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object CameraZoomBarDefaults {
    /**
     * The zoom range spans 0.6f to 20f, so values below 1f are valid.
     */
    val MinZoom = 0.6f
    val MaxZoom = 20f
    val StepRatio = 0.1f
    val HoldVelocity = 2f

    val BarWidth = 244.dp
    val BarHeight = 46.dp
    val BarPadding = 2.dp
    val BarHorizontalMargin = 3.33.dp
    val LineWidth = 2.dp
    /**
     * While dragging, the line doubles from 2dp to 4dp.
     */
    val DraggingLineWidth = 4.dp
    val ThumbStrokeWidth = 1.dp
    val ThumbSize = 34.5.dp
    val DraggingThumbSize = 35.dp
    val ThumbTextSize = 12.dp
    val ThumbSuffixSpacing = 1.dp
    val SmallSuffixWidth = 8.dp
    val SmallSuffixHeight = 16.dp
    val LargeSuffixWidth = 12.dp
    val LargeSuffixHeight = 20.dp
    val LargeSuffixSpacing = 1.5.dp
    val ButtonSize = 44.dp
    val ButtonCrossLength = 16.dp
    val ButtonCrossWidth = 1.33.dp
    val ButtonShadowStep = 0.33.dp
    val LabelsHeight = 90.dp
    val LabelsOverlap = 7.67.dp
    val ValueTextSize = 18.dp
    val ValueWidth = 60.dp
    val MinMaxTextSize = 12.dp
    val MinMaxMargin = 22.dp
    val TextOutlineWidth = 0.67.dp

    /**
     * Colors are ARGB. 0x4DFFFFFF is white at 77/255, about 30% alpha. 0x33000000 is black at 20%,
     * and 0x66000000 is black at 40%.
     */
    @Composable
    fun cameraZoomBarColors(
        trackColor: Color = Color(0x4DFFFFFF),
        trackShadowColor: Color = Color(0x33000000),
        highlightColor: Color = Color.White,
        thumbColor: Color = Color.White,
        contentColor: Color = Color.White,
        contentOutlineColor: Color = Color(0x66000000),
        buttonIconColor: Color = Color.White,
        buttonShadowColor: Color = Color.Black
    ): CameraZoomBarColors = remember(
        trackColor,
        trackShadowColor,
        highlightColor,
        thumbColor,
        contentColor,
        contentOutlineColor,
        buttonIconColor,
        buttonShadowColor
    ) {
        // This is rebuilt only when one of the eight colors changes. Otherwise the same instance
        // survives recomposition.
        CameraZoomBarColors(
            trackColor = trackColor,
            trackShadowColor = trackShadowColor,
            highlightColor = highlightColor,
            thumbColor = thumbColor,
            contentColor = contentColor,
            contentOutlineColor = contentOutlineColor,
            buttonIconColor = buttonIconColor,
            buttonShadowColor = buttonShadowColor
        )
    }
}
