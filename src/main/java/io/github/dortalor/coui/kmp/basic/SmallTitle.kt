/*
 * Draws a short caption in medium-weight extra-small body text, in the secondary label color by
 * default, padded and held to a minimum height.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import io.github.dortalor.coui.kmp.theme.COUITheme

@Composable
fun SmallTitle(
    text: String,
    modifier: Modifier = Modifier,
    textColor: Color = COUITheme.colorScheme.labelSecondary,
    insideMargin: PaddingValues = SmallTitleDefaults.InsideMargin
) {
    // Padding comes before heightIn, so the 16 dp minimum applies inside the margin: with the
    // default 8 dp top and bottom the title is at least 32 dp tall, and wrapContentHeight centers
    // a shorter line vertically in that space.
    Text(
        text = text,
        modifier = modifier
            .padding(insideMargin)
            .heightIn(min = SmallTitleDefaults.MinHeight)
            .wrapContentHeight(),
        color = textColor,
        style = COUITheme.textStyles.bodyXS.copy(fontWeight = FontWeight.Medium),
    )
}
