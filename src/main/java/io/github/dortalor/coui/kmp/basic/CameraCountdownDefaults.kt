/*
 * Gathers fixed sizes, stroke widths, timing values, a font weight, a text suffix and an easing
 * for the camera countdown components, plus composable factories that build their color holders.
 * Each factory wraps construction in remember keyed on all of its arguments, so callers get the
 * same holder instance across recompositions until one of those colors changes.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Easing
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.anim.ACCELERATE_DECELERATE_EASING

object CameraCountdownDefaults {
    val LargeSize: Dp = 175.dp
    /**
     * Text sizes here are typed as Dp rather than sp, so they do not follow the system font scale
     * by themselves.
     */
    val LargeTextSize: Dp = 100.dp
    val CompactSize: Dp = 46.dp
    val CompactTextSize: Dp = 26.dp
    val ExposureWidth: Dp = 94.dp
    val ExposureHeight: Dp = 22.dp
    val ExposureDigitWidth: Dp = 11.dp
    val ExposurePointWidth: Dp = 4.dp
    val ExposureSuffixMargin: Dp = 3.dp
    val ExposureTextSize: Dp = 18.dp
    val ExposureFontWeight: FontWeight = FontWeight(750)
    val ExposureShadowRadius: Dp = 1.33.dp
    val ExposureSuffix: String = "s"
    val RingStrokeWidth: Dp = 1.6.dp
    val RingSize: Dp = 46.dp
    val DrainingRingStrokeWidth: Dp = 2.dp
    val DrainingRingSize: Dp = 270.dp
    val TinyDrainingRingStrokeWidth: Dp = 1.5.dp
    val TinyDrainingRingSize: Dp = 156.dp
    val RecordingStopCountdownMillis: Int = 10_000
    val RecordingStopCountdownDelayMillis: Int = 500
    /**
     * Reuses ACCELERATE_DECELERATE_EASING from the anim package instead of defining a separate
     * curve.
     */
    val DrainingRingEasing: Easing = ACCELERATE_DECELERATE_EASING

    /**
     * A freshly built Color with an equal value keeps the cached holder, because remember compares
     * keys with equals and Color compares by value.
     */
    @Composable
    fun cameraCountdownColors(
        contentColor: Color = Color.White,
        compactContainerColor: Color = Color(0x7F000000),
        shadowColor: Color = Color.Black,
    ): CameraCountdownColors = remember(contentColor, compactContainerColor, shadowColor) {
        CameraCountdownColors(
            contentColor = contentColor,
            compactContainerColor = compactContainerColor,
            shadowColor = shadowColor,
        )
    }

    @Composable
    fun cameraExposureCountdownColors(
        contentColor: Color = Color.White,
        shadowColor: Color = Color(0x4D000000),
    ): CameraExposureCountdownColors = remember(contentColor, shadowColor) {
        CameraExposureCountdownColors(
            contentColor = contentColor,
            shadowColor = shadowColor,
        )
    }

    @Composable
    fun ringColors(
        trackColor: Color = Color(0x33FFFFFF),
        progressColor: Color = Color(0xFFFB822A),
    ): CameraCountdownRingColors = remember(trackColor, progressColor) {
        CameraCountdownRingColors(
            trackColor = trackColor,
            progressColor = progressColor,
        )
    }

    /**
     * Returns the same CameraCountdownRingColors type as ringColors; only the default track and
     * progress colors differ.
     */
    @Composable
    fun drainingRingColors(
        trackColor: Color = Color(0x8CFFFFFF),
        progressColor: Color = Color(0xD9FFFFFF),
    ): CameraCountdownRingColors = remember(trackColor, progressColor) {
        CameraCountdownRingColors(
            trackColor = trackColor,
            progressColor = progressColor,
        )
    }
}
