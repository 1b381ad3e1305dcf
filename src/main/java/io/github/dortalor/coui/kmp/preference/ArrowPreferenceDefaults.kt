/*
 * Builds end action colors from the theme's tertiary and quaternary label colors.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import io.github.dortalor.coui.kmp.theme.COUITheme

object ArrowPreferenceDefaults {
    @Composable
    fun endActionColors(): EndActionColors {
        val endActionDot = COUITheme.colorScheme.labelTertiary
        val endActionNew = COUITheme.colorScheme.labelQuaternary
        // Tertiary becomes the normal color and quaternary the disabled one. The object is rebuilt
        // only when either theme color changes.
        return remember(endActionDot, endActionNew) {
            EndActionColors(
                color = endActionDot,
                disabledColor = endActionNew,
            )
        }
    }
}
