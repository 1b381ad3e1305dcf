/*
 * Default surface settings: a square-cornered shape with no shadow elevation.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

object SurfaceDefaults {
    val shape: Shape = RectangleShape
    val shadowElevation = 0.dp
}
