/*
 * Shows a horizontal banner either as a pager with optional infinite looping, auto-advance, page
 * scaling and an indicator, or as a snapping row of equal-width items. In loop mode the pager
 * holds pageCount + 2 pages. The two end pages are copies, and bannerRealPage maps every pager
 * index back to a real page for content, callbacks and the indicator. Once scrolling stops on a
 * copy, one effect jumps to the matching real page without animation. The auto-advance coroutine
 * and the page-change callback are gated by two shared flags: touching, set by the pointer
 * handler, and autoScrolling, set around each animation.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.gestures.snapping.SnapPosition
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.squircle.squircleClip
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

private const val BANNER_OFFSCREEN_PAGE_LIMIT = 2
/**
 * Marks "no page to report" so the callback flow can drop values while an auto-scroll is running.
 */
private const val NO_PAGE = -1

internal val IndicatorDotColor = Color(0x4DFFFFFF)
internal val IndicatorTraceColor = Color(0xE6FFFFFF)
internal val BannerScrollEasing = CubicBezierEasing(0.2f, 0f, 0.1f, 1f)
/**
 * Banner that shows [pageCount] pages as a pager or, with [BannerType.List], as a row of items.
 *
 * [pageCount] must stay stable. With infinite loop the pager adds one extra page at
 * each end that shows the real page from the opposite end.
 *
 * @param listItemWidth Item width in list mode; [Dp.Unspecified] splits the available
 *   width between two items.
 * @param pageContent Page composables are shared by normal and sentinel slots.
 *   Make them stateless, or keep any per-page state hoisted outside this lambda.
 */
