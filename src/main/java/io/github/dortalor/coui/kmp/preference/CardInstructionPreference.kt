/*
 * Draws a rounded card holding a horizontally swipeable set of instruction pages, with page dots
 * below when there is more than one page. CardInstructionPreference builds the container and the
 * pager, and hands each page to CardInstructionPageContent. The same pagerState drives both the
 * pager and the PageIndicator, so the dots follow swipes. Each page shows an optional row of
 * illustrations above a scrolling text column whose height is capped. verticalFadingEdge masks
 * that column's top and bottom edges according to its ScrollState.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import io.github.dortalor.coui.kmp.basic.PageIndicator
import io.github.dortalor.coui.kmp.basic.PageIndicatorDefaults
import io.github.dortalor.coui.kmp.basic.Text
import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * The pager reads pages[page], so a caller-supplied pagerState whose page count is larger than
 * pages.size would index past the list; the default state takes its count from pages.size.
 */
@Composable
fun CardInstructionPreference(
    pages: List<CardInstructionPage>,
    modifier: Modifier = Modifier,
    pagerState: PagerState = rememberPagerState(pageCount = { pages.size }),
    cornerRadius: Dp = CardInstructionPreferenceDefaults.CornerRadius,
    colors: CardInstructionPreferenceColors = CardInstructionPreferenceDefaults.cardInstructionPreferenceColors(),
    insideMargin: PaddingValues = CardInstructionPreferenceDefaults.InsideMargin,
) {
    // An empty list renders nothing at all, not even the card background.
    if (pages.isEmpty()) return
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(colors.containerColor, RoundedCornerShape(cornerRadius))
            .padding(insideMargin),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // With three pages, beyondViewportPageCount is 2, so all three pages stay composed. With
        // one page it is 0.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxWidth(),
            // Keep every page composed so the pager height stays stable while swiping
            beyondViewportPageCount = (pages.size - 1).coerceAtLeast(0),
            verticalAlignment = Alignment.Top
        ) { page ->
            CardInstructionPageContent(
                page = pages[page],
                colors = colors
            )
        }

        // A single page gets no dots. PageIndicator receives the same pagerState and pages.size as
        // the pager so it stays in step with it.
        if (pages.size > 1) {
            PageIndicator(
                pagerState = pagerState,
                modifier = Modifier.padding(top = CardInstructionPreferenceDefaults.IndicatorTopMargin),
                pageCount = pages.size,
                colors = PageIndicatorDefaults.colors(
                    colors.dotColor,
                    colors.selectedDotColor
                )
            )
        }
    }
}

/**
 * Lays out one page: an illustration row if the page has illustrations, then a title and summary
 * column that scrolls inside a capped height.
 */
