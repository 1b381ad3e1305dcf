/*
 * Runs the given reset action and suspends until it returns.
 */
package io.github.dortalor.coui.kmp.layout

private suspend fun runResetGesture(resetGesture: suspend () -> Unit) {
    resetGesture()
}
