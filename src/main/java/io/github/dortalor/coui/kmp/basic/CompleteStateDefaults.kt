/*
 * Holds size, spacing and colour defaults for a complete-state view and builds its colour set.
 * completeStateColors remembers one CompleteStateColors per combination of its five inputs, so a
 * recomposition with unchanged colours gets the same instance back.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme

object CompleteStateDefaults {
    val animationSize = 100.dp
    val textPaddingHorizontal = 8.dp
    val titleMarginTop = 8.dp
    val subtitleMarginTop = 8.dp
    val SuccessColor = Color(0xFF33B054)
    val FailedColor = Color(0xFFED4040)

    @Composable
    fun completeStateColors(
        successColor: Color = CompleteStateDefaults.SuccessColor,
        failedColor: Color = CompleteStateDefaults.FailedColor,
        waitingColor: Color = CompleteStateDefaults.SuccessColor,
        titleColor: Color = COUITheme.colorScheme.labelPrimary,
        subtitleColor: Color = COUITheme.colorScheme.labelSecondary,
    ): CompleteStateColors = remember(successColor, failedColor, waitingColor, titleColor, subtitleColor) {
        CompleteStateColors(
            successColor = successColor,
            failedColor = failedColor,
            waitingColor = waitingColor,
            titleColor = titleColor,
            subtitleColor = subtitleColor,
        )
    }
}
