/*
 * Draws text with the theme's body style by default. The String overload wraps its text in an
 * AnnotatedString and hands every argument on to the AnnotatedString overload. That overload picks
 * the color, folds the size, weight, alignment and line height into the style, and passes the
 * result to BasicText.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.theme.LocalContentColor

/**
 * Text in the theme's body style. The color comes from [color], else from [style], else from
 * [LocalContentColor]; the other arguments, when given, override [style].
 */
@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    onTextLayout: ((TextLayoutResult) -> Unit)? = null,
    style: TextStyle = COUITheme.textStyles.bodyL,
) {
    // Arguments are passed by position, so they must keep the parameter order of the overload
    // below; fontSize and lineHeight are both TextUnit, so swapping them would still compile.
    Text(AnnotatedString(text), modifier, color, fontSize, fontWeight, textAlign, lineHeight, overflow, softWrap, maxLines, minLines, onTextLayout, style)
}

/** [Text] for styled text, for example with link annotations. */
@Composable
fun Text(
    text: AnnotatedString,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    onTextLayout: ((TextLayoutResult) -> Unit)? = null,
    style: TextStyle = COUITheme.textStyles.bodyL,
) {
    // The first specified color wins: with color Unspecified and style.color red, the text is red;
    // LocalContentColor is read only when both are unspecified.
    val textColor = color.takeOrElse { style.color.takeOrElse { LocalContentColor.current } }
    // merge keeps the style's own values wherever an argument is Unspecified, so a null textAlign
    // is mapped to Unspecified to leave the style's alignment in place.
    BasicText(
        text = text,
        modifier = modifier,
        style = style.merge(
            color = textColor,
            fontSize = fontSize,
            fontWeight = fontWeight,
            textAlign = textAlign ?: TextAlign.Unspecified,
            lineHeight = lineHeight,
        ),
        onTextLayout = onTextLayout,
        overflow = overflow,
        softWrap = softWrap,
        maxLines = maxLines,
        minLines = minLines,
    )
}
