/*
 * Fixed dp values for the margins and minimum height of an edit text preference's input field.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.ui.unit.dp

object EditTextPreferenceDefaults {
    /** 输入框水平外边距。 */
    val FieldHorizontalMargin = 24.dp

    /** 输入框底部外边距。 */
    val FieldBottomMargin = 14.dp

    /** 输入框最小高度。 */
    val FieldMinHeight = 34.dp
}
