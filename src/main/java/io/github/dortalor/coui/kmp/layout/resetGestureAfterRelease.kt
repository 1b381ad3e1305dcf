/*
 * Calls the supplied resetGesture callback and does nothing else.
 */
package io.github.dortalor.coui.kmp.layout

private suspend fun resetGestureAfterRelease(resetGesture: suspend () -> Unit) {
    resetGesture()
}
