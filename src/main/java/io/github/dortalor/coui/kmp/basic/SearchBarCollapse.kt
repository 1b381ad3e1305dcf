/*
 * Maps a scroll offset to a collapse percent, where 1 is expanded and 0 collapsed, and maps that
 * percent to bar geometry. For p up to 0.3, the colour blend and padding widening ramp; from 0.3
 * to 1, the height ramps; content fades in only above 0.75; the corner radius shrinks linearly
 * over the whole range.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

private const val CONTENT_FADE_START = 0.75f

fun searchBarCollapsePercent(
    scrollOffset: Dp,
    startOffset: Dp = SearchBarCollapseDefaults.ScrollStartOffset,
    range: Dp = SearchBarCollapseDefaults.ScrollRange,
): Float {
    // With the defaults, an offset of 39dp gives (39-10)/58 = 0.5, so the percent is 0.5.
    val shrink = ((scrollOffset - startOffset) / range).coerceIn(0f, 1f)
    return 1f - shrink
}

fun searchBarCollapseGeometry(
    percent: Float,
    restingHeight: Dp = SearchBarDefaults.inputFieldMinHeight,
    barHeight: Dp = SearchBarCollapseDefaults.BarHeight,
    horizontalPadding: Dp = SearchBarDefaults.horizontalPaddingCompact,
    normalColor: Color,
    dividerColor: Color,
    minHeight: Dp = SearchBarCollapseDefaults.CollapsedMinHeight,
): SearchBarCollapseGeometry {
    val p = percent.coerceIn(0f, 1f)
    val colorMix = (p / MARGIN_RAMP_SPAN).coerceIn(0f, 1f)
    // Works out to restingHeight*(p-0.3)/0.7, so p 0.65 gives half the resting height, and at p
    // 0.3 or below the minHeight floor applies.
    val barRaw = maxOf(minHeight, restingHeight * (p / HEIGHT_RAMP_SPAN - HEIGHT_RAMP_OFFSET))
    // For example, p 0.875 gives an alpha of 0.5.
    val contentAlpha = ((p - CONTENT_FADE_START) / (1f - CONTENT_FADE_START)).coerceIn(0f, 1f)
    val padding = horizontalPadding * searchBarCollapseWidening(p)
    val chrome = lerp(dividerColor, normalColor, colorMix)
    val corner = maxOf(0.dp, barHeight / 2f * (1f - p))
    return SearchBarCollapseGeometry(
        barRaw,
        contentAlpha,
        padding,
        chrome,
        corner,
    )
}

internal fun searchBarCollapseWidening(percent: Float): Float {
    return 1f - (percent.coerceIn(0f, 1f) / MARGIN_RAMP_SPAN).coerceIn(0f, 1f)
}

private const val MARGIN_RAMP_SPAN = 0.3f

private const val HEIGHT_RAMP_SPAN = 1f - MARGIN_RAMP_SPAN

private const val HEIGHT_RAMP_OFFSET = MARGIN_RAMP_SPAN / HEIGHT_RAMP_SPAN
