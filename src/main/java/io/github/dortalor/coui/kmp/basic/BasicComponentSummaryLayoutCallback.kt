/*
 * Forwards each summary text layout result to the BasicComponentTextLines receiver, as a reusable
 * function object.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.text.TextLayoutResult

internal class BasicComponentSummaryLayoutCallback(
    private val receiver: BasicComponentTextLines,
) : (TextLayoutResult) -> Unit {
    override fun invoke(textLayoutResult: TextLayoutResult) {
        receiver.onSummaryLayout(textLayoutResult)
    }
}
