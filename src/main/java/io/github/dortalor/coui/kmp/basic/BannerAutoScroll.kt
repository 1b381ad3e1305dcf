/*
 * Animates a looping banner pager forward one page, holding autoScrolling true while the animation
 * runs and clearing it even on cancellation.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.tween
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState

internal suspend fun autoScroll(
    pagerState: PagerState,
    pageCount: Int,
    scrollDurationMillis: Int,
    autoScrolling: MutableState<Boolean>,
) {
    // Past the last real page, e.g. page 4 with pageCount 3, it snaps to page 1 first so the
    // animation lands on page 2.
    if (pagerState.currentPage >= pageCount + 1) pagerState.scrollToPage(1)
    autoScrolling.value = true
    try {
        pagerState.animateScrollToPage(
            pagerState.currentPage + 1,
            animationSpec = tween(scrollDurationMillis, easing = BannerScrollEasing),
        )
    } finally {
        autoScrolling.value = false
    }
}
