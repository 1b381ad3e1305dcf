/*
 * Supplies a snackbar's default shape, spacing, width, text style and colors, read from the theme
 * and window during composition. maxWidth converts the window size from pixels to dp and asks the
 * layout grid for a six-column width. Both maxWidth and snackbarColors are remembered, so they
 * recompute only when their inputs change.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.utils.COUILayoutGrid

object SnackbarDefaults {
    val CornerRadius = 16.dp
    val SingleLineCornerRadius = Dp.Unspecified

    val InsideMargin = PaddingValues(horizontal = 16.dp, vertical = 10.dp)

    val IconSize = 30.dp


    @Composable
    fun maxWidth(): Dp {
        val windowSize = LocalWindowInfo.current.containerSize
        val density = LocalDensity.current

        // Keyed on both window size and density, so a resize or density change rebuilds the width.
        return remember(windowSize, density) {
            val windowWidth = windowSize.width
            val windowHeight = windowSize.height
            // A zero or negative window size gives Dp.Unspecified instead of a grid width, so
            // gridWidth never receives an empty window.
            if (windowWidth <= 0 || windowHeight <= 0) {
                Dp.Unspecified
            } else {
                COUILayoutGrid.gridWidth(
                    columns = 6,
                    windowWidth = with(density) { windowWidth.toDp() },
                    windowHeight = with(density) { windowHeight.toDp() },
                )
            }
        }
    }


    @Composable
    fun textStyle(): TextStyle = COUITheme.textStyles.bodyM.copy(fontWeight = FontWeight.Medium)


    /**
     * Wraps the four colors in one SnackbarColors keyed on all four, so the same instance is
     * reused until any of them changes.
     */
    @Composable
    fun snackbarColors(
        containerColor: Color = COUITheme.colorScheme.backgroundTop,
        contentColor: Color = COUITheme.colorScheme.labelPrimary,
        actionContentColor: Color = COUITheme.colorScheme.primaryTextOnPopup,
        dismissActionContentColor: Color = COUITheme.colorScheme.labelTertiary,
    ): SnackbarColors =
        remember(
            containerColor,
            contentColor,
            actionContentColor,
            dismissActionContentColor
        ) {
            SnackbarColors(
                containerColor = containerColor,
                contentColor = contentColor,
                actionContentColor = actionContentColor,
                dismissActionContentColor = dismissActionContentColor,
            )
        }
}
