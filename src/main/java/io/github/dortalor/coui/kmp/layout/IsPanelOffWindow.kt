/*
 * Tells whether the panel's vertical offset has reached the off-window offset, counting equality
 * as off window.
 */
package io.github.dortalor.coui.kmp.layout

internal fun isPanelOffWindow(
    currentOffsetY: Float,
    offWindowOffsetY: Float,
): Boolean = currentOffsetY >= offWindowOffsetY