@Composable
@Suppress("NAME_SHADOWING", "KotlinConstantConditions")
fun Banner(
    pageCount: Int,
    modifier: Modifier = Modifier,
    type: BannerType = BannerDefaults.type(),
    initialPage: Int = 0,
    autoLoop: Boolean = true,
    infiniteLoop: Boolean = true,
    showIndicator: Boolean = true,
    loopDurationMillis: Long = BannerDefaults.loopDurationMillis,
    scrollDurationMillis: Int = BannerDefaults.scrollDurationMillis,
    cornerRadius: Dp = BannerDefaults.cornerRadius,
    pageMargin: Dp = BannerDefaults.pageMargin,
    startItemWidth: Dp = 0.dp,
    endItemWidth: Dp = 0.dp,
    listItemWidth: Dp = Dp.Unspecified,
    listItemSpacing: Dp = BannerDefaults.listItemSpacing,
    scalePages: Boolean = false,
    indicatorColors: PageIndicatorColors = BannerDefaults.indicatorColors(),
    onPageChange: ((Int) -> Unit)? = null,
    pageContent: @Composable (page: Int) -> Unit,
) {
    if (type == BannerType.List) {
        BannerList(
            pageCount = pageCount,
            initialPage = initialPage,
            cornerRadius = cornerRadius,
            sidePadding = pageMargin,
            itemWidth = listItemWidth,
            itemSpacing = listItemSpacing,
            modifier = modifier,
            pageContent = pageContent
        )
        return
    }

    // A single page never loops, so it gets no copy pages.
    val loop = infiniteLoop && pageCount > 1
    val pagerCount = if (loop) pageCount + 2 else pageCount
    // Loop mode adds 1 because pager page 0 is the copy: pageCount 3 and initialPage 5 give
    // coerceIn 2, then pager page 3. Looping needs pageCount > 1, so the range 0..pageCount-1 is
    // never empty there. Without looping, coerceAtLeast keeps the range valid when pageCount is 0.
    val safeInitialPage = if (loop) {
        initialPage.coerceIn(0, pageCount - 1) + 1
    } else {
        initialPage.coerceIn(0, (pageCount - 1).coerceAtLeast(0))
    }
    val pagerState = rememberPagerState(initialPage = safeInitialPage) { pagerCount }
    var touching by remember { mutableStateOf(false) }
    var autoScrolling by remember { mutableStateOf(false) }
    val currentOnPageChange by rememberUpdatedState(onPageChange)
    val scope = rememberCoroutineScope()

    LaunchedEffect(pagerState, loop, pageCount) {
        if (!loop) return@LaunchedEffect
        snapshotFlow { pagerState.isScrollInProgress to pagerState.settledPage }
            .collect { (scrolling, page) ->
                if (scrolling) return@collect
                // Jumps only when no scroll is in progress, so the wrap is never visible. Settling
                // on copy page 0 moves to pager page pageCount, the real last page, and copy
                // pageCount + 1 moves to pager page 1.
                if (page == 0) pagerState.scrollToPage(pageCount)
                if (page == pageCount + 1) pagerState.scrollToPage(1)
            }
    }

    LaunchedEffect(pagerState, loop, pageCount) {
        snapshotFlow {
            // While an auto-scroll animates, this yields NO_PAGE, so onPageChange fires once with
            // the settled page. It does not fire for each page crossed. distinctUntilChanged drops
            // the repeat when a wrap jump lands on the same real page, such as pager pages
            // pageCount + 1 and 1, which both map to 0.
            if (autoScrolling) NO_PAGE else bannerRealPage(
                page = pagerState.currentPage,
                loop = loop,
                pageCount = pageCount
            )
        }
            .filter { page -> page != NO_PAGE }
            .distinctUntilChanged()
            .collect { page ->
                currentOnPageChange?.invoke(page)
            }
    }

    // While a finger is down this effect leaves composition and its loop is cancelled. On release
    // it restarts with a full delay. The animation itself runs in the composable's own scope, so
    // it is not cancelled along with this effect.
    if (autoLoop && loop && !touching) {
        LaunchedEffect(pagerState, pageCount, loopDurationMillis, scrollDurationMillis) {
            // Each cycle waits for the display time plus the scroll time. For example, 3000 and
            // 500 start a new animation every 3500 ms.
            delay(loopDurationMillis + scrollDurationMillis)
            while (true) {
                // Skips a tick if the previous animation has not finished, so two animations never
                // overlap.
                if (!autoScrolling) {
                    scope.launch {
                        autoScrolling = true
                        try {
                            // Advancing into the copy page pageCount + 1 is fine, because the wrap
                            // effect then jumps to pager page 1.
                            pagerState.animateScrollToPage(
                                pagerState.currentPage + 1,
                                animationSpec = tween(
                                    durationMillis = scrollDurationMillis,
                                    easing = BannerScrollEasing
                                )
                            )
                        } finally {
                            // Cleared in finally so a cancelled or failed animation still
                            // re-enables callbacks and later ticks.
                            autoScrolling = false
                        }
                    }
                }
                delay(loopDurationMillis + scrollDurationMillis)
            }
        }
    }

    Box(
        modifier = modifier.pointerInput(Unit) {
            // Only watches the gesture to toggle touching and consumes nothing, so the pager still
            // handles the drag itself.
            awaitEachGesture {
                awaitFirstDown()
                touching = true
                waitForUpOrCancellation()
                touching = false
            }
        },
    ) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(
                start = startItemWidth + pageMargin,
                end = endItemWidth + pageMargin,
            ),
            beyondViewportPageCount = BANNER_OFFSCREEN_PAGE_LIMIT,
            pageSpacing = pageMargin,
        ) { page ->
            val pagerPageModifier = if (scalePages) {
                Modifier.graphicsLayer {
                    // The signed distance from the visible position: page 3 with currentPage 2 and
                    // fraction 0.25 gives 0.75.
                    val pageOffset = page - (pagerState.currentPage + pagerState.currentPageOffsetFraction)
                    val scale = bannerPageScale(pageOffset)
                    scaleX = scale
                    scaleY = scale
                    // The pivot sits on the side facing the current page, so a shrinking neighbour
                    // keeps that edge in place.
                    transformOrigin = TransformOrigin(bannerPagePivotX(pageOffset), 0.5f)
                }
            } else {
                Modifier
            }
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .then(pagerPageModifier)
                    .squircleClip(cornerRadius)
            ) {
                // Copy pages receive the same real index as their counterparts, so both slots call
                // the same content.
                pageContent(
                    bannerRealPage(page = page, loop = loop, pageCount = pageCount)
                )
            }
        }

        if (showIndicator && pageCount > 0) {
            PageIndicatorLayout(
                pageCount,
                {
                    // Floors the fractional position, maps it to a real page, then adds the
                    // fraction back. With pageCount 3, current copy page 0 and fraction 0.5, the
                    // result is real page 2 plus 0.5, which is 2.5.
                    val page = pagerState.currentPage + pagerState.currentPageOffsetFraction
                    val realPage = kotlin.math.floor(page).toInt()
                    bannerRealPage(page = realPage, loop = loop, pageCount = pageCount) +
                        (page - realPage)
                },
                null,
                indicatorColors,
                Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = BannerDefaults.indicatorBottomMargin)
            )
        }
    }
}

