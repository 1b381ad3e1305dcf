/*
 * Animates the pager one page back, never below page 0.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.tween
import androidx.compose.foundation.pager.PagerState

/**
 * 翻到上一页（不小于第 0 页）。
 */
private suspend fun scrollToPreviousPage(pagerState: PagerState) {
    // Counts from targetPage, so a call mid-scroll steps past the pending destination.
    val target = (pagerState.targetPage - 1).coerceAtLeast(0)
    pagerState.animateScrollToPage(
        target,
        animationSpec = tween(
            durationMillis = 300,
            easing = CalendarPageEasing,
        ),
    )
}
