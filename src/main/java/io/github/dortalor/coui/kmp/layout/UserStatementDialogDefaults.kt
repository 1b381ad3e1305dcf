/*
 * Gives fixed English default texts for the confirm and exit choices, through getters.
 */
package io.github.dortalor.coui.kmp.layout

object UserStatementDialogDefaults {
    val confirmText: String
        get() = "Agree"

    val exitText: String
        get() = "Exit"
}
