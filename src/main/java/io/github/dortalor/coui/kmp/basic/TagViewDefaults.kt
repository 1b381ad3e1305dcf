/*
 * Holds fixed size, shape and inset values for a tag view and builds its TagViewColors, with the
 * container color defaulting to the theme's primary color.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme

object TagViewDefaults {
    val CornerRadius = 4.dp
    /**
     * Built once from CornerRadius when the object is initialised, so it always matches that
     * radius.
     */
    val shape: Shape = RoundedCornerShape(CornerRadius)
    val strokeWidth = 0.dp
    val textSize = 10.dp
    val insideMargin = PaddingValues(horizontal = 3.dp)
    val leadingIconWidth = 5.dp
    val leadingIconHeight = 10.dp

    /**
     * 构建颜色方案.
     */
    @Composable
    fun tagViewColors(
        containerColor: Color = COUITheme.colorScheme.primary,
        contentColor: Color = Color.White,
        strokeColor: Color = Color.Transparent
    ): TagViewColors {
        // Keyed on all three colors, so recomposition returns the same TagViewColors instance
        // until any of them changes.
        return remember(containerColor, contentColor, strokeColor) {
            TagViewColors(
                containerColor = containerColor,
                contentColor = contentColor,
                strokeColor = strokeColor
            )
        }
    }
}
