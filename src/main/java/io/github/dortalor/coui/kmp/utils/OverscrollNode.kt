/*
 * Shifts its content along one axis by an over-scroll offset and springs it back, acting as the
 * nested scroll connection between a scrollable child and its parent. During a user drag,
 * pre-scroll gives the parent its share and then pulls an existing offset back when the motion
 * runs against it. Post-scroll passes the leftover delta to the axis's drag, which grows the
 * offset. Flings run a spring-back or fling-back coroutine held in animationJob, which each new
 * drag or fling cancels. Offset changes invalidate only placement, and the layer block reads the
 * offset there. While a pull-to-refresh state is not Idle on the vertical axis, events pass
 * straight to the parent.
 */
package io.github.dortalor.coui.kmp.utils

import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollDispatcher
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScrollModifierNode
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.node.invalidatePlacement
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.platform.WindowInfo
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Velocity
import io.github.dortalor.coui.kmp.basic.LocalPullToRefreshState
import io.github.dortalor.coui.kmp.basic.PullToRefreshState
import io.github.dortalor.coui.kmp.basic.RefreshState
import kotlin.math.abs
import kotlin.math.round
import kotlin.math.sign
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Lets the content over-scroll vertically with a spring back: what a scrollable child leaves
 * unconsumed moves the content. With [nestedScrollToParent], the parent gets the first and last
 * say in each scroll and fling.
 */
fun Modifier.overScrollVertical(nestedScrollToParent: Boolean = true): Modifier =
    this then OverscrollElement(isVertical = true, nestedScrollToParent = nestedScrollToParent)

/**
 * As a data class, two elements with the same flags compare equal, so Compose can skip update when
 * neither flag changed.
 */
private data class OverscrollElement(
    val isVertical: Boolean,
    val nestedScrollToParent: Boolean,
) : ModifierNodeElement<OverscrollNode>() {
    override fun create(): OverscrollNode = OverscrollNode(isVertical, nestedScrollToParent)

    // Reuses the live node, so the current offset survives unless the axis flips.
    override fun update(node: OverscrollNode) = node.update(isVertical, nestedScrollToParent)

    override fun InspectorInfo.inspectableProperties() {
        name = "overScrollVertical"
        properties["nestedScrollToParent"] = nestedScrollToParent
    }
}

