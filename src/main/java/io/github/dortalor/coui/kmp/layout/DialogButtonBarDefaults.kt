package io.github.dortalor.coui.kmp.layout

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.basic.ButtonDefaults
import io.github.dortalor.coui.kmp.basic.TextButtonColors

/** Metrics and colors of stacked dialog buttons, one button a row, as the list dialog draws them. */
object DialogButtonBarDefaults {
    /** Space above and below a button between two neighbouring rows. */
    val cellPaddingTop: Dp = 4.dp

    /** Space at the outer edge of the first and last rows. */
    val cellPaddingBottom: Dp = 12.dp

    /** Horizontal space between a button and the dialog edge. */
    val cellPaddingEdge: Dp = 24.dp

    val stackedButtonMinHeight: Dp = DialogDefaults.ButtonBarMinHeight

    val labelMaxLines: Int = 2

    /** Borderless buttons with primary text, as in [DialogButtonBar]. */
    @Composable
    fun buttonColors(): TextButtonColors = ButtonDefaults.textButtonColorsBorderless()

    /** Buttons on a material dialog, whose container the material draws. */
    @Composable
    fun materialButtonColors(): TextButtonColors = ButtonDefaults.textButtonColorsTransparent()
}
