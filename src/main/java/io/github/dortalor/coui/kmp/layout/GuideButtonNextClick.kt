/*
 * Scrolls the pager to the target page with no leftover offset, suspending until the animation
 * finishes.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollToPageForNextClick(pagerState: PagerState, targetPage: Int) {
    pagerState.animateScrollToPage(
        page = targetPage,
        pageOffsetFraction = 0f,
        animationSpec = ProgramScrollSpec,
    )
}
