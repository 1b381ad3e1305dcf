package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Color

/** Text colors of a picker wheel: the row in the selection band and the rows around it. */
data class NumberPickerColors internal constructor(
    val selectedTextColor: Color,
    val unselectedTextColor: Color,
)
