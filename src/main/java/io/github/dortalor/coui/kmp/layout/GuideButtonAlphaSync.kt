/*
 * Updates the guide text alphas only while the pager rests on one of the last two pages, then
 * animates merge toward merged.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableFloatState

internal suspend fun syncGuideTextAlpha(
    pagerState: PagerState,
    pageCount: Int,
    nextAlpha: MutableFloatState,
    startAlpha: MutableFloatState,
    merge: Animatable<Float, AnimationVector1D>,
    merged: Float,
) {
    val settledPage = pagerState.settledPage
    when {
        settledPage == pageCount - 1 && merged < 1f -> {
            // On the last page the complement is passed, so merged 0.3 gives 0.7 with fromLast
            // set.
            guideTextAlphas(1f - merged, fromLast = true, nextAlpha, startAlpha)
        }

        settledPage == pageCount - 2 && merged > 0f -> {
            guideTextAlphas(merged, fromLast = false, nextAlpha, startAlpha)
        }
    }
    // Runs after the alpha update and suspends until the spring animation ends.
    merge.animateTo(merged, MergeSpring)
}
