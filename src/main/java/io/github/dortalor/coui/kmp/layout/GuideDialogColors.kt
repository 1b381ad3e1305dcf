package io.github.dortalor.coui.kmp.layout

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/** Colors of the guide dialog; see [GuideDialogDefaults.guideDialogColors]. */
@Immutable
data class GuideDialogColors(
    val titleColor: Color,
    val descriptionColor: Color,
)
