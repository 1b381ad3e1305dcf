/*
 * Supplies default tab row sizes and two color factories. Each factory reads COUITheme for its
 * defaults, picking light or dark constants by isDark. It remembers the resulting TabRowColors
 * keyed on every argument, so a new instance is built only when a color changes.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme

object TabRowDefaults {
    // Shared Dimensions
    val TabRowHeight = 48.dp
    val TabRowIconHeight = 72.dp
    val TabRowWithContourHeight = 40.dp
    val TabRowWithContourTinyHeight = 32.dp

    val TabRowCornerRadius = 8.dp
    /**
     * Each contour radius is half the height left after padding on both sides: (40 − 2×4)/2 = 16
     * and (32 − 2×2)/2 = 14.
     */
    val TabRowWithContourCornerRadius = 16.dp
    val TabRowWithContourTinyCornerRadius = 14.dp

    val TabRowWithContourPadding = 4.dp
    val TabRowWithContourTinyPadding = 2.dp

    val TabRowMinWidth = 0.dp
    val TabRowWithContourMinWidth = 52.dp

    val TabRowMaxWidth = Dp.Unspecified
    val TabRowWithContourMaxWidth = Dp.Infinity

    /**
     * Maps the underline style onto TabRowColors. The track becomes the unselected background and
     * the indicator becomes the selected background, so backgroundColor(true) yields
     * indicatorColor.
     */
    @Composable
    fun underlineColors(
        trackColor: Color = if (COUITheme.colorScheme.isDark) TabTrackDark else TabTrackLight,
        indicatorColor: Color = COUITheme.colorScheme.labelPrimary,
        contentColor: Color = COUITheme.colorScheme.labelSecondary,
        selectedContentColor: Color = COUITheme.colorScheme.labelPrimary,
        disabledContentColor: Color = COUITheme.colorScheme.disabledNeutral,
        disabledIndicatorColor: Color = TabIndicatorDisabled
    ): TabRowColors = remember(
        trackColor,
        indicatorColor,
        contentColor,
        selectedContentColor,
        disabledContentColor,
        disabledIndicatorColor
    ) {
        // Every parameter is a remember key, so a change in the theme's isDark changes the default
        // track color and rebuilds this instance.
        TabRowColors(
            backgroundColor = trackColor,
            contentColor = contentColor,
            selectedBackgroundColor = indicatorColor,
            selectedContentColor = selectedContentColor,
            disabledContentColor = disabledContentColor,
            disabledSelectedBackgroundColor = disabledIndicatorColor
        )
    }

    /**
     * Leaves both disabled colors Unspecified, so TabRowColors falls back to contentColor for
     * disabled content and to selectedBackgroundColor for a disabled indicator.
     */
    @Composable
    fun tabRowColors(
        backgroundColor: Color = if (COUITheme.colorScheme.isDark) SegmentContainerDark else SegmentContainerLight,
        contentColor: Color = COUITheme.colorScheme.labelPrimary,
        selectedBackgroundColor: Color = if (COUITheme.colorScheme.isDark) SegmentIndicatorDark else SegmentIndicatorLight,
        selectedContentColor: Color = COUITheme.colorScheme.labelPrimary
    ): TabRowColors = remember(
        backgroundColor,
        contentColor,
        selectedBackgroundColor,
        selectedContentColor
    ) {
        TabRowColors(
            backgroundColor = backgroundColor,
            contentColor = contentColor,
            selectedBackgroundColor = selectedBackgroundColor,
            selectedContentColor = selectedContentColor
        )
    }
}
