/*
 * Shows the tooltip at MutatePriority.UserInput.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.MutatePriority

/**
 * 使用 [MutatePriority.UserInput] 显示 tooltip。
 */
internal suspend fun showFromUserInput(state: TooltipState) {
    state.show(MutatePriority.UserInput)
}
