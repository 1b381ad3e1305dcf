/*
 * Holds stepper button and content colors, picking content color by enabled state.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Color

data class StepperColors internal constructor(
    val buttonColor: Color,
    val contentColor: Color,
    val disabledContentColor: Color,
) {
    /**
     * Disabled steppers draw content in disabledContentColor instead.
     */
    internal fun contentColor(enabled: Boolean) = if (enabled) contentColor else disabledContentColor
}