@Composable
private fun CardInstructionPageContent(
    page: CardInstructionPage,
    colors: CardInstructionPreferenceColors
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (page.illustrations.isNotEmpty()) {
            // Every illustration column takes weight 1f, so the width is shared equally. For
            // example, two illustrations each get half of the width left after one
            // IllustrationSpacing gap.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(
                    space = CardInstructionPreferenceDefaults.IllustrationSpacing,
                    alignment = Alignment.CenterHorizontally
                ),
                verticalAlignment = Alignment.Top
            ) {
                page.illustrations.forEach { illustration ->
                    Column(
                        modifier = Modifier.weight(1f),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The illustration's own composable comes first, and its optional title is
                        // centred beneath it in the summary color.
                        illustration.content()
                        illustration.title?.let {
                            Text(
                                text = it,
                                modifier = Modifier.padding(
                                    top = CardInstructionPreferenceDefaults.IllustrationTitleTopMargin
                                ),
                                color = colors.summaryColor,
                                textAlign = TextAlign.Center,
                                style = COUITheme.textStyles.bodyM
                            )
                        }
                    }
                }
            }
        }

        // hasTitle selects both the column's max height and the summary's top margin, so the two
        // always change together.
        val hasTitle = page.title != null
        val contentScrollState = rememberScrollState()

        // heightIn comes before verticalScroll, so the cap limits the visible viewport rather than
        // the content. The fading edge sits outside the scroll as well, so it masks the viewport's
        // edges and not the scrolled content.
        Column(
            modifier = Modifier
                .padding(top = CardInstructionPreferenceDefaults.ContentTopMargin)
                .fillMaxWidth()
                .heightIn(
                    max = if (hasTitle) {
                        CardInstructionPreferenceDefaults.ContentMaxHeightWithTitle
                    } else {
                        CardInstructionPreferenceDefaults.ContentMaxHeightWithoutTitle
                    }
                )
                .verticalFadingEdge(
                    scrollState = contentScrollState,
                    length = CardInstructionPreferenceDefaults.ContentFadingEdgeLength
                )
                .verticalScroll(
                    state = contentScrollState
                ),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The title is limited to two lines with an ellipsis. Longer text is cut off rather
            // than scrolled.
            page.title?.let {
                Text(
                    text = it,
                    modifier = Modifier.fillMaxWidth(),
                    color = colors.titleColor,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = COUITheme.textStyles.headlineXS
                )
            }

            // The summary wraps its own width and is start-aligned inside it. The parent column's
            // CenterHorizontally then centres that block.
            page.summary?.let {
                Text(
                    text = it,
                    modifier = Modifier
                        .padding(
                            top = if (hasTitle) {
                                CardInstructionPreferenceDefaults.SummaryTopMarginWithTitle
                            } else {
                                CardInstructionPreferenceDefaults.SummaryTopMarginWithoutTitle
                            }
                        )
                        .wrapContentWidth(),
                    color = colors.summaryColor,
                    textAlign = TextAlign.Start,
                    style = COUITheme.textStyles.bodyXS
                )
            }
        }
    }
}

// Fades the top/bottom edges out while more content can be scrolled in that direction.
// Offscreen compositing makes the DstIn blend mask only this layer's content.
private fun Modifier.verticalFadingEdge(
    scrollState: ScrollState,
    length: Dp
): Modifier = this
    .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
    .drawWithCache {
        // The fade is capped at half the height so the two fades never overlap. For example, a
        // 24px length on a 30px-tall column gives 15px at each edge.
        val topFadeLength = minOf(length.toPx(), size.height / 2f)
        // Both fades have the same height, so the bottom rectangle reuses topFadeSize and only
        // needs its own offset.
        val bottomFadeLength = topFadeLength
        val topFadeSize = Size(size.width, topFadeLength)
        val bottomFadeTopLeft = Offset(0f, size.height - bottomFadeLength)
        // The top gradient runs from transparent at the edge to opaque inside. Under DstIn the
        // content keeps its alpha times the brush alpha, so it fades out toward the top edge.
        val topFadeBrush = Brush.verticalGradient(
            0f to Color.Transparent,
            1f to Color.Black,
            startY = 0f,
            endY = topFadeLength
        )
        // This mirrors the top brush: it is opaque inside and transparent at the bottom edge.
        val bottomFadeBrush = Brush.verticalGradient(
            0f to Color.Black,
            1f to Color.Transparent,
            startY = size.height - bottomFadeLength,
            endY = size.height
        )

        // drawContent must run first so the DstIn rectangles have the content underneath them to
        // mask.
        onDrawWithContent {
            drawContent()
            // A zero-height layout leaves zero-length fades, so no masking is drawn.
            if (bottomFadeLength <= 0f) return@onDrawWithContent
            // The top fade appears only after scrolling down, when content is hidden above.
            if (scrollState.canScrollBackward) {
                drawRect(
                    brush = topFadeBrush,
                    size = topFadeSize,
                    blendMode = BlendMode.DstIn
                )
            }
            // The bottom fade appears only while more content is hidden below.
            if (scrollState.canScrollForward) {
                drawRect(
                    brush = bottomFadeBrush,
                    topLeft = bottomFadeTopLeft,
                    size = topFadeSize,
                    blendMode = BlendMode.DstIn
                )
            }
        }
    }
