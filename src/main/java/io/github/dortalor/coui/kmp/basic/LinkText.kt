/*
 * Shows an annotated string whose link annotations are restyled from a LinkTextColors set before
 * being passed to Text. When enabled, links without their own styles get the shared normal and
 * pressed styles. When disabled, link ranges are recoloured with the disabled colour and their
 * link annotations are left out. appendLink is the builder helper that adds clickable links to
 * such a string.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withLink
import io.github.dortalor.coui.kmp.theme.COUITheme

@Composable
fun LinkText(
    text: AnnotatedString,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    color: Color = Color.Unspecified,
    linkColors: LinkTextColors = LinkTextDefaults.linkTextColors(),
    style: TextStyle = COUITheme.textStyles.bodyXL,
    textAlign: TextAlign? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE
) {
    val linkStyles = LinkTextDefaults.linkStyles(linkColors)
    // The rewrite runs again only when the text, the built link styles, the disabled colour or the
    // enabled flag changes.
    val annotatedText = remember(text, linkStyles, linkColors.disabledColor, enabled) {
        if (enabled) {
            text.withDefaultLinkStyles(linkStyles)
        } else {
            text.withDisabledLinks(SpanStyle(color = linkColors.disabledColor))
        }
    }

    Text(
        text = annotatedText,
        modifier = modifier,
        color = color,
        style = style,
        textAlign = textAlign,
        overflow = overflow,
        maxLines = maxLines
    )
}

/**
 * The tag defaults to the visible text, so two links with the same text share a tag unless one is
 * passed in.
 */
fun AnnotatedString.Builder.appendLink(
    text: String,
    onClick: () -> Unit,
    tag: String = text
) {
    // The listener ignores the annotation it receives and just calls onClick.
    withLink(
        LinkAnnotation.Clickable(
            tag = tag,
            linkInteractionListener = { onClick() }
        )
    ) {
        append(text)
    }
}

/**
 * Only Url and Clickable annotations whose styles are null get linkStyles, so caller-set styles
 * win; every other range is returned unchanged.
 */
private fun AnnotatedString.withDefaultLinkStyles(
    linkStyles: TextLinkStyles
): AnnotatedString = mapAnnotations { range ->
    when (val item = range.item) {
        is LinkAnnotation.Url -> {
            // The rebuilt range keeps the original start, end and tag, so only the styling
            // changes.
            if (item.styles == null) AnnotatedString.Range(item.copy(styles = linkStyles), range.start, range.end, range.tag) else range
        }
        is LinkAnnotation.Clickable -> {
            if (item.styles == null) AnnotatedString.Range(item.copy(styles = linkStyles), range.start, range.end, range.tag) else range
        }
        else -> range
    }
}

private fun AnnotatedString.withDisabledLinks(
    disabledStyle: SpanStyle
): AnnotatedString {
    val linkRanges = getLinkAnnotations(
        start = 0,
        end = length
    )
    // With no links the receiver is returned as is, keeping all of its annotations.
    if (linkRanges.isEmpty()) return this

    // One disabled-colour span per link is placed after the existing spans, covering exactly that
    // link's range.
    val spanStyles = spanStyles + linkRanges.map { range ->
        AnnotatedString.Range(
            item = disabledStyle,
            start = range.start,
            end = range.end
        )
    }
    // This constructor takes only text, span styles and paragraph styles, so link annotations are
    // not carried over and disabled links cannot be clicked.
    return AnnotatedString(
        text = text,
        spanStyles = spanStyles,
        paragraphStyles = paragraphStyles
    )
}
