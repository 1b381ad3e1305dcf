/*
 * Converts the dial's dp dimensions to pixel Floats once, for a given Density and dial radius, so
 * the drawing and hit-testing code can read plain fields. All fields are computed eagerly at
 * construction, so a new instance is needed whenever the density or radius changes.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Resolved px constants for [CameraZoomDial] draw/hit code.
 */
internal class CameraZoomDialMetrics(
    private val density: Density,
    radiusDp: Dp,
) {
    /**
     * Runs Dp.toPx in the stored density's scope; the fields below call it once each, in
     * declaration order, while the instance is built.
     */
    private fun px(value: Dp): Float = with(density) { value.toPx() }

    val radius = px(radiusDp)
    val unfoldDistance = px(CameraZoomDialDefaults.unfoldDistance)
    val border = px(CameraZoomDialDefaults.borderWidth)
    val tickLength = px(CameraZoomDialDefaults.tickLength)
    val tickWidth = px(CameraZoomDialDefaults.tickWidth)
    val indicatorWidth = px(CameraZoomDialDefaults.indicatorWidth)
    /**
     * The circle through the tick centres sits inward from the outer radius by half a tick length
     * plus the top padding; for example, radius 100, tick 10 and padding 4 give 91.
     */
    val tickRadius =
        radius - tickLength / 2f - px(CameraZoomDialDefaults.tickPaddingTop)
    val labelMargin = px(CameraZoomDialDefaults.labelMarginTop)
    val labelBaselineOffset = px(CameraZoomDialDefaults.labelBaselineOffset)
    val labelTextSize = px(CameraZoomDialDefaults.labelTextSize)
    val valueTextSize = px(CameraZoomDialDefaults.valueTextSize)
    val labelFadeMargin = px(CameraZoomDialDefaults.labelFadeMargin)
    val multiplySpacing = px(CameraZoomDialDefaults.multiplySignSpacing)
    /**
     * The glyph size is fixed here rather than read from CameraZoomDialDefaults, so changing it
     * means editing these two lines.
     */
    val glyphWidth = px(8f.dp)
    val glyphHeight = px(15f.dp)
    val labelTouch = px(CameraZoomDialDefaults.labelTouchSize)
    val hotAreaHorizontal = px(CameraZoomDialDefaults.hotAreaHorizontal)
    val hotAreaVertical = px(CameraZoomDialDefaults.hotAreaVertical)
    val contentCenterY = px(CameraZoomDialDefaults.contentCenterY)
    val minHeight = px(CameraZoomDialDefaults.minHeight)

    /** Vector "x" glyph. */
    val multiplySign: Path = multiplySignPath(px(1f.dp))
}
