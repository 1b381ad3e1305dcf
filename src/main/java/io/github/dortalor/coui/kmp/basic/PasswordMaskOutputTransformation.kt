/*
 * Shows every character of the field as a bullet of equal length while leaving the buffer's text
 * unchanged.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.text.input.OutputTransformation
import androidx.compose.foundation.text.input.TextFieldBuffer

private object PasswordMaskOutputTransformation : OutputTransformation {
    override fun TextFieldBuffer.transformOutput() {
        replace(0, length, "•".repeat(length))
    }
}
