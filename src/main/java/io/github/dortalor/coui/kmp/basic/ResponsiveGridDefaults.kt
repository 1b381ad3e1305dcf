/*
 * Default vertical gap of a responsive grid, a fixed 8 dp.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.unit.dp

object ResponsiveGridDefaults {
    val verticalGap = 8.dp
}