/**
 * List mode of [Banner]: a snapping row of fixed-width, clipped items.
 */
@Composable
@Suppress("NAME_SHADOWING")
private fun BannerList(
    pageCount: Int,
    initialPage: Int,
    cornerRadius: Dp,
    sidePadding: Dp,
    itemWidth: Dp,
    itemSpacing: Dp,
    modifier: Modifier = Modifier,
    pageContent: @Composable (page: Int) -> Unit,
) {
    // The same clamping as the non-loop pager, so an empty list still gets index 0.
    val listState = rememberLazyListState(initialPage.coerceIn(0, (pageCount - 1).coerceAtLeast(0)))
    androidx.compose.foundation.layout.BoxWithConstraints(modifier = modifier) {
        // Dp.Unspecified is NaN. In that case two items fill the width between the side paddings:
        // maxWidth 360, padding 16 and spacing 8 give (360 − 32 − 8) / 2 = 160 dp each.
        val itemWidth = if (itemWidth.value.isNaN()) {
            ((maxWidth - sidePadding * 2 - itemSpacing) / 2).coerceAtLeast(0.dp)
        } else {
            itemWidth
        }
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(horizontal = sidePadding),
            horizontalArrangement = Arrangement.spacedBy(itemSpacing),
            flingBehavior = rememberSnapFlingBehavior(listState, SnapPosition.Start),
        ) {
            items(count = pageCount) { page ->
                Box(
                    modifier = Modifier
                        .width(itemWidth)
                        .then(
                            if (constraints.hasBoundedHeight) Modifier.fillParentMaxHeight() else Modifier
                        )
                        .squircleClip(cornerRadius)
                ) {
                    pageContent(page)
                }
            }
        }
    }
}

/**
 * Scale of a page [position] pages away from the current one; shrinks linearly
 * to [BannerDefaults.minPageScale] at one page away.
 */
fun bannerPageScale(position: Float): Float {
    val minPageScale = BannerDefaults.minPageScale
    // Within [-1, 1] the scale is 1 at position 0 and falls linearly to minPageScale at ±1:
    // position 0.5 gives (1 − minPageScale) × 0.5 + minPageScale. Farther pages stay at
    // minPageScale.
    if (!(position < -1f) && !(position > 1f)) {
        return (if (position < 0f) {
            (1f - minPageScale) * (position + 1f)
        } else {
            (1f - minPageScale) * (1f - position)
        }) + minPageScale
    }
    return minPageScale
}

/**
 * Horizontal transform origin for a page [position] pages away from the current one,
 * keeping the side that faces the current page in place.
 */
fun bannerPagePivotX(position: Float): Float = if (position < -1f) {
    1f
} else if (position > 1f) {
    0f
} else if (position < 0f) {
    -position * 0.5f + 0.5f
} else {
    (1f - position) * 0.5f
}

/**
 * Maps a pager page to the real page; with [loop], pages 0 and [pageCount] + 1 wrap around.
 */
fun bannerRealPage(page: Int, loop: Boolean, pageCount: Int): Int = if (!loop) {
    page
} else if (page == 0) {
    pageCount - 1
} else if (page == pageCount + 1) {
    0
} else {
    page - 1
}
