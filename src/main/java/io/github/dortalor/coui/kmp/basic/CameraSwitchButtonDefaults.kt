/*
 * Default size, icon size, blur radius, pressed and disabled alphas, the switch arrow icon and a
 * color factory for a camera switch button; the factory returns a `CameraSwitchButtonColors` that
 * is kept across recompositions.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object CameraSwitchButtonDefaults {
    val Size: Dp = 44.dp
    val IconSize: Dp = 24.dp
    val BlurRadius: Dp = 80.dp
    /**
     * Both alphas are fractions from 0 to 1.
     */
    val PressedAlpha: Float = 0.5f
    val DisabledAlpha: Float = 0.3f

    /**
     * Two circling arrows, one over the top and one under the bottom, each ending in an arrowhead.
     */
    val SwitchIcon: ImageVector by lazy {
        // `by lazy` builds the vector on the first read of `SwitchIcon` and returns that same
        // instance afterwards. Each path is paired with a round cap, so both arcs and both
        // arrowheads end rounded.
        strokeIcon(
            "CameraSwitch",
            "M5,12A7,7 0,0 1,17.5 7.5" to StrokeCap.Round,
            "M17.5,3.5V7.5H13.5" to StrokeCap.Round,
            "M19,12A7,7 0,0 1,6.5 16.5" to StrokeCap.Round,
            "M6.5,20.5V16.5H10.5" to StrokeCap.Round,
        )
    }

    /**
     * Remembered on all four colors; the defaults are those of [CameraEffectButtonDefaults].
     */
    @Composable
    fun cameraSwitchButtonColors(
        containerColor: Color = Color(0x7F000000),
        blurMixColor: Color = Color(0.15f, 0.15f, 0.15f, 0.6f),
        blurBlendColor: Color = Color(0.65f, 0.65f, 0.65f, 0.4f),
        iconColor: Color = Color.White,
    ): CameraSwitchButtonColors = remember(containerColor, blurMixColor, blurBlendColor, iconColor) {
        // A new instance is made only when one of the four keyed colors changes between
        // recompositions.
        CameraSwitchButtonColors(
            containerColor = containerColor,
            blurMixColor = blurMixColor,
            blurBlendColor = blurBlendColor,
            iconColor = iconColor,
        )
    }
}
