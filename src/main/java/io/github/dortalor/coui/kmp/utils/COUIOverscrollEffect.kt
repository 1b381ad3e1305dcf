/*
 * Implements a Compose OverscrollEffect that shifts content along X and Y when a drag or fling
 * goes past the list's bounds, then springs it back. In applyToScroll, a finger drag first pulls
 * back any offset it opposes, passes the rest to the list, and feeds what the list leaves into the
 * axis drag. Other sources only scroll the list and unwind leftover offset. applyToFling recovers
 * any offset by reverse fling or spring-back before handing velocity to the list, then turns
 * velocity the list could not use into an over-fling. The callbacks are null until assigned; while
 * null, no animation starts and placement is not invalidated.
 */
package io.github.dortalor.coui.kmp.utils

import androidx.compose.foundation.OverscrollEffect
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.node.DelegatableNode
import androidx.compose.ui.unit.Velocity
import io.github.dortalor.coui.kmp.basic.PullToRefreshState
import io.github.dortalor.coui.kmp.basic.RefreshState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlin.math.abs
import kotlin.math.round
import kotlin.math.sign

class COUIOverscrollEffect(
    private val edgeHapticEnabled: Boolean = true
) : OverscrollEffect {

    /**
     * One running animation per axis; a new drag or fling cancels it, and isActive decides whether
     * unwinding or a new over-fling may touch that axis.
     */
    private var animationJobX: Job? = null
    private var animationJobY: Job? = null

    // 累计本次拖拽的位移，用于 fling 时判断是否触发边缘震动
    private var dragTravelX = 0f
    private var dragTravelY = 0f

    /**
     * Offsets of 1px or less count as at rest for every check in this class.
     */
    private val offsetThreshold = 1f

    /**
     * The offset is rounded to whole pixels, and placement is invalidated only when the rounded
     * value changes: 12.3 then 12.4 both give 12, so no new placement pass.
     */
    private val axisX = COUIOverScrollAxis(
        springBackTensionMultiple = horizontalSpringBackTensionMultiple,
    ) { newOffsetX ->
        val snapped = round(newOffsetX)
        if (snapped != lastPlacedOffsetX) {
            lastPlacedOffsetX = snapped
            invalidateNodePlacement?.invoke()
        }
    }
    /**
     * Same rule for Y, built with the vertical spring tension.
     */
    private val axisY = COUIOverScrollAxis(
        springBackTensionMultiple = verticalSpringBackTensionMultiple,
    ) { newOffsetY ->
        val snapped = round(newOffsetY)
        if (snapped != lastPlacedOffsetY) {
            lastPlacedOffsetY = snapped
            invalidateNodePlacement?.invoke()
        }
    }

    override val node: DelegatableNode = COUIOverscrollEffectNode(this)

    private var lastPlacedOffsetX = 0f
    private var lastPlacedOffsetY = 0f
    internal val offsetX: Float get() = axisX.offset
    internal val offsetY: Float get() = axisY.offset

    /**
     * Returns the Job of the launched block; when unset, startSpringBack and startReverseFling
     * return null.
     */
    internal var launchAnimation: ((suspend CoroutineScope.() -> Unit) -> Job)? = null
    internal var invalidateNodePlacement: (() -> Unit)? = null
    internal var performEdgeHaptic: (() -> Unit)? = null

    internal var getPullToRefreshState: (() -> PullToRefreshState?)? = null

    /**
     * Passed as the range argument to every drag, dragBack and springBack on the matching axis.
     */
    internal var scrollRangeV: Float = 0f
    internal var scrollRangeH: Float = 0f

    internal var getOverScrollState: (() -> OverScrollState?)? = null

    /**
     * True while either axis is displaced beyond offsetThreshold.
     */
    override val isInProgress: Boolean
        get() = kotlin.math.abs(offsetX) > offsetThreshold || kotlin.math.abs(offsetY) > offsetThreshold

    /** 下拉刷新状态不是 Idle 时，绕过 Y 轴的过度滚动处理。 */
    private fun shouldBypassForPullToRefreshY(): Boolean {
        // A missing getter or a null state means no bypass.
        val state = getPullToRefreshState?.invoke() ?: return false
        return state.refreshState != RefreshState.Idle
    }

    /**
     * Snaps both axes to zero without animation and clears the active flag only if it is set.
     */
    internal fun resetAll() {
        axisX.reset()
        axisY.reset()
        getOverScrollState?.invoke()?.let { state ->
            if (state.isOverScrollActive) state.isOverScrollActive = false
        }
    }

    /**
     * 列表消费了与残余过度滚动偏移同向的滚动量时，
     * 同步把该残余偏移回收掉。
     */
    private fun unwindStaleOverscroll(axis: COUIOverScrollAxis, consumed: Float, scrollRange: Float) {
        // Example: offset +20 and list consumed +5 gives dragBack(-5); an offset at rest, zero
        // consumption or an opposite sign leaves the axis alone.
        if (kotlin.math.abs(axis.offset) <= offsetThreshold || consumed == 0f || consumed.sign != axis.offset.sign) return
        axis.dragBack(-consumed, scrollRange)
    }

    private fun startSpringBack(
        axis: COUIOverScrollAxis,
        velocity: Float,
        isOverFling: Boolean,
        scrollRange: Float
    ): Job? {
        // A plain spring-back on an axis already at rest just resets it; an over-fling starts from
        // zero, so it always animates.
        if (!isOverFling && kotlin.math.abs(axis.offset) <= offsetThreshold) {
            axis.reset()
            return null
        }
        return launchAnimation?.invoke {
            axis.springBack(velocity, isOverFling, scrollRange)
            // Runs after springBack returns, so the flag reflects the settled offset.
            updateOverScrollState()
        }
    }

    // 仅在状态变化时同步过度滚动的激活标记
    private fun updateOverScrollState() {
        val state = getOverScrollState?.invoke() ?: return
        val inProgress = isInProgress
        // Writes only when the value differs, so an unchanged state is never reassigned.
        if (state.isOverScrollActive != inProgress) {
            state.isOverScrollActive = inProgress
        }
    }

    override fun applyToScroll(
        delta: Offset,
        source: NestedScrollSource,
        performScroll: (Offset) -> Offset
    ): Offset {
        // 非 UserInput (fling) 路径：先交给列表滚动，再回收残余偏移
        if (source != NestedScrollSource.UserInput) {
            // On this path the list gets the whole delta and the overscroll can only shrink.
            val consumed = performScroll(delta)
            // 列表自然滚回后，残余 overscroll offset 需要自行衰减归零
            if (animationJobY?.isActive != true) unwindStaleOverscroll(axisY, consumed.y, scrollRangeV)
            // Unwinding is skipped while that axis animates, so it does not fight the spring.
            if (animationJobX?.isActive != true) unwindStaleOverscroll(axisX, consumed.x, scrollRangeH)
            updateOverScrollState()
            return consumed
        }

        val bypassYAxis = shouldBypassForPullToRefreshY()

        // Raw travel includes bypassed Y; applyToFling reads and clears it for the edge haptic.
        dragTravelX += delta.x
        dragTravelY += delta.y

        // While pull-to-refresh owns Y, a running Y animation is left alone.
        if (!bypassYAxis) animationJobY?.cancel()
        animationJobX?.cancel()

        var availableY = delta.y
        var pulledBackY = 0f
        // A delta opposing the offset shrinks it first: offset +30 and delta -10 gives availableY
        // = -10 minus what dragBack returns.
        if (!bypassYAxis && kotlin.math.abs(axisY.offset) > offsetThreshold && delta.y != 0f && delta.y.sign != axisY.offset.sign) {
            pulledBackY = axisY.dragBack(delta = delta.y, range = scrollRangeV)
            availableY -= pulledBackY
        }

        var availableX = delta.x
        var pulledBackX = 0f
        if (kotlin.math.abs(axisX.offset) > offsetThreshold && delta.x != 0f && delta.x.sign != axisX.offset.sign) {
            pulledBackX = axisX.dragBack(delta = delta.x, range = scrollRangeH)
            availableX -= pulledBackX
        }

        // The list sees only what the pull-back left.
        val deltaFromList = performScroll(Offset(availableX, availableY))
        val unconsumedOffset = Offset(availableX, availableY) - deltaFromList

        // Y unwinding runs unless Y is bypassed and its animation is still active.
        if (!bypassYAxis || animationJobY?.isActive != true) unwindStaleOverscroll(axisY, deltaFromList.y, scrollRangeV)
        unwindStaleOverscroll(axisX, deltaFromList.x, scrollRangeH)

        var overscrolledY = 0f
        // Whatever the list left on Y grows the overscroll, unless pull-to-refresh owns Y.
        if (unconsumedOffset.y != 0f && !bypassYAxis) {
            overscrolledY = unconsumedOffset.y
            axisY.drag(delta = unconsumedOffset.y, range = scrollRangeV)
        }

        var overscrolledX = 0f
        if (unconsumedOffset.x != 0f) {
            overscrolledX = unconsumedOffset.x
            axisX.drag(delta = unconsumedOffset.x, range = scrollRangeH)
        }

        updateOverScrollState()

        // Without bypass each axis reports the full delta as consumed (pullback + list +
        // overscroll = delta); with Y bypassed, only the list's Y share is reported, leaving the
        // rest for others.
        return Offset(
            x = pulledBackX + deltaFromList.x + overscrolledX,
            y = pulledBackY + deltaFromList.y + overscrolledY,
        )
    }

    /**
     * flingBack returns the velocity left after driving the offset back, handed to onRemaining for
     * the list.
     */
    private fun startReverseFling(
        axis: COUIOverScrollAxis,
        velocity: Float,
        onRemaining: (Float) -> Unit
    ): Job? {
        return launchAnimation?.invoke {
            onRemaining(axis.flingBack(velocity))
            updateOverScrollState()
        }
    }

    override suspend fun applyToFling(
        velocity: Velocity,
        performFling: suspend (Velocity) -> Velocity
    ) {
        // Read before any cancel, so these are the offsets at the moment of release.
        val releaseY = offsetY
        val releaseX = offsetX
        val hasOffsetY = kotlin.math.abs(releaseY) > offsetThreshold
        val hasOffsetX = kotlin.math.abs(releaseX) > offsetThreshold

        // PTR 绕过逻辑：刷新交互中（非手指过度滚动）交还列表，不拦截 Y 轴
        val shouldBypassY = shouldBypassForPullToRefreshY() && !hasOffsetY

        // Y recovers only if displaced and not handed to pull-to-refresh.
        val recoversY = !shouldBypassY && hasOffsetY
        val recoversX = hasOffsetX

        // The release haptic needs at least 10px of total drag on either axis in this gesture.
        val hasUserScrolled = abs(dragTravelX) >= 10f || abs(dragTravelY) >= 10f

        // Cleared here so the next gesture starts counting from zero.
        dragTravelX = 0f
        dragTravelY = 0f

        animationJobY?.cancel()
        animationJobX?.cancel()

        if ((recoversY || recoversX) && hasUserScrolled && edgeHapticEnabled) {
            performEdgeHaptic?.invoke()
        }

        var deferredVelocity = velocity
        var reverseFlingY: Job? = null
        var reverseFlingX: Job? = null
        var remainingY = 0f
        var remainingX = 0f
        if (recoversY) {
            // isReverseFling picks an animated fling back toward zero; otherwise a spring-back
            // starts with a velocity derived from offset and release velocity.
            reverseFlingY = if (COUIOverScrollRelease.isReverseFling(releaseY, velocity.y)) {
                startReverseFling(axisY, velocity.y) { remainingY = it }.also { animationJobY = it }
            } else {
                animationJobY = startSpringBack(
                    axis = axisY,
                    velocity = COUIOverScrollRelease.springBackVelocity(releaseY, velocity.y),
                    isOverFling = false,
                    scrollRange = scrollRangeV
                )
                null
            }
            // Y velocity is withheld from the list while Y recovers.
            deferredVelocity = Velocity(velocity.x, 0f)
        }
        if (recoversX) {
            reverseFlingX = if (COUIOverScrollRelease.isReverseFling(releaseX, velocity.x)) {
                startReverseFling(axisX, velocity.x) { remainingX = it }.also { animationJobX = it }
            } else {
                animationJobX = startSpringBack(
                    axis = axisX,
                    velocity = COUIOverScrollRelease.springBackVelocity(releaseX, velocity.x),
                    isOverFling = false,
                    scrollRange = scrollRangeH
                )
                null
            }
            // Keeps any Y change made above and zeroes only X.
            deferredVelocity = Velocity(0f, deferredVelocity.y)
        }

        val hasReverseFling = reverseFlingY != null || reverseFlingX != null
        if (hasReverseFling) {
            reverseFlingY?.join()
            reverseFlingX?.join()
            // A cancelled reverse fling, such as one cut off by a new drag, ends the fling here
            // without scrolling the list.
            if (reverseFlingY?.isCancelled == true || reverseFlingX?.isCancelled == true) {
                updateOverScrollState()
                return
            }
            // The list receives only the velocity each reverse fling did not use.
            deferredVelocity = Velocity(
                x = if (reverseFlingX != null) remainingX else deferredVelocity.x,
                y = if (reverseFlingY != null) remainingY else deferredVelocity.y
            )
        }

        val remainingVelocity = performFling(deferredVelocity)
        // leftover is deferredVelocity minus what performFling returned; above 1 on an axis, it
        // starts an over-fling.
        val leftover = deferredVelocity - remainingVelocity

        var startedOverscroll = false
        // An over-fling starts only from rest with no running animation, so a recovery in progress
        // is never replaced.
        val canSpringY = abs(offsetY) <= offsetThreshold && (animationJobY == null || animationJobY?.isActive != true)
        if (!shouldBypassY && canSpringY && abs(leftover.y) > MIN_OVER_FLING_VELOCITY) {
            animationJobY = startSpringBack(
                axis = axisY,
                velocity = leftover.y,
                isOverFling = true,
                scrollRange = scrollRangeV
            )
            startedOverscroll = true
        }

        val canSpringX = abs(offsetX) <= offsetThreshold && (animationJobX == null || animationJobX?.isActive != true)
        if (canSpringX && abs(leftover.x) > MIN_OVER_FLING_VELOCITY) {
            animationJobX = startSpringBack(
                axis = axisX,
                velocity = leftover.x,
                isOverFling = true,
                scrollRange = scrollRangeH
            )
            startedOverscroll = true
        }

        // Over-fling haptic fires when no offset was recovered or a reverse fling ran first.
        if (startedOverscroll && (!(recoversY || recoversX) || hasReverseFling) && edgeHapticEnabled) {
            performEdgeHaptic?.invoke()
        }

        // Final sync covers the paths above where no animation was launched.
        updateOverScrollState()
    }

    private companion object {
        /**
         * Velocity magnitude an axis's leftover must exceed to start an over-fling.
         */
        const val MIN_OVER_FLING_VELOCITY = 1f
    }
}
