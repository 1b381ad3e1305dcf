/*
 * Supplies fixed dp sizes and stroke widths for each progress-indicator variant, plus composable
 * factories that build ProgressIndicatorColors from COUITheme colors. Each factory wraps
 * construction in remember keyed on its arguments, so recomposition reuses one instance until a
 * passed or theme-derived color changes. The factories differ in their theme defaults and in which
 * optional fields they set. Any field left unset falls back to the data class default.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme

object ProgressIndicatorDefaults {
    val defaultLinearProgressIndicatorHeight = 4f.dp

    val MediumCircularProgressIndicatorStrokeWidth = 3f.dp
    val MediumCircularProgressIndicatorSize = 30f.dp
    val largeCircularProgressIndicatorStrokeWidth = 5f.dp
    val largeCircularProgressIndicatorSize = 40f.dp

    val defaultLoadingViewStrokeWidth = 2.67f.dp
    val defaultLoadingViewSize = 18f.dp
    val LargeLoadingViewStrokeWidth = 3.33f.dp
    val LargeLoadingViewSize = 26f.dp

    val defaultInfiniteProgressIndicatorStrokeWidth = 2.67f.dp
    val defaultInfiniteProgressIndicatorSize = 18f.dp
    val LargeInfiniteProgressIndicatorStrokeWidth = 3.33f.dp
    val LargeInfiniteProgressIndicatorSize = 26f.dp

    val defaultRotatingProgressIndicatorSize = 26f.dp
    /**
     * The ring is narrower than its 26 dp box, which leaves (26 - 24.14) / 2 = 0.93 dp on each
     * side.
     */
    val defaultRotatingProgressIndicatorRingDiameter = 24.14f.dp
    val defaultRotatingProgressIndicatorStrokeWidth = 1.857f.dp

    val SmallRotatingProgressIndicatorSize = 16f.dp
    /**
     * This leaves (16 - 12.68) / 2 = 1.66 dp of margin on each side of the 16 dp box.
     */
    val SmallRotatingProgressIndicatorRingDiameter = 12.68f.dp
    val SmallRotatingProgressIndicatorStrokeWidth = 1.811f.dp

    val MaxRotatingProgressIndicatorSize = 40f.dp

    /**
     * Keeps labelPrimary's RGB and replaces its alpha with RotatingSpinnerOpacity, so the tint
     * follows the theme.
     */
    @Composable
    fun rotatingProgressIndicatorColor(): Color =
        COUITheme.colorScheme.labelPrimary.copy(alpha = RotatingSpinnerOpacity)

    @Composable
    fun smallRotatingProgressIndicatorColor(): Color =
        COUITheme.colorScheme.labelPrimary.copy(alpha = SmallRotatingSpinnerOpacity)

    /**
     * Only this factory passes a distinct disabled track color. The error, pause-icon and shadow
     * colors stay at the data class defaults: foreground, foreground and transparent.
     */
    @Composable
    fun progressIndicatorColors(
        foregroundColor: Color = COUITheme.colorScheme.primary,
        disabledForegroundColor: Color = COUITheme.colorScheme.disabledProgress,
        backgroundColor: Color = COUITheme.colorScheme.divider,
        disabledBackgroundColor: Color = COUITheme.colorScheme.disabledProgressBackground,
    ): ProgressIndicatorColors = remember(
        foregroundColor,
        disabledForegroundColor,
        backgroundColor,
        disabledBackgroundColor,
    ) {
        ProgressIndicatorColors(
            foregroundColor = foregroundColor,
            disabledForegroundColor = disabledForegroundColor,
            backgroundColor = backgroundColor,
            disabledBackgroundColor = disabledBackgroundColor,
        )
    }

    /**
     * Passes no disabled track, error, pause-icon or shadow color. The disabled track therefore
     * equals backgroundColor, error and pause use foregroundColor, and the shadow is transparent.
     */
    @Composable
    fun loadingViewColors(
        foregroundColor: Color = COUITheme.colorScheme.primary,
        disabledForegroundColor: Color = COUITheme.colorScheme.disable,
        backgroundColor: Color = COUITheme.colorScheme.secondary,
    ): ProgressIndicatorColors = remember(
        foregroundColor,
        disabledForegroundColor,
        backgroundColor,
    ) {
        ProgressIndicatorColors(
            foregroundColor = foregroundColor,
            disabledForegroundColor = disabledForegroundColor,
            backgroundColor = backgroundColor,
        )
    }

    /**
     * Sets every field except the disabled track, which falls back to backgroundColor. All six
     * arguments are remember keys, so changing any one of them builds a new instance.
     */
    @Composable
    fun circularProgressIndicatorColors(
        foregroundColor: Color = COUITheme.colorScheme.labelTertiary,
        disabledForegroundColor: Color = COUITheme.colorScheme.disable,
        backgroundColor: Color = COUITheme.colorScheme.divider,
        errorColor: Color = COUITheme.colorScheme.labelTertiary,
        pauseIconColor: Color = COUITheme.colorScheme.labelTertiary,
        shadowColor: Color = COUITheme.colorScheme.sliderThumbShadow,
    ): ProgressIndicatorColors = remember(
        foregroundColor,
        disabledForegroundColor,
        backgroundColor,
        errorColor,
        pauseIconColor,
        shadowColor,
    ) {
        ProgressIndicatorColors(
            foregroundColor = foregroundColor,
            disabledForegroundColor = disabledForegroundColor,
            backgroundColor = backgroundColor,
            errorColor = errorColor,
            pauseIconColor = pauseIconColor,
            shadowColor = shadowColor,
        )
    }
}
