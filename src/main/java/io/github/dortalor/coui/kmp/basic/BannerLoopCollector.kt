package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.flow.FlowCollector

// Once not touching, jumps from page 0 to pageCount and from pageCount + 1 back to page 1.
internal class BannerLoopCollector(
    private val pagerState: PagerState,
    private val pageCount: Int,
) : FlowCollector<Pair<Boolean, Int>> {
    /**
     * Does nothing while touching, so an in-progress drag is never snapped to another page.
     */
    override suspend fun emit(value: Pair<Boolean, Int>) {
        val (touching, page) = value
        if (touching) return
        when (page) {
            // With pageCount 3, page 0 jumps to 3 and page 4 jumps to 1.
            0 -> pagerState.scrollToPage(pageCount)
            pageCount + 1 -> pagerState.scrollToPage(1)
        }
    }
}
