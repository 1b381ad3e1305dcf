package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Default values, sizes and colors of an [ExposureBar]. */
object ExposureBarDefaults {
    /**
     * Exposure compensation from -2 to +2 EV in thirds; the middle entry, index 6, is 0.
     */
    val values: List<String> = listOf(
        "-2.0", "-1.7", "-1.3", "-1.0", "-0.7", "-0.3", "0",
        "+0.3", "+0.7", "+1.0", "+1.3", "+1.7", "+2.0",
    )
    /** Every third tick is major, so the major ticks fall on whole EV steps. */
    val majorTickInterval: Int = 3
    val width: Dp = 328.dp
    val height: Dp = 60.dp
    val cornerRadius: Dp = 24.dp
    val borderWidth: Dp = 0.67.dp
    val blurRadius: Dp = 80.dp
    /** Keeps the scale clear of the reset button on the start side, and centred. */
    val scaleBarHorizontalMargin: Dp = 56.dp
    val valueTextSize: Dp = 14.dp
    val resetButtonSize: Dp = 32.dp
    val resetIconSize: Dp = 20.dp
    val resetButtonMarginStart: Dp = 12.dp
    /** Centres the 32 dp button in the 60 dp bar. */
    val resetButtonMarginTop: Dp = 14.dp
    val resetDisabledAlpha: Float = 0.3f

    /**
     * Remembered on every argument, so the same instance is returned until one of them changes.
     */
    @Composable
    fun exposureBarColors(
        containerColor: Color = Color(0x7F000000),
        borderColor: Color = Color(0x1AFFFFFF),
        blurMixColor: Color = Color(0.15f, 0.15f, 0.15f, 0.6f),
        blurBlendColor: Color = Color(0.65f, 0.65f, 0.65f, 0.4f),
        scaleBarColors: ScaleBarColors = ScaleBarDefaults.scaleBarColors(),
        resetButtonColor: Color = Color(0x1AFFFFFF),
        resetIconColor: Color = Color.White,
    ): ExposureBarColors = remember(
        containerColor,
        borderColor,
        blurMixColor,
        blurBlendColor,
        scaleBarColors,
        resetButtonColor,
        resetIconColor,
    ) {
        ExposureBarColors(
            containerColor = containerColor,
            borderColor = borderColor,
            blurMixColor = blurMixColor,
            blurBlendColor = blurBlendColor,
            scaleBarColors = scaleBarColors,
            resetButtonColor = resetButtonColor,
            resetIconColor = resetIconColor,
        )
    }
}
