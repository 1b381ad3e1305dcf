package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme

/** Sizes and color of the hairline dividers. */
object DividerDefaults {
    /** Thickness of a divider line. */
    val thickness: Dp = 0.33.dp

    /** Distance a card list row's divider keeps from the card's edges. */
    val cardInset: Dp = 16.dp

    /** The theme's divider color. */
    val dividerColor: Color
        @Composable get() = COUITheme.colorScheme.divider
}

/** A horizontal line across the available width. */
@Composable
fun HorizontalDivider(
    modifier: Modifier = Modifier,
    thickness: Dp = DividerDefaults.thickness,
    color: Color = DividerDefaults.dividerColor,
) {
    Canvas(modifier.fillMaxWidth().height(thickness)) {
        val y = thickness.toPx() / 2
        drawLine(color, Offset(0f, y), Offset(size.width, y), strokeWidth = thickness.toPx())
    }
}

/** A vertical line across the available height. */
@Composable
fun VerticalDivider(
    modifier: Modifier = Modifier,
    thickness: Dp = DividerDefaults.thickness,
    color: Color = DividerDefaults.dividerColor,
) {
    Canvas(modifier.fillMaxHeight().width(thickness)) {
        val x = thickness.toPx() / 2
        drawLine(color, Offset(x, 0f), Offset(x, size.height), strokeWidth = thickness.toPx())
    }
}
