/*
 * Renders a full-page statement screen with a centered title, a scrollable body of annotated text,
 * a primary button and an optional secondary action. FullPageStatement reads the window size from
 * LocalWindowInfo and uses it to choose between a side-by-side button row for small landscape
 * windows and a stacked column otherwise, and to switch to tighter margins when the window is
 * short. The title and the body each sit in a height-capped box that scrolls only when its content
 * overflows. Each box passes its ScrollState to verticalFadingEdges, so a fade appears on
 * whichever edge still hides content. StatementButton wraps Button with a two-line ellipsized
 * label and is used by both layouts.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.min

import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * A null secondaryButtonText hides the secondary action entirely, while a null
 * onSecondaryButtonClick still shows it but makes clicks do nothing. A null primaryButtonWidth
 * means the width is derived from the available width in the stacked layout; the row layout
 * ignores it. The body's scrollState is hoisted so callers can observe or drive it, but the title
 * always scrolls with an internal state.
 */
@Composable
fun FullPageStatement(
    title: String,
    content: AnnotatedString,
    primaryButtonText: String,
    onPrimaryButtonClick: () -> Unit,
    modifier: Modifier = Modifier,
    secondaryButtonText: String? = null,
    onSecondaryButtonClick: (() -> Unit)? = null,
    primaryButtonWidth: Dp? = null,
    statementMaxHeight: Dp = FullPageStatementDefaults.statementMaxHeight,
    colors: FullPageStatementColors = FullPageStatementDefaults.fullPageStatementColors(),
    primaryButtonColors: ButtonColors = ButtonDefaults.buttonColorsPrimary(),
    contentPadding: PaddingValues = FullPageStatementDefaults.contentPadding,
    scrollState: ScrollState = rememberScrollState()
) {
    // Both layout flags are recomputed from this size on every recomposition, so resizing or
    // rotating the window can switch layouts.
    val windowSize = LocalWindowInfo.current.containerDpSize
    // Small landscape window: buttons are laid out side by side in a row
    val isSmallLand = min(windowSize.width, windowSize.height) <
            FullPageStatementDefaults.smallLandSmallestWidth &&
            windowSize.width > windowSize.height
    // This flag is independent of isSmallLand and both can be true; in the row layout it only
    // changes the title margins.
    val isShortWindow =
        windowSize.height < FullPageStatementDefaults.shortWindowHeight

    // Kept separate from scrollState so the title scrolls independently of the body and is not
    // exposed to callers.
    val titleScrollState = rememberScrollState()

    Column(modifier = modifier) {
        // The fade modifier comes before verticalScroll, so the gradient is drawn over the fixed
        // viewport rather than moving with the scrolled text. Scrolling is enabled only when
        // maxValue is above zero, which happens once the title is taller than the height cap.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = if (isShortWindow) {
                        FullPageStatementDefaults.titleMarginShort
                    } else {
                        FullPageStatementDefaults.titleMarginTop
                    },
                    bottom = if (isShortWindow) {
                        FullPageStatementDefaults.titleMarginShort
                    } else {
                        FullPageStatementDefaults.titleMarginBottom
                    },
                )
                .padding(
                    horizontal =
                        FullPageStatementDefaults.titleMarginHorizontal
                )
                .heightIn(
                    max =
                        FullPageStatementDefaults
                            .titleMaxHeight(windowSize.height)
                )
                .verticalFadingEdges(
                    scrollState = titleScrollState,
                    fadeLength =
                        FullPageStatementDefaults.scrollFadeLength
                )
                .verticalScroll(
                    state = titleScrollState,
                    enabled = titleScrollState.maxValue > 0
                )
        ) {
            Text(
                text = title,
                modifier = Modifier.fillMaxWidth(),
                color = colors.titleColor,
                fontSize = COUITheme
                    .textStyles
                    .headlineXS
                    .fontSize,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
            )
        }

        // weight with fill = false lets the body take at most the height left after the title and
        // buttons, but shrink to its text when shorter. heightIn adds a second cap, and the
        // smaller of the two wins.
        Box(
            modifier = Modifier
                .weight(1f, fill = false)
                .fillMaxWidth()
                .heightIn(max = statementMaxHeight)
                .verticalFadingEdges(
                    scrollState = scrollState,
                    fadeLength =
                        FullPageStatementDefaults.scrollFadeLength
                )
                .verticalScroll(
                    state = scrollState,
                    enabled = scrollState.maxValue > 0
                )
        ) {
            // contentPadding sits inside the scrolling area, so the padding scrolls along with the
            // text.
            Text(
                text = content,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(contentPadding),
                color = colors.contentColor,
                style = COUITheme.textStyles.bodyS,
            )
        }

        if (isSmallLand) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = FullPageStatementDefaults
                            .landButtonMarginTop,
                        bottom = FullPageStatementDefaults
                            .landButtonMarginBottom,
                    )
                    .padding(
                        horizontal = FullPageStatementDefaults
                            .landButtonMarginHorizontal
                    ),
                horizontalArrangement = Arrangement.spacedBy(
                    FullPageStatementDefaults.landButtonSpacing
                ),
                verticalAlignment = Alignment.Top,
            ) {
                // The secondary button is placed first, so it sits at the start of the row. Both
                // buttons use weight(1f) and share the width left after spacing equally. Without a
                // secondary button, the primary button fills the whole row.
                if (secondaryButtonText != null) {
                    StatementButton(
                        text = secondaryButtonText,
                        onClick = {
                            onSecondaryButtonClick?.invoke()
                        },
                        colors = ButtonDefaults.buttonColors(),
                        modifier = Modifier
                            .weight(1f)
                            .height(
                                FullPageStatementDefaults
                                    .landButtonHeight
                            )
                    )
                }

                StatementButton(
                    text = primaryButtonText,
                    onClick = onPrimaryButtonClick,
                    colors = primaryButtonColors,
                    modifier = Modifier
                        .weight(1f)
                        .height(
                            FullPageStatementDefaults
                                .landButtonHeight
                        )
                )
            }
        } else {
            // BoxWithConstraints exposes maxWidth, which the default primary button width is
            // computed from.
            BoxWithConstraints(
                modifier = Modifier.fillMaxWidth()
            ) {
                // An explicit primaryButtonWidth always wins; otherwise the width comes from the
                // constraint width of this box.
                val finalPrimaryButtonWidth =
                    primaryButtonWidth ?: FullPageStatementDefaults
                        .primaryButtonWidth(maxWidth)

                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Short windows swap both vertical margins for their short variants to save
                    // height.
                    StatementButton(
                        text = primaryButtonText,
                        onClick = onPrimaryButtonClick,
                        colors = primaryButtonColors,
                        modifier = Modifier
                            .padding(
                                top = if (isShortWindow) {
                                    FullPageStatementDefaults
                                        .primaryButtonMarginTopShort
                                } else {
                                    FullPageStatementDefaults
                                        .primaryButtonMarginTop
                                },
                                bottom = if (isShortWindow) {
                                    FullPageStatementDefaults
                                        .primaryButtonMarginBottomShort
                                } else {
                                    FullPageStatementDefaults
                                        .primaryButtonMarginBottom
                                },
                            )
                            .width(finalPrimaryButtonWidth)
                    )

                    // In the stacked layout the secondary action is a clickable text rather than a
                    // button.
                    if (secondaryButtonText != null) {
                        // indication = null suppresses any press feedback, and Role.Button still
                        // lets accessibility services announce the text as a button.
                        val interactionSource =
                            remember { MutableInteractionSource() }
                        Text(
                            text = secondaryButtonText,
                            modifier = Modifier
                                .padding(
                                    bottom =
                                        FullPageStatementDefaults
                                            .secondaryButtonMarginBottom
                                )
                                .clickable(
                                    interactionSource =
                                        interactionSource,
                                    indication = null,
                                    role = Role.Button,
                                    onClick = {
                                        onSecondaryButtonClick?.invoke()
                                    },
                                ),
                            color = colors.secondaryButtonColor,
                            fontSize = COUITheme
                                .textStyles
                                .headlineXS
                                .fontSize,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun StatementButton(
    text: String,
    onClick: () -> Unit,
    colors: ButtonColors,
    modifier: Modifier = Modifier
) {
    // A label longer than two lines is cut off with an ellipsis rather than making the button
    // taller.
    Button(
        onClick = onClick,
        modifier = modifier,
        colors = colors
    ) {
        Text(
            text = text,
            style = COUITheme.textStyles.buttonL,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}

/**
 * Fades the top and bottom edges of the content this modifier decorates, based on how far
 * scrollState can still scroll in each direction. It must be applied outside verticalScroll so
 * that size is the viewport height and the fades stay fixed to the visible edges.
 */
fun Modifier.verticalFadingEdges(
    scrollState: ScrollState,
    fadeLength: Dp
): Modifier {
    return this
        .graphicsLayer {
            // Offscreen compositing makes the DstIn rectangles below mask only this layer's own
            // pixels; without it, they would also erase whatever is drawn behind the component.
            compositingStrategy =
                CompositingStrategy.Offscreen
        }
        .drawWithContent {
            // Content has to be drawn first, because DstIn keeps the existing destination pixels
            // scaled by the source alpha.
            drawContent()

            // Capping the fade at half the height keeps the top and bottom fades from overlapping;
            // for example, a 30px-high viewport limits each fade to 15px.
            val fadeLengthPx = fadeLength
                .toPx()
                .coerceAtMost(size.height / 2f)

            // No fade is drawn when the content fits, or when the fade length is zero or negative.
            if (fadeLengthPx <= 0f || scrollState.maxValue <= 0) {
                return@drawWithContent
            }

            // The top fade grows with the scroll offset until it reaches full length. With
            // fadeLengthPx 48 and value 12, the ratio is 0.25, giving 12px; at value 100 the ratio
            // clamps to 1, giving 48px. At value 0 the size is 0 and no top fade is drawn.
            val topFadeSize = fadeLengthPx * (
                    scrollState.value /
                            fadeLengthPx
                    ).coerceIn(0f, 1f)

            if (topFadeSize > 0f) {
                // The gradient runs from transparent to black, so DstIn makes the very top fully
                // transparent and returns to full opacity at topFadeSize.
                drawRect(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Color.Transparent,
                            Color.Black
                        ),
                        startY = 0f,
                        endY = topFadeSize,
                    ),
                    size = Size(
                        width = size.width,
                        height = topFadeSize,
                    ),
                    blendMode = BlendMode.DstIn,
                )
            }

            // This is how many pixels of content are still hidden below the viewport.
            val distanceFromBottom =
                scrollState.maxValue -
                        scrollState.value

            // Mirrors the top fade. With maxValue 200, value 190 and fadeLengthPx 48, the distance
            // is 10, so the bottom fade is 10px and disappears at the end of the content.
            val bottomFadeSize = fadeLengthPx * (
                    distanceFromBottom /
                            fadeLengthPx
                    ).coerceIn(0f, 1f)

            if (bottomFadeSize > 0f) {
                // The bottom fade rectangle is anchored so it ends exactly at the bottom of the
                // viewport.
                val bottomFadeTop =
                    size.height - bottomFadeSize

                drawRect(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Color.Black,
                            Color.Transparent
                        ),
                        startY = bottomFadeTop,
                        endY = size.height,
                    ),
                    topLeft = Offset(
                        x = 0f,
                        y = bottomFadeTop,
                    ),
                    size = Size(
                        width = size.width,
                        height = bottomFadeSize,
                    ),
                    blendMode = BlendMode.DstIn,
                )
            }
        }
}
