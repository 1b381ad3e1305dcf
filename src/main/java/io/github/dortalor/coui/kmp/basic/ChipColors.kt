package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Color

/** Colors of [Chip] in its selected, unselected and disabled states; see [ChipDefaults.chipColors]. */
data class ChipColors internal constructor(
    val containerColor: Color,
    val selectedContainerColor: Color,
    val disabledContainerColor: Color,
    val selectedDisabledContainerColor: Color,
    val contentColor: Color,
    val selectedContentColor: Color,
    val disabledContentColor: Color,
    val selectedDisabledContentColor: Color,
    val countColor: Color,
    val closeIconColor: Color,
)
