/*
 * Holds the fixed sizes, zoom labels and colors for a camera lens bar. width adds up the item
 * circles, the gaps and the selected item's extra size, and formatZoomRatio turns a ratio into a
 * short label. The color helpers use remember, so they must run inside composition.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.floor

object CameraLensBarDefaults {
    val labels = listOf("0.6", "1", "2")
    val height = 36.dp
    val radius = 14.dp
    val selectedRadius = 16.dp
    val itemSpacing = 17.dp
    val enlargedRadius = 15.dp
    val enlargedSelectedRadius = 18.dp
    val textSize = 10.dp
    val suffixWidth = 6.dp
    val suffixHeight = 14.dp
    val suffixSpacing = 1.5.dp
    val suffixOffsetY = 0.5.dp

    fun width(
        count: Int,
        radius: Dp = this.radius,
        selectedRadius: Dp = this.selectedRadius,
        itemSpacing: Dp = this.itemSpacing,
    ): Dp {
        // This adds count-1 gaps, count circles 2*radius wide, and the growth of the selected item
        // on both sides. With the defaults and three items that is 17*2 + 28*3 + 2*2 = 122dp. The
        // coercion keeps count 0 from subtracting a gap, so it gives 4dp.
        return itemSpacing * (count - 1).coerceAtLeast(0) +
            (radius * 2) * count +
            (selectedRadius - radius) * 2
    }

    fun formatZoomRatio(ratio: Float): String {
        // Truncates to one decimal; the small epsilon keeps values like 0.6 from rounding down to 0.5.
        val scaled = floor((ratio + 0.00001f) * 10).toInt()
        // This splits the count of tenths into a whole digit and a tenth digit. For example, 2.0
        // gives 20, so "2", and 1.25 gives 12, so "1.2", because the extra digit is dropped, not
        // rounded.
        val whole = scaled / 10
        val tenth = scaled % 10
        return if (tenth == 0) "$whole" else "$whole.$tenth"
    }

    @Composable
    fun cameraLensBarColors(
        containerColor: Color = Color(0x7F000000),
        selectedContainerColor: Color = Color(0x80000000),
        pressedSelectedContainerColor: Color = Color(0xA6000000),
        contentColor: Color = Color.White,
        selectedContentColor: Color = Color(0xFFFB822A),
        suffixColor: Color = Color(0xFFFB822A),
    ): CameraLensBarColors = remember(
        containerColor,
        selectedContainerColor,
        pressedSelectedContainerColor,
        contentColor,
        selectedContentColor,
        suffixColor,
    ) {
        CameraLensBarColors(
            containerColor = containerColor,
            selectedContainerColor = selectedContainerColor,
            pressedSelectedContainerColor = pressedSelectedContainerColor,
            contentColor = contentColor,
            selectedContentColor = selectedContentColor,
            suffixColor = suffixColor,
        )
    }

    /**
     * Only the three container colors change here, to translucent white; the content, selected
     * content and suffix colors keep the cameraLensBarColors defaults.
     */
    @Composable
    fun lightBackgroundColors(): CameraLensBarColors = cameraLensBarColors(
        containerColor = Color(0x1FFFFFFF),
        selectedContainerColor = Color(0x1FFFFFFF),
        pressedSelectedContainerColor = Color(0x2EFFFFFF),
    )
}
