/*
 * Holds the colors a progress indicator draws with. The foreground and track colors are picked by
 * enabled state, while the error, pause-icon and shadow colors are read directly.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
data class ProgressIndicatorColors(
    private val foregroundColor: Color,
    private val disabledForegroundColor: Color,
    private val backgroundColor: Color,
    private val disabledBackgroundColor: Color = backgroundColor,
    internal val errorColor: Color = foregroundColor,
    internal val pauseIconColor: Color = foregroundColor,
    internal val shadowColor: Color = Color.Transparent,
) {
    internal fun foregroundColor(enabled: Boolean): Color = if (enabled) {
        foregroundColor
    } else {
        disabledForegroundColor
    }

    /**
     * With no argument this returns the enabled track color. The disabled track matches the
     * enabled one unless the constructor was given a separate disabledBackgroundColor.
     */
    internal fun backgroundColor(enabled: Boolean = true): Color = if (enabled) {
        backgroundColor
    } else {
        disabledBackgroundColor
    }
}
