/*
 * Supplies fixed lock pattern view dimensions and a colors factory whose defaults follow the COUI
 * dark theme.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme

object LockPatternViewDefaults {
    val width = 312.dp
    val height = 280.dp
    val horizontalPadding = 21.dp
    val verticalPadding = 5.dp

    val dotSize = 10.dp
    val pathWidth = 2.dp

    /** 入场动画的起始 Y 偏移。 */
    val enterTranslateY = 258.dp

    /**
     * Defaults are read from the theme's dark flag at call time; remember, keyed on all four
     * values, returns the same LockPatternViewColors instance across recompositions until any
     * argument changes.
     */
    @Composable
    fun colors(
        dotColor: Color = if (isDark()) DotDark else DotLight,
        successColor: Color = if (isDark()) Color.White else Color.Black,
        errorColor: Color = ErrorColor,
        outerCircleMaxAlpha: Float = if (isDark()) 0.2f else 0.1f
    ): LockPatternViewColors = remember(dotColor, successColor, errorColor, outerCircleMaxAlpha) {
        LockPatternViewColors(dotColor, successColor, errorColor, outerCircleMaxAlpha)
    }

    // 读取 COUI 主题的深色标志。
    @Composable
    private fun isDark() = COUITheme.colorScheme.isDark
}
