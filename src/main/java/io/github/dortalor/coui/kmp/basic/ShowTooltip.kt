/*
 * Shows the tooltip by calling state.show with its default arguments.
 */
package io.github.dortalor.coui.kmp.basic

/**
 * 显示 tooltip。
 */
private suspend fun showTooltip(state: TooltipState) {
    state.show()
}
