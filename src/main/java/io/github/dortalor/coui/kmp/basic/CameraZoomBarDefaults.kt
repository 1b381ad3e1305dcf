/*
 * Central defaults for a camera zoom bar: the allowed zoom range and stepping values, every size
 * used to lay it out, and a composable factory for its colors. Callers read the plain values
 * directly, while cameraZoomBarColors must be called from composition because it uses remember.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object CameraZoomBarDefaults {
    /**
     * Zoom bounds run from 0.6 to 20, so the top of the range is about 33 times the bottom.
     */
    val minZoom = 0.6f
    val maxZoom = 20f
    val stepRatio = 0.1f
    val holdVelocity = 2f

    /**
     * Sizes are dp values, so they scale with screen density rather than raw pixels.
     */
    val barWidth = 244.dp
    val barHeight = 46.dp
    val barPadding = 2.dp
    val barHorizontalMargin = 3.33.dp
    val lineWidth = 2.dp
    val draggingLineWidth = 4.dp
    val thumbStrokeWidth = 1.dp
    val thumbSize = 34.5.dp
    val draggingThumbSize = 35.dp
    val thumbTextSize = 12.dp
    val thumbSuffixSpacing = 1.dp
    val smallSuffixWidth = 8.dp
    val smallSuffixHeight = 16.dp
    val largeSuffixWidth = 12.dp
    val largeSuffixHeight = 20.dp
    val largeSuffixSpacing = 1.5.dp
    val buttonSize = 44.dp
    val buttonCrossLength = 16.dp
    val buttonCrossWidth = 1.33.dp
    val buttonShadowStep = 0.33.dp
    val labelsHeight = 90.dp
    val labelsOverlap = 7.67.dp
    val valueTextSize = 18.dp
    val valueWidth = 60.dp
    val minMaxTextSize = 12.dp
    val minMaxMargin = 22.dp
    val textOutlineWidth = 0.67.dp

    /**
     * Colors are ARGB values; the 0x4D alpha makes the default track about 30% opaque.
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
        // Built inside remember keyed on all eight colors, so the same instance is returned across
        // recompositions until any argument changes.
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