private class OverscrollNode(
    var isVertical: Boolean,
    var nestedScrollToParent: Boolean
) : DelegatingNode(),
    CompositionLocalConsumerModifierNode,
    LayoutModifierNode,
    NestedScrollConnection {

    /**
     * Carries events to the parent connection; it is wired in when onAttach delegates to
     * nestedScrollModifierNode.
     */
    private val dispatcher = NestedScrollDispatcher()

    /**
     * These getters read composition locals on each access, so they only work while the node is
     * attached, which is why callers check isAttached first.
     */
    private val density: Density get() = currentValueOf(LocalDensity)
    private val windowInfo: WindowInfo get() = currentValueOf(LocalWindowInfo)
    private val overScrollState: OverScrollState get() = currentValueOf(LocalOverScrollState)
    private val pullToRefreshState: PullToRefreshState? get() = currentValueOf(LocalPullToRefreshState)

    // 缓存值
    private var lastPlacedOffset = 0f
    /**
     * Any offset whose magnitude is at or below one pixel counts as at rest in every check below.
     */
    private val offsetThreshold = 1f

    /**
     * Cache keys for scrollRange: it is recomputed only when density or window info differs from
     * these.
     */
    private var cachedScrollRangeDensity: Density? = null
    private var cachedScrollRangeWindowInfo: WindowInfo? = null
    internal var scrollRange = 0f

    private var animationJob: Job? = null

    /**
     * Both axes exist at once, and both report through onOffsetChanged; axis picks one by
     * isVertical.
     */
    private val verticalAxis = COUIOverScrollAxis(verticalSpringBackTensionMultiple, ::onOffsetChanged)
    private val horizontalAxis = COUIOverScrollAxis(horizontalSpringBackTensionMultiple, ::onOffsetChanged)

    private val axis: COUIOverScrollAxis get() = if (isVertical) verticalAxis else horizontalAxis

    /**
     * Rounds to whole pixels, so only real pixel changes trigger a placement pass. For example,
     * 10.2 then 10.4 both round to 10, and the second causes no invalidation.
     */
    internal fun onOffsetChanged(value: Float) {
        val rounded = round(value)
        if (rounded != lastPlacedOffset) {
            lastPlacedOffset = rounded
            if (isAttached) invalidatePlacement()
        }
    }

    val offset: Float get() = axis.offset

    /**
     * The scroll range is computed before delegation, which is what attaches this node as a nested
     * scroll connection.
     */
    override fun onAttach() {
        super.onAttach()
        updateScrollRange()
        delegate(nestedScrollModifierNode(this, dispatcher))
    }

    /**
     * Clears both axes so the node starts again from a zero offset.
     */
    override fun onDetach() {
        super.onDetach()
        resetState()
    }

    /**
     * A new axis cancels any animation and clears both offsets, because the old offset belongs to
     * the other direction.
     */
    fun update(isVertical: Boolean, nestedScrollToParent: Boolean) {
        var axisChanged = false
        if (this.isVertical != isVertical) {
            axisChanged = true
            animationJob?.cancel()
            resetState()
        }
        this.isVertical = isVertical
        this.nestedScrollToParent = nestedScrollToParent
        // The cached density is cleared because the cache keys would still match when only the
        // axis flips; recomputation needs attachment to read locals.
        if (axisChanged && isAttached) {
            cachedScrollRangeDensity = null
            updateScrollRange()
        }
    }

    /**
     * Converts the container size to pixels along the axis; for example, a height of 800 dp at
     * density 2.75 gives 2200 px.
     */
    private fun updateScrollRange() {
        val currentDensity = density
        val currentWindowInfo = windowInfo

        if (currentDensity == cachedScrollRangeDensity && currentWindowInfo == cachedScrollRangeWindowInfo) return

        cachedScrollRangeDensity = currentDensity
        cachedScrollRangeWindowInfo = currentWindowInfo

        scrollRange = if (isVertical) {
            with(currentDensity) { currentWindowInfo.containerDpSize.height.toPx() }
        } else {
            with(currentDensity) { currentWindowInfo.containerDpSize.width.toPx() }
        }
    }

    private fun resetState() {
        verticalAxis.reset()
        horizontalAxis.reset()
        if (isAttached) {
            overScrollState.isOverScrollActive = false
        }
    }

    /**
     * Writes only on change, so repeated calls during a drag don't rewrite the shared state each
     * time.
     */
    internal fun updateOverScrollState() {
        if (!isAttached) return
        val active = abs(offset) > offsetThreshold
        if (overScrollState.isOverScrollActive != active) {
            overScrollState.isOverScrollActive = active
        }
    }

    /**
     * Without over-fling, an offset already at rest is just reset rather than animated.
     */
    private fun startSpringBack(velocity: Float, overFling: Boolean) {
        animationJob?.cancel()
        if (!overFling && abs(offset) <= offsetThreshold) {
            resetState()
            return
        }
        // The axis is captured before launch so the coroutine keeps working on the axis that was
        // active when it started.
        val currentAxis = axis
        animationJob = coroutineScope.launch {
            currentAxis.springBack(velocity, overFling, scrollRange)
            updateOverScrollState()
        }
    }

    /**
     * True only on the vertical axis when a refresh state exists and is not Idle.
     */
    private fun shouldBypassForPullToRefresh(): Boolean {
        return (pullToRefreshState != null &&
            pullToRefreshState?.refreshState != RefreshState.Idle &&
            isVertical)
    }

    /**
     * Pulls a leftover offset back when a child consumes scroll in the same direction as the offset.
     */
    private fun unwindStaleOffset(consumedDelta: Float) {
        // Example: offset +30 and child consumed +5, so the signs match and dragBack gets -5; with
        // opposite signs nothing changes.
        if (abs(offset) <= offsetThreshold || consumedDelta == 0f) return
        if (sign(consumedDelta) == sign(offset)) {
            axis.dragBack(-consumedDelta, scrollRange)
        }
    }

    override fun MeasureScope.measure(
        measurable: Measurable,
        constraints: Constraints
    ): MeasureResult {
        // Runs on each measure so window or density changes reach scrollRange; the cache keeps
        // this cheap.
        updateScrollRange()
        val placeable = measurable.measure(constraints)
        return layout(placeable.width, placeable.height) {
            // The layer block reads offset, so invalidatePlacement alone reapplies the
            // translation; clip keeps shifted content within the node's bounds.
            placeable.placeWithLayer(0, 0, layerBlock = {
                if (isVertical) {
                    translationY = round(offset)
                } else {
                    translationX = round(offset)
                }
                clip = true
            })
        }
    }

    override fun onPreScroll(available: Offset, source: NestedScrollSource) = when {
        !isAttached -> Offset.Zero
        else -> {
            updateOverScrollState()

            // Non-user sources skip the over-scroll logic and only reach the parent.
            if (shouldBypassForPullToRefresh()) {
                dispatcher.dispatchPreScroll(available, source)
            } else if (source == NestedScrollSource.UserInput){
                // A finger on the screen takes over from any running spring-back.
                animationJob?.cancel()

                val parentConsumed = if (nestedScrollToParent) {
                    dispatcher.dispatchPreScroll(available, source)
                } else Offset.Zero

                val pointerRemaining = available - parentConsumed
                val pointerDelta = if (isVertical) pointerRemaining.y else pointerRemaining.x

                // A delta with the same sign as the offset would grow it, and growth happens in
                // onPostScroll; here only motion against the offset is handled.
                if (abs(offset) <= offsetThreshold || pointerDelta == 0f || sign(pointerDelta) == sign(offset)) {
                    parentConsumed
                } else {
                    // Motion runs against the current offset: pull the offset back first
                    val overScrollRemaining = axis.dragBack(pointerDelta, scrollRange)
                    // What dragBack returns is reported as consumed along the axis, so the child
                    // does not also scroll by it.
                    updateOverScrollState()
                    if (isVertical) {
                        Offset(parentConsumed.x, parentConsumed.y + overScrollRemaining)
                    } else {
                        Offset(parentConsumed.x + overScrollRemaining, parentConsumed.y)
                    }
                }
            }else{
                dispatcher.dispatchPreScroll(available, source)
            }
        }
    }

    override fun onPostScroll(
        consumed: Offset,
        available: Offset,
        source: NestedScrollSource
    ) = when {
        !isAttached -> Offset.Zero
        else -> {
            updateOverScrollState()
            if (shouldBypassForPullToRefresh()) {
                dispatcher.dispatchPostScroll(consumed, available, source)
            } else if (source == NestedScrollSource.UserInput){

                animationJob?.cancel()

                // Scroll a child consumed along the axis may unwind a leftover offset
                val consumedAlongAxis = if (isVertical) consumed.y else consumed.x
                // Runs before the parent sees the event, so scroll the child consumed first
                // shrinks a leftover offset.
                unwindStaleOffset(consumedAlongAxis)

                val parentConsumed = if (nestedScrollToParent) {
                    dispatcher.dispatchPostScroll(consumed, available, source)
                } else Offset.Zero

                val pointerRemaining = available - parentConsumed
                val pointerDelta = if (isVertical) pointerRemaining.y else pointerRemaining.x
                // Whatever neither child nor parent used moves the offset.
                axis.drag(pointerDelta, scrollRange)
                updateOverScrollState()
                // All remaining delta along the axis is reported as consumed, so nothing flows
                // further; the cross axis reports only the parent's share.
                if (isVertical) {
                    Offset(parentConsumed.x, available.y)
                } else {
                    Offset(available.x, parentConsumed.y)
                }
            }else{
                // Outside a user drag, clear a stale offset unless our own animation is running
                val isFromAnimation = animationJob?.isActive == true
                // A running animation of this node is left alone, so its offset is not unwound by
                // its own scroll.
                if (!isFromAnimation) {
                    unwindStaleOffset(if (isVertical) consumed.y else consumed.x)
                }
                dispatcher.dispatchPostScroll(consumed, available, source)
            }
        }
    }

    override suspend fun onPreFling(available: Velocity): Velocity {
        if (!isAttached) return Velocity.Zero
        updateOverScrollState()
        // With an offset showing, this node still handles the fling even during a refresh.
        if (shouldBypassForPullToRefresh() && !overScrollState.isOverScrollActive) {
            return dispatcher.dispatchPreFling(available)
        }

        animationJob?.cancel()

        val parentConsumed = if (!nestedScrollToParent) Velocity.Zero
        else dispatcher.dispatchPreFling(available)

        val parentRemaining = available - parentConsumed
        val axisVelocity = if (isVertical) parentRemaining.y else parentRemaining.x

        // At rest the child keeps all velocity the parent left.
        if (abs(offset) <= offsetThreshold) {
            return parentConsumed
        }

        // When the fling is not reversing, the offset springs back, and all remaining axis
        // velocity is claimed so the child does not fling as well.
        if (!COUIOverScrollRelease.isReverseFling(offset, axisVelocity)) {
            startSpringBack(COUIOverScrollRelease.springBackVelocity(offset, axisVelocity), overFling = false)
            return parentConsumed + if (isVertical) Velocity(0f, parentRemaining.y)
            else Velocity(parentRemaining.x, 0f)
        }

        val flingAxis = axis
        var remaining = 0f
        val job = coroutineScope.launch {
            remaining = flingAxis.flingBack(axisVelocity)
            updateOverScrollState()
        }
        animationJob = job
        // Waits for the fling-back so its leftover is known before returning.
        job.join()

        // Example: axisVelocity 3000 and remaining 1200 give 1800 consumed, leaving 1200 for the
        // child; a cancelled job claims it all.
        val leftover = if (job.isCancelled) axisVelocity else axisVelocity - remaining
        return parentConsumed + if (isVertical) Velocity(0f, leftover) else Velocity(leftover, 0f)
    }

    override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
        if (!isAttached) return Velocity.Zero
        updateOverScrollState()
        if (shouldBypassForPullToRefresh() && !overScrollState.isOverScrollActive) {
            return dispatcher.dispatchPostFling(consumed, available)
        }

        val parentConsumed = if (!nestedScrollToParent) Velocity.Zero
        else dispatcher.dispatchPostFling(consumed, available)

        val parentRemaining = available - parentConsumed
        val axisVelocity = if (isVertical) parentRemaining.y else parentRemaining.x

        // A fling-back launched in onPreFling is still running; leave it alone
        if (animationJob?.isActive == true) {
            return parentConsumed
        }
        // A visible offset springs back from rest; otherwise enough leftover velocity starts an
        // over-fling from zero offset.
        if (abs(offset) > offsetThreshold) {
            startSpringBack(0f, overFling = false)
        } else if (abs(axisVelocity) > MIN_OVER_FLING_VELOCITY) {
            startSpringBack(axisVelocity, overFling = true)
        } else {
            resetState()
            return parentConsumed
        }
        // In both animated cases the remaining axis velocity is reported as consumed.
        return parentConsumed + if (isVertical) Velocity(0f, axisVelocity)
        else Velocity(axisVelocity, 0f)
    }

    private companion object {
        /**
         * Leftover velocity must exceed this magnitude to start an over-fling; anything smaller
         * only resets state.
         */
        const val MIN_OVER_FLING_VELOCITY = 1f
    }
}
