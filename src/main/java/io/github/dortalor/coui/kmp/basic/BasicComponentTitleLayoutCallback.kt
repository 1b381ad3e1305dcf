/*
 * Forwards each title text layout result to the BasicComponentTextLines receiver, as a reusable
 * function object.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.text.TextLayoutResult

internal class BasicComponentTitleLayoutCallback(
    private val receiver: BasicComponentTextLines,
) : (TextLayoutResult) -> Unit {
    override fun invoke(textLayoutResult: TextLayoutResult) {
        receiver.onTitleLayout(textLayoutResult)
    }
}
