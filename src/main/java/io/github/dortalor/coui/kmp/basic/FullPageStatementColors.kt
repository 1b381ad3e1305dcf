package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/** Colors of a [FullPageStatement]: the title, the statement text and the secondary button. */
@Immutable
data class FullPageStatementColors(
    val titleColor: Color,
    val contentColor: Color,
    val secondaryButtonColor: Color,
)
