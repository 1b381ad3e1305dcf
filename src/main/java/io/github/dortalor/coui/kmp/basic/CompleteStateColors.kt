package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Color

/** Colors of [CompleteState]: the mark of each result and the texts; see [CompleteStateDefaults.completeStateColors]. */
data class CompleteStateColors internal constructor(
    val successColor: Color,
    val failedColor: Color,
    val waitingColor: Color,
    val titleColor: Color,
    val subtitleColor: Color,
)
