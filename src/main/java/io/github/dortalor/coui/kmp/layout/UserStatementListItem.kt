package io.github.dortalor.coui.kmp.layout

import androidx.compose.ui.graphics.painter.Painter

/**
 * A single line item in a statement list.
 *
 * @property title The main label.
 * @property summary An optional secondary line beneath [title].
 * @property icon An optional leading [Painter].
 */
public data class UserStatementListItem(
    val title: String,
    val summary: String? = null,
    val icon: Painter? = null,
)
