/*
 * Moves the tab underline toward a newly selected tab, keeping its state in shared mutable
 * holders. fromLeft and fromRight hold the edges the move starts from, previousIndex and
 * targetIndex mark the two tabs, and progress runs from 0 to 1 between them. The strip is asked to
 * scroll to the new tab before the progress animation is awaited.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.util.lerp
import kotlinx.coroutines.CoroutineScope
import kotlin.math.abs
import kotlin.math.min

internal suspend fun TabIndicatorAnimation(
    selectedTabIndex: Int,
    progress: Animatable<Float, AnimationVector1D>,
    strip: TabStripScroller,
    scope: CoroutineScope,
    currentGeometry: State<UnderlineTabGeometry>,
    targetIndex: MutableIntState,
    pagerDragging: MutableState<Boolean>,
    previousIndex: MutableIntState,
    fromLeft: MutableFloatState,
    fromRight: MutableFloatState,
) {
    val geometry = currentGeometry.value
    // Same target or no geometry means there is nothing to animate, so the indicator jumps
    // straight to its end state.
    if (targetIndex.intValue == selectedTabIndex || geometry.isEmpty()) {
        targetIndex.intValue = selectedTabIndex
        progress.snapTo(1f)
        return
    }

    // While the pager is being dragged the animation is skipped, and previousIndex is set to -1 to
    // show no transition is running.
    if (pagerDragging.value) {
        targetIndex.intValue = selectedTabIndex
        previousIndex.intValue = -1
        progress.snapTo(1f)
        return
    }

    // Start the new animation from wherever the running one currently is.
    val fraction = progress.value
    fromLeft.floatValue = lerp(
        fromLeft.floatValue, geometry.indicatorLeft(targetIndex.intValue), fraction,
    )
    fromRight.floatValue = lerp(
        fromRight.floatValue, geometry.indicatorRight(targetIndex.intValue), fraction,
    )

    // The duration grows with the tab distance up to a cap: from tab 1 to tab 4 it is 3 times the
    // per-tab time plus the base, unless that exceeds the maximum.
    val duration =
        min(INDICATOR_MAX_DURATION, abs(selectedTabIndex - targetIndex.intValue) * INDICATOR_DURATION_PER_TAB + INDICATOR_BASE_DURATION)
    previousIndex.intValue = targetIndex.intValue
    targetIndex.intValue = selectedTabIndex
    // Progress is reset only after the start edges and indices are set, so 0 always means the
    // indicator sits at those start edges.
    progress.snapTo(0f)
    strip.animateTo(
        scope,
        geometry.scrollTargetFor(selectedTabIndex.toFloat()),
        tween(durationMillis = 300, easing = IndicatorEasing),
    )
    progress.animateTo(
        targetValue = 1f,
        animationSpec = tween(durationMillis = duration, easing = IndicatorEasing),
    )
    // -1 marks that the transition has finished.
    previousIndex.intValue = -1
}
