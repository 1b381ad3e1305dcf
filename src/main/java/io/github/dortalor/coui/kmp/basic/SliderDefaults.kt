package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme

/** Sizes, colors and haptics of [Slider]. */
object SliderDefaults {
    /** Whether dragging a slider ticks: [Step] at key points and the ends, [None] never. */
    enum class SliderHapticEffect {
        None, Step
    }

    val defaultHapticEffect: SliderHapticEffect = SliderHapticEffect.Step

    /** Height a horizontal slider takes at least, its touch area included. */
    val MinHeight: Dp = 32.dp

    /** Radius of a key point mark. */
    val KeyPointRadius: Dp = 2.dp

    @Composable
    fun sliderColors(
        backgroundColor: Color = COUITheme.colorScheme.quarternaryNeutral,
        foregroundColor: Color = COUITheme.colorScheme.primary,
        thumbColor: Color = Color.White,
        thumbShadowColor: Color = COUITheme.colorScheme.sliderThumbShadow,
        keyPointColor: Color = COUITheme.colorScheme.labelTertiary,
        keyPointForegroundColor: Color = COUITheme.colorScheme.onPrimary,
        disabledBackgroundColor: Color = COUITheme.colorScheme.quarternaryNeutral,
        disabledForegroundColor: Color = COUITheme.colorScheme.disabledNeutral,
        disabledThumbColor: Color = COUITheme.colorScheme.disabledSliderThumb,
    ): SliderColors = remember(
        backgroundColor, foregroundColor, thumbColor, thumbShadowColor, keyPointColor,
        keyPointForegroundColor, disabledBackgroundColor, disabledForegroundColor, disabledThumbColor,
    ) {
        SliderColors(
            backgroundColor, foregroundColor, thumbColor, thumbShadowColor, keyPointColor,
            keyPointForegroundColor, disabledBackgroundColor, disabledForegroundColor, disabledThumbColor,
        )
    }
}
