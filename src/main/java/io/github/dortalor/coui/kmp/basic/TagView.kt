/*
 * Draws a one-line text tag inside a row that is clipped, filled and optionally bordered, with
 * optional leading and trailing icon slots. The same shape is used for clipping, background and
 * border, and insideMargin is applied inside all three. colors.contentColor is given to the icons
 * through LocalContentColor and passed directly to the text.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import io.github.dortalor.coui.kmp.theme.LocalContentColor

private const val TAG_FONT_METRICS_HEIGHT = 1.1719f
private const val TAG_LINE_SPACING_MULTIPLIER = 1.2f

@Composable
fun TagView(
    text: String,
    modifier: Modifier = Modifier,
    shape: Shape = TagViewDefaults.shape,
    colors: TagViewColors = TagViewDefaults.tagViewColors(),
    strokeWidth: Dp = TagViewDefaults.strokeWidth,
    textSize: Dp = TagViewDefaults.textSize,
    insideMargin: PaddingValues = TagViewDefaults.insideMargin,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null
) {
    val density = LocalDensity.current

    // The style is rebuilt only when textSize or density changes. textSize is a Dp converted to sp
    // with the current density, which divides out the font scale, so the rendered text size
    // follows textSize in dp rather than the user's font-scale setting.
    val textStyle = remember(textSize, density) {
        TextStyle(
            fontSize = with(density) { textSize.toSp() },
            fontWeight = FontWeight.Medium,
            lineHeight = 1.40628f.em
        )
    }

    Row(
        modifier =
            modifier
                .clip(shape)
                .background(colors.containerColor, shape)
                .then(
                    if (strokeWidth > 0.dp) {
                        Modifier.border(strokeWidth, colors.strokeColor, shape)
                    } else {
                        Modifier
                    }
                )
                .padding(insideMargin),
        verticalAlignment = Alignment.CenterVertically
    ) {
        CompositionLocalProvider(LocalContentColor provides colors.contentColor) {
            if (leadingIcon != null) {
                // The leading icon gets a fixed box from the defaults, with 3 dp above and below
                // and 2 dp before the text.
                Box(
                    modifier = Modifier
                        .padding(top = 3.dp, bottom = 3.dp, end = 2.dp)
                        .size(TagViewDefaults.leadingIconWidth, TagViewDefaults.leadingIconHeight),
                    contentAlignment = Alignment.Center
                ) {
                    leadingIcon()
                }
            }

            // With one line and Ellipsis overflow, long text is cut off at the end instead of
            // wrapping.
            Text(
                text = text,
                color = colors.contentColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = textStyle
            )

            if (trailingIcon != null) {
                // The trailing icon gets no fixed size or spacing, so its own content sets both.
                Box(contentAlignment = Alignment.Center) {
                    trailingIcon()
                }
            }
        }
    }
}
