/*
 * Animates the pager one page forward.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.tween
import androidx.compose.foundation.pager.PagerState

/**
 * 翻到下一页（不超过最后一页）。
 */
private suspend fun scrollToNextPage(pagerState: PagerState, pageCount: Int) {
    // Counting from targetPage lets a call mid-scroll go past the pending destination; 12 pages
    // cap at 11.
    val target = (pagerState.targetPage + 1).coerceAtMost(pageCount - 1)
    pagerState.animateScrollToPage(
        target,
        animationSpec = tween(
            durationMillis = 300,
            easing = CalendarPageEasing,
        ),
    )
}
