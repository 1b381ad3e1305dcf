/*
 * Holds the side pane's fixed sizes, its animation timing and the rule that picks split mode. The
 * tween spec pairs the fixed duration with a custom cubic easing, and the mask color is read from
 * the theme during composition.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.theme.COUITheme

object SidePaneLayoutDefaults {
    val PaneWidth = 224.dp
    /**
     * Duration of a full open or close; SidePaneState scales it down by the distance left to
     * travel.
     */
    const val ANIMATION_DURATION_MILLIS = 483
    val AnimationEasing = CubicBezierEasing(0.3f, 0.00f, 0.10f, 1.00f)
    val AnimationSpec: AnimationSpec<Float> = tween<Float>(
        durationMillis = ANIMATION_DURATION_MILLIS,
        easing = AnimationEasing,
    )
    val ToggleIconSize = 48.dp
    val ToggleIconGlyphSize = 24.dp
    val ToggleIconMarginTop = 45.dp
    val ToggleIconMarginStart = 12.dp

    /**
     * Both limits must hold: a 700 by 400 dp window is not split mode, because its height is under
     * 480 dp.
     */
    fun isSplitMode(
        width: Dp,
        windowHeight: Dp,
    ): Boolean = width >= 600.dp && windowHeight >= 480.dp

    val maskColor: Color
        @Composable get() = COUITheme.colorScheme.mask
}
