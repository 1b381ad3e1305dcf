/*
 * Supplies default colors and fixed English strings for the checkbox and the confirm and cancel
 * buttons of a security dialog. Default colors are read from the COUITheme color scheme.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import io.github.dortalor.coui.kmp.theme.COUITheme

object SecurityDialogDefaults {

    /**
     * remember is keyed on all three colors, so one SecurityDialogColors instance is reused across
     * recompositions until any of them changes.
     */
    @Composable
    fun securityDialogColors(
        statementColor: Color = COUITheme.colorScheme.labelSecondary,
        linkColor: Color = COUITheme.colorScheme.primary,
        checkboxTextColor: Color = COUITheme.colorScheme.labelSecondary,
    ) = remember(statementColor, linkColor, checkboxTextColor) {
        SecurityDialogColors(
            statementColor = statementColor,
            linkColor = linkColor,
            checkboxTextColor = checkboxTextColor,
        )
    }

    val checkboxText: String
        get() = "Don't ask me again"

    val confirmText: String
        get() = "OK"

    val cancelText: String
        get() = "Cancel"
}
