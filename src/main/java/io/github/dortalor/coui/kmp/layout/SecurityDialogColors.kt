package io.github.dortalor.coui.kmp.layout

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/** Colors of the security dialog; see [SecurityDialogDefaults.securityDialogColors]. */
@Immutable
data class SecurityDialogColors(
    val statementColor: Color,
    val linkColor: Color,
    val checkboxTextColor: Color,
)
