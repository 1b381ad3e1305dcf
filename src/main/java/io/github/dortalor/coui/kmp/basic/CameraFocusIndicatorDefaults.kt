package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Default constants for the camera-style focus indicator.
 *
 * These are the baseline values used when [CameraFocusIndicator] is called
 * without overrides.
 */
object CameraFocusIndicatorDefaults {
    /** Outer side length of the core focus reticle. */
    val indicatorSize = 70.dp

    /** Safe distance from preview edges used by the automatic flip logic. */
    val edgeMargin = 10.dp

    /** Vertical distance from reticle center to slider spline when above center. */
    val sliderOffset = 55.dp

    /** Empty space required above the reticle before slider and lock flip. */
    val sliderFlipDistance = 82.dp

    /** Visible two-way slider track height. */
    val sliderTravel = 119.6.dp

    /** Width of each free-flowing slider line. */
    val sliderLineWidth = 1.76.dp

    /** Gap between the two free-flowing slider lines. */
    val sliderLineGap = 11.7.dp

    /** Center-sun radius used by the slider vector icon. */
    val sunRadius = 5.03.dp

    /** Radius of the sun's inner core. */
    val sunCoreRadius = 3.48.dp

    /** Inner radius where sun ray segments start. */
    val sunRayInnerRadius = 6.81.dp

    /** Outer radius where sun ray segments end. */
    val sunRayOuterRadius = 9.35.dp

    /** Thickness of sun ray strokes. */
    val sunRayWidth = 1.57.dp

    /** Low-contrast outline width for the slider thumb and lock icon. */
    val outlineWidth = 0.33.dp

    /** Minimum square hit target used by the lock action. */
    val lockButtonTouchSize = 30.dp

    /** Lock icon size drawn by the vector lock drawable. */
    val lockIconSize = 24.dp

    /** Horizontal lock offset from the reticle center. */
    val lockButtonOffset = 88.dp

    /** Empty space required above the core reticle before the lock moves below. */
    val lockButtonFlipDistance = 103.dp

    /** Default status text size. */
    val labelTextSize = 12.dp

    /** Status text shadow blur radius. */
    val labelShadowRadius = 2.dp

    /** Vertical gap between status text and the reticle edge. */
    val labelMarginTop = 0.dp

    /** Maximum status text width before wrapping. */
    val labelMaxWidth = 120.dp

    /** First visual scale applied when the indicator appears. */
    val appearScale = 1.8f

    /** Alpha of the reticle, slider, and lock action after idling. */
    val dimmedAlpha = 0.55f

    /** Default exposure position where AE has no compensation offset. */
    val defaultExposure = 0.5f

    /** Vertical drag sensitivity across the full preview height. */
    val dragSensitivity = 0.7f

    /** Time an idle unlocked indicator remains at full opacity. */
    val autoHideDelayMillis = 3_000L

    /** Delay before an idle unlocked indicator dims. */
    val dimDelayMillis = 1_500L

    /** Time a dimmed indicator waits before hiding. */
    val dimmedHideDelayMillis = 4_000L

    /**
     * Creates a stable color bundle from explicit values or framework defaults.
     * Only pass what differs from the baseline.
     */
    @Composable
    fun colors(
        indicatorColor: Color = Color.White,
        lockedColor: Color = Color(0xFFFB822A),
        outlineColor: Color = Color(0x4D000000),
        labelColor: Color = Color.White,
        labelShadowColor: Color = Color(0x33000000),
    ): CameraFocusIndicatorColors = remember(
        indicatorColor,
        lockedColor,
        outlineColor,
        labelColor,
        labelShadowColor,
    ) {
        // Rebuilt only when one of the five colors changes, so recompositions with the same
        // arguments reuse one instance.
        CameraFocusIndicatorColors(
            indicatorColor = indicatorColor,
            lockedColor = lockedColor,
            outlineColor = outlineColor,
            labelColor = labelColor,
            labelShadowColor = labelShadowColor,
        )
    }
}
