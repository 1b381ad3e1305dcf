package io.github.dortalor.coui.kmp.layout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import io.github.dortalor.coui.kmp.basic.ButtonDefaults
import io.github.dortalor.coui.kmp.basic.TextButton

/** One button of a [DialogButtonBar]: its [text], whether it is [enabled], and its click. */
data class DialogButtonBarAction(
    val text: String,
    val enabled: Boolean = true,
    val onClick: () -> Unit,
)

/**
 * The row of dialog buttons, from start to end. A null action leaves its slot out, so the
 * remaining buttons share the row equally.
 */
@Composable
fun DialogButtonBar(
    startAction: DialogButtonBarAction?,
    middleAction: DialogButtonBarAction? = null,
    endAction: DialogButtonBarAction? = null,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = DialogDefaults.ButtonBarMinHeight)
            .padding(DialogDefaults.buttonBarInsideMargin),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        listOfNotNull(startAction, middleAction, endAction).forEach { action ->
            TextButton(
                text = action.text,
                onClick = action.onClick,
                modifier = Modifier.weight(1f),
                enabled = action.enabled,
                colors = ButtonDefaults.textButtonColorsBorderless(),
            )
        }
    }
}
