/*
 * Binds a fixed tab index to a shared label-colour function, giving a per-tab colour lambda.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Color

internal class TabRowIndexedColor(
    private val labelColor: (Int, Boolean) -> Color,
    private val index: Int,
) : (Boolean) -> Color {
    override fun invoke(selected: Boolean): Color = labelColor(index, selected)
}
