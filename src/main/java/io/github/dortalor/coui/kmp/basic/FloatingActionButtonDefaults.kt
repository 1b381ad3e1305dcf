/*
 * Collects fixed sizes, shadow and light parameters, timing, and theme-derived colours for
 * floating action buttons; the colour getters are composable because they read
 * COUITheme.colorScheme.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme

object FloatingActionButtonDefaults {
    val MinWidth: Dp = 56.dp
    val MinHeight: Dp = 56.dp
    val TinySize: Dp = 48.dp
    /**
     * This is 86 of 255 alpha, about 0.337.
     */
    val ShadowAlpha: Float = 86f / 255f
    val ShadowElevation: Dp = 60.dp
    val ShadowLightY: Dp = -800.dp
    val ShadowLightZ: Dp = 10000.dp
    val ShadowLightRadius: Dp = 2000.dp

    // 阴影半影宽度 = ShadowLightRadius × elevation / (ShadowLightZ - elevation)。
    fun shadowPenumbra(elevation: Dp): Dp =
        if (elevation > 0.dp && ShadowLightZ > elevation) {
            // With the 60dp ShadowElevation this is 2000 × 60 / 9940 ≈ 12.07dp, because Dp divided
            // by Dp yields a plain Float ratio.
            ShadowLightRadius * (elevation / (ShadowLightZ - elevation))
        } else {
            // Zero or negative elevation, or elevation that reaches the light's Z, gets no
            // penumbra, and this also keeps the divisor from being zero or negative.
            0.dp
        }
    val ExpandedRotation: Float = 45f
    val AutoShowDelayMillis: Long = 5000L

    @Composable
    fun secondaryContainerColor(): Color = COUITheme.colorScheme.neutralButton

    @Composable
    fun secondaryDisabledContainerColor(): Color = COUITheme.colorScheme.pressBackground

    @Composable
    fun translateContainerColor(): Color = COUITheme.colorScheme.transparentButton

    // 将 disable 色合成到按深浅模式选定的底色上。
    @Composable
    fun disabledContainerColor(): Color {
        val scheme = COUITheme.colorScheme
        return scheme.disable.compositeOver(if (scheme.isDark) DisabledBaseDark else DisabledBaseLight)
    }

    private val DisabledBaseLight = Color(0xFFFFFFFF)
    private val DisabledBaseDark = Color(0xFF4D4D4D)
}
