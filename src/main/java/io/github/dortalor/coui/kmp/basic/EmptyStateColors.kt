package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Color

/** Text colors of [EmptyState]; see [EmptyStateDefaults.emptyStateColors]. */
data class EmptyStateColors internal constructor(
    val titleColor: Color,
    val subtitleColor: Color,
    val actionColor: Color,
)
