/*
 * Drives a spring-chain effect in which each row of a scrollable list gets its own translation
 * when the user drags past a list edge, and then springs back on release. The nested scroll
 * connection takes user drags while touching, damps them with formalDistance and fills the per-row
 * `current` array through the trans calculator. onTouchUp starts a frame-driven coroutine that
 * integrates one spring per row, each spring chasing its neighbour's position toward a control row
 * that returns to zero. Every change to the per-row arrays bumps `frame`, and Compose readers of
 * translationOf recompose because they read it. The expected order is onTouchDown, then scroll
 * events, then onTouchUp.
 */
package io.github.dortalor.coui.kmp.effect

import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.Velocity

import io.github.dortalor.coui.kmp.utils.COUIOverScrollAxis
import io.github.dortalor.coui.kmp.utils.horizontalSpringBackTensionMultiple
import io.github.dortalor.coui.kmp.utils.verticalSpringBackTensionMultiple

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import kotlin.math.abs
import kotlin.math.sign

/**
 * 弹性链状态。单实例维护整链位移；每个 Row 只读取自己的位移；
 * 位移保存在数组中，由 frame 计数触发 Compose 重组。
 */
@Stable
class SpringChainState internal constructor(private val scrollableState: ScrollableState,
                                private val scope: CoroutineScope,
                                private val target: SpringChainTarget
) {
    /**
     * Converted with tensionFromOrigami and frictionFromOrigami; the main pair drives only the
     * control row and the attachment pair drives every other row.
     */
    private var mainTension = tensionFromOrigami(
        SpringChainDefaults.mainTension.toDouble()
    )
    private var mainFriction = frictionFromOrigami(
        SpringChainDefaults.mainFriction.toDouble()
    )
    private var attachmentTension = tensionFromOrigami(
        SpringChainDefaults.attachmentTension.toDouble()
    )
    private var attachmentFriction = frictionFromOrigami(
        SpringChainDefaults.attachmentFriction.toDouble()
    )
    private var transCalculator = SpringChainDefaults.transCalculator
    /**
     * When true, a row's drag translation is the running sum of calculator outputs up to its
     * index; when false, it is only its own calculator output.
     */
    private var accumulate = true
    private var capacity = SpringChainDefaults.maxRows
    /**
     * Every per-row array shares `capacity` and is indexed by array row, where array row 0 is the
     * row at the anchored edge. `current` is what is drawn, and `last` is the leftover from an
     * earlier rebound that is added on top of a new drag.
     */
    private var current = FloatArray(capacity)
    private var last = FloatArray(capacity)
    /**
     * Spring state for each row. previousPosition and previousVelocity hold the state from before
     * the last solver step, for interpolation, and tempPosition and tempVelocity hold the last
     * end-of-step stage values.
     */
    private var position = DoubleArray(capacity)
    private var velocity = DoubleArray(capacity)
    private var previousPosition = DoubleArray(capacity)
    private var previousVelocity = DoubleArray(capacity)
    private var tempPosition = DoubleArray(capacity)
    private var tempVelocity = DoubleArray(capacity)
    /**
     * `endValue` is each spring's target.
     */
    private var endValue = DoubleArray(capacity)
    private var startValue = DoubleArray(capacity)
    private var accumulator = DoubleArray(capacity)
    /**
     * A row is stepped only while `active`; `wasAtRest` lets advanceSpring skip rows that were
     * already at rest on the previous call.
     */
    private var wasAtRest = BooleanArray(capacity)
    private var active = BooleanArray(capacity)
    /**
     * Incremented whenever row arrays or overscroll offsets change, so that readers of
     * translationOf are invalidated.
     */
    private val frameState = mutableIntStateOf(0)
    /**
     * Screen direction captured when an edge is hit; it maps stored translations back to the
     * layout axis.
     */
    private var axisSign = 1f
    private var rows = 0
    /**
     * `arrayEdge` is the edge that array row 0 is anchored to, and stays null until the first
     * pull. Spring positions are copied into `current` only while `appliedEdge` is non-null.
     */
    private var arrayEdge: SpringChainEdge? = null
    private var appliedEdge: SpringChainEdge? = null
    private var lastMoveEdge = SpringChainEdge.End
    /**
     * List index of the last row at the time of an End pull, used to map End-anchored array rows
     * back to list rows.
     */
    private var arrayLastRow = 0
    /**
     * The array row whose spring targets 0 with the main tension; it is -1 before any rebound.
     */
    private var controlIndex = -1
    /**
     * `rawDistance` sums the screen-direction drag, and `curDistance` is its damped version.
     */
    private var curDistance = 0f
    private var rawDistance = 0f
    private var touching = false
    private var pulling = false
    /**
     * While true, onPreFling consumes the whole fling so that the list does not fling after a
     * pull.
     */
    private var releasedFromPull = false
    /**
     * Set when a touch interrupted a running rebound, so that onTouchUp can restart it.
     */
    private var hasReleasedSpring = false
    /**
     * Stays null until the first rebound; startRebound(null) does nothing while it is null.
     */
    private var lastReboundEdge: SpringChainEdge? = null
    private var reboundJob: Job? = null

    private var rtl = false

    /**
     * Two overscroll axes with different spring-back tension multiples; each callback bumps
     * `frame` so that offset changes recompose.
     */
    private val overScrollY = COUIOverScrollAxis(
        springBackTensionMultiple = verticalSpringBackTensionMultiple
    ) {
        frame++
    }
    private val overScrollX = COUIOverScrollAxis(
        springBackTensionMultiple = horizontalSpringBackTensionMultiple
    ) {
        frame++
    }
    private var overScrollJob: Job? = null
    /**
     * `overScrollSign` maps the axis offset to screen direction, and `overScrollRange` is set in
     * configure from the window size.
     */
    private var overScrollSign = 1f
    private var overScrollRange = 0f
    var isVertical = true
        private set
    private var frame: Int
        get() = frameState.intValue
        set(value) {
            frameState.intValue = value
        }

    private val overScroll: COUIOverScrollAxis
        get() = if (isVertical) overScrollY else overScrollX

    internal val nestedScrollConnection: NestedScrollConnection = object : NestedScrollConnection {
        // Only user drags while a touch is down are handled. Direction is 1 for an unreversed
        // vertical list or an unreversed LTR horizontal list, and -1 for unreversed RTL; a
        // reversed layout flips each case. Positive screen movement therefore means the content is
        // pulled away from its start.
        override fun onPreScroll(available: Offset,source: NestedScrollSource): Offset {
            if (!touching || source != NestedScrollSource.UserInput) return Offset.Zero
            isVertical = target.isVertical
            val movingValue = if (isVertical) available.y else available.x
            if (movingValue == 0f) return Offset.Zero
            val direction = if (
                target.isReverseLayout != (isVertical || !rtl)
            ) 1f else -1f
            val screenMoving = movingValue * direction
            rawDistance += screenMoving
            curDistance = formalDistance(rawDistance, curDistance)
            val edge = if (curDistance > 0f && !scrollableState.canScrollBackward) {
                SpringChainEdge.Start
            } else if (curDistance < 0f && !scrollableState.canScrollForward) {
                SpringChainEdge.End
            } else {
                null
            }
            // Still consuming while `pulling` means that the event that leaves the edge does not
            // leak into the list.
            val pullConsumed = edge != null || pulling
            if (edge != null) {
                axisSign = direction
                updateMoveTranslation(curDistance, edge)
                pulling = true
            } else {
                // Leaving the edge restarts the damped distance from zero. If a pull or a frozen
                // spring exists, rows are recomputed with distance 0, which leaves only their
                // `last` leftovers.
                rawDistance = 0f
                if (hasReleasedSpring || pulling) {
                    updateMoveTranslation(0f, null)
                }
                pulling = false
            }
            val overScrolled = overScrollBy(
                pullDelta = screenMoving,
                screenSign = direction,
                edge = edge
            )
            if (!pullConsumed && !overScrolled) return Offset.Zero
            // 拉动阶段消费全部正在拖动的滚动量，使列表本身不移动
            return available
        }

        override fun onPostScroll(consumed: Offset,available: Offset,source: NestedScrollSource
        ): Offset = Offset.Zero

        // Consumes the remaining velocity only after a release that followed a pull or overscroll.
        override suspend fun onPreFling(available: Velocity): Velocity {
            return if (releasedFromPull) available else Velocity.Zero
        }

        override suspend fun onPostFling(consumed: Velocity,
            available: Velocity
        ): Velocity = super.onPostFling(consumed, available)
    }

    val isRunning: Boolean get() = reboundJob?.isActive == true

    /**
     * Maps the list row to an array row. For example, with an End anchor and arrayLastRow 20, list
     * row 18 reads array row 2. Rows outside 0 until `rows` get only the overscroll offset.
     */
    fun translationOf(row: Int): Float {
        // 读取 frame，使数组变化也能触发 Compose 重组
        @Suppress("UNUSED_EXPRESSION") frame
        val overScrollTranslation = overScroll.offset * overScrollSign
        val edge = arrayEdge ?: return overScrollTranslation
        val arrayRow = if (edge == SpringChainEdge.Start) row else arrayLastRow - row
        val springTranslation = if (arrayRow in 0 until rows) {current[arrayRow] * axisSign } else{ 0f}
        return overScrollTranslation + springTranslation
    }

    /**
     * Converts the spring parameters and reads the layout direction and axis. Array resizing is
     * skipped while a rebound runs, because the coroutine is still using the arrays; it happens on
     * a later call.
     */
    internal fun configure(mainTension: Float,mainFriction: Float, attachmentTension: Float,
                           attachmentFriction: Float,maxRows: Int,
                           transCalculator: SpringChainTransCalculator,
                           accumulate: Boolean,
                           layoutDirection: LayoutDirection,
                           windowSize: IntSize
    ) {
        this.mainTension = tensionFromOrigami(mainTension.toDouble())
        this.mainFriction = frictionFromOrigami(mainFriction.toDouble())
        this.attachmentTension = tensionFromOrigami(attachmentTension.toDouble())
        this.attachmentFriction = frictionFromOrigami(attachmentFriction.toDouble())
        this.transCalculator = transCalculator
        this.accumulate = accumulate
        rtl = layoutDirection == LayoutDirection.Rtl
        isVertical = target.isVertical
        // For example, a window height of 2000 gives an overscroll range of 600.
        overScrollRange = (if (isVertical) windowSize.height else windowSize.width) * OVER_SCROLL_DIST_FACTOR

        val wantCapacity = maxRows.coerceAtLeast(1)
        if (wantCapacity != capacity && !isRunning) resize(wantCapacity)
    }

    /**
     * Drops all spring state; with `rows` at 0 and `arrayEdge` null, translationOf returns only
     * the overscroll offset until the next pull.
     */
    private fun resize(newCapacity: Int) {
        capacity = newCapacity
        current = FloatArray(newCapacity)
        last = FloatArray(newCapacity)
        position = DoubleArray(newCapacity)
        velocity = DoubleArray(newCapacity)
        previousPosition = DoubleArray(newCapacity)
        previousVelocity = DoubleArray(newCapacity)
        tempPosition = DoubleArray(newCapacity)
        tempVelocity = DoubleArray(newCapacity)
        endValue = DoubleArray(newCapacity)
        startValue = DoubleArray(newCapacity)
        accumulator = DoubleArray(newCapacity)
        wasAtRest = BooleanArray(newCapacity)
        active = BooleanArray(newCapacity)
        rows = 0
        arrayEdge = null
        frame++
    }

    /**
     * Returns true when the uniform overscroll offset took the delta. A delta that deepens an edge
     * pull starts or extends the drag. A delta against a non-zero offset drags it back. Any other
     * case returns false.
     */
    private fun overScrollBy(pullDelta: Float,screenSign: Float,edge: SpringChainEdge?
    ): Boolean {
        val axis = overScroll
        val offset = axis.offset
        val oppositeEdge = (edge == SpringChainEdge.Start && pullDelta > 0f) || (edge == SpringChainEdge.End && pullDelta < 0f)
        if (offset == 0f || pullDelta.sign == offset.sign) {
            if (!oppositeEdge) return false
            overScrollJob?.cancel()
            overScrollSign = screenSign
            axis.drag(pullDelta, overScrollRange)
        } else {
            overScrollJob?.cancel()
            axis.dragBack(pullDelta, overScrollRange)
        }
        return true
    }

    /**
     * Freezes a running rebound at its current positions so that the finger can grab the rows
     * where they are.
     */
    internal fun onTouchDown() {
        touching = true
        rawDistance = 0f
        curDistance = 0f
        pulling = false
        releasedFromPull = false
        overScrollJob?.cancel()
        hasReleasedSpring = isRunning
        if (hasReleasedSpring) releaseSpring()
    }

    /**
     * Restarts the raw sum from the damped value, so that the next formalDistance call does not
     * jump.
     */
    internal fun onPointerCountChanged() {
        rawDistance = curDistance
    }

    /**
     * Rebounds from an edge only if the pull is still at that edge. Otherwise, a rebound that was
     * frozen at touch down is resumed through startRebound(null). Overscroll springs back
     * separately.
     */
    internal fun onTouchUp() {
        if (!touching) return
        touching = false
        curDistance = formalDistance(rawDistance, curDistance)
        when {
            curDistance > 0f && !scrollableState.canScrollBackward && pulling -> {
                startRebound(SpringChainEdge.Start)
            }

            curDistance < 0f && !scrollableState.canScrollForward && pulling -> {
                startRebound(SpringChainEdge.End)
            }

            hasReleasedSpring -> startRebound(null)
        }
        val axis = overScroll
        releasedFromPull = pulling || axis.offset != 0f
        pulling = false
        if (axis.offset != 0f) {
            overScrollJob?.cancel()
            overScrollJob = scope.launch { axis.springBack(0f, false, 0f) }
        }
    }

    /**
     * A sign change or zero passes the distance through unchanged. Otherwise the step shrinks as
     * `lastDistance` nears `factor`. For example, viewport 1000 gives maxDistance 500; with
     * `last[0]` at 0, factor is 2000, and going from 200 toward 210 gives ratio 0.9, so the result
     * is 209. A `last[0]` of 100 lowers factor to 1600.
     */
    private fun formalDistance(distance: Float,lastDistance: Float): Float {
        if (lastDistance * distance <= 0f) return distance
        val length = target.viewportLength().toFloat()
        val maxDistance = length * MAX_DISTANCE_RATIO
        val main = if (rows > 0) abs(last[0]) else 0f
        val factor = ((maxDistance - main) / MAX_DISTANCE_FACTOR).coerceAtLeast(0f)
            .coerceAtMost(maxDistance / MAX_DISTANCE_FACTOR)
        val ratio = 1f - abs(lastDistance / factor).coerceIn(0f, 1f)
        return lastDistance + ratio * (distance - lastDistance)
    }

    /**
     * A null edge reuses the current anchor, or else the last edge that was pulled. Switching
     * anchors clears `last`, because those values belonged to the other end. `rows` is capped at
     * `capacity`, so rows past it get no translation.
     */
    private fun updateMoveTranslation(distance: Float,edge: SpringChainEdge?
    ) {
        val newEdge = edge ?: arrayEdge ?: lastMoveEdge
        if (edge != null) lastMoveEdge = edge
        if (arrayEdge != newEdge) {
            arrayEdge = newEdge
            last.fill(0f)
        }
        val lastIndex = target.lastRowIndex()
        if (newEdge == SpringChainEdge.End) arrayLastRow = lastIndex
        rows = (lastIndex + 1).coerceIn(0, capacity)
        appliedEdge = newEdge
        // End anchoring shifts calculator indices by one. With accumulation on, End array row 0
        // sums getTrans(0) and getTrans(1), and Start array row 2 sums getTrans(0..2).
        val offset = if (newEdge == SpringChainEdge.End) 1 else 0
        var accumulatedTranslation = 0f
        var accumulatedIndex = 0
        for (index in 0 until rows) {
            val pureTranslation: Float
            if (accumulate) {
                while (accumulatedIndex <= index + offset) {
                    accumulatedTranslation += transCalculator.getTrans(
                        accumulatedIndex,
                        distance,
                        newEdge
                    )
                    accumulatedIndex++
                }
                pureTranslation = accumulatedTranslation
            } else {
                pureTranslation = transCalculator.getTrans(
                    index + offset,
                    distance,
                    newEdge
                )
            }
            current[index] = pureTranslation + last[index]
        }
        frame++
    }

    /**
     * Cancels the rebound and copies each position into `current` and `last` while `appliedEdge`
     * is still set. It then pins each spring at that position with zero velocity and inactive.
     * Clearing `appliedEdge` stops later spring updates from writing `current`.
     */
    private fun releaseSpring() {
        reboundJob?.cancel()
        reboundJob = null
        for (index in 0 until rows) {
            val preservedPosition = position[index]
            onSpringUpdate(index)
            endValue[index] = preservedPosition
            tempPosition[index] = preservedPosition
            velocity[index] = 0.0
            startValue[index] = preservedPosition
            active[index] = false
        }
        appliedEdge = null
        frame++
    }

    /**
     * Needs an anchor and, for the null edge, a previous rebound. It seeds each spring from
     * `current` and copies `current` into `last`.
     */
    private fun startRebound(edge: SpringChainEdge?) {
        val currentAnchor = arrayEdge ?: return
        if (edge == null && lastReboundEdge == null) return
        lastReboundEdge = currentAnchor
        appliedEdge = currentAnchor
        if (rows == 0) return
        for (index in 0 until rows) {
            val pureTranslation = current[index]
            position[index] = pureTranslation.toDouble()
            startValue[index] = pureTranslation.toDouble()
            velocity[index] = 0.0
            tempPosition[index] = pureTranslation.toDouble()
            tempVelocity[index] = 0.0
            accumulator[index] = 0.0
            wasAtRest[index] = false
            active[index] = true
            last[index] = pureTranslation
        }
        // The control row is the first row from the anchored edge with a position of 0 or more.
        // For example, Start positions [-5,-2,3,8] give control 2. Row 0 then targets -2, row 1
        // targets 3, row 2 targets 0 and row 3 targets 3.
        var control = -1
        if (currentAnchor == SpringChainEdge.Start) {
            for (index in 0 until rows) {
                if (position[index] >= 0.0) {
                    control = index
                    break
                }
            }
            if (control == -1) control = rows - 1
        } else {
            for (index in rows - 1 downTo 0) {
                if (position[index] >= 0.0) {
                    control = index
                    break
                }
            }
            if (control == -1) control = 0
        }
        controlIndex = control
        for (index in 0 until rows) {
            val targetPosition = when {
                index == control -> 0.0
                index < control -> position[index + 1]
                else -> position[index - 1]
            }
            endValue[index] = targetPosition
        }
        frame++

        reboundJob?.cancel()
        // The first withFrameNanos only sets the base time. Each later frame advances the system
        // by the elapsed milliseconds, and the loop ends once no spring moves.
        reboundJob = scope.launch {
            var previousFrameTime = withFrameNanos { time -> time }
            while (true) {
                val currentFrameTime = withFrameNanos { time -> time }
                val deltaMs = (currentFrameTime - previousFrameTime) / 1_000_000.0
                previousFrameTime = currentFrameTime
                if (!advanceSystem(deltaMs)) break
            }
        }
    }

    /**
     * Steps the rows outward from the anchored edge and deactivates rows that have settled. The
     * result stays true while neighbour retargeting leaves any active spring away from rest.
     */
    private fun advanceSystem(deltaMs: Double): Boolean {
        val frontToBack = arrayEdge != SpringChainEdge.End
        var advanced = false
        for (loop in 0 until rows) {
            val index = if (frontToBack) loop else rows - 1 - loop
            if (!active[index]) continue
            if (isAtRest(index)) {
                active[index] = false
            } else {
                advanceSpring(index, deltaMs / 1000.0)
                advanced = true
            }
        }
        frame++
        return advanced || hasActiveSpring()
    }

    private fun hasActiveSpring(): Boolean {
        for (index in 0 until rows) {
            if (active[index] && !isAtRest(index)) return true
        }
        return false
    }

    private fun tension(index: Int): Double =
        if (index == controlIndex) mainTension else attachmentTension

    private fun friction(index: Int): Double =
        if (index == controlIndex) mainFriction else attachmentFriction

    /**
     * Uses a threshold of 0.1 for both velocity and distance; with zero tension, only the velocity
     * test applies.
     */
    private fun isAtRest(index: Int): Boolean =
        abs(velocity[index]) <= REST_THRESHOLD &&
                (abs(endValue[index] - position[index]) <= REST_THRESHOLD || tension(index) == 0.0)

    /**
     * Frame time is capped at 64 ms and split into fixed 1 ms fourth-order steps. For example,
     * 16.7 ms gives 16 steps plus 0.7 ms left over, and with alpha 0.7 position and velocity are
     * blended with the state from before the last step. The remainder carries over to the next
     * frame.
     */
    private fun advanceSpring(index: Int,deltaSeconds: Double) {
        var atRest = isAtRest(index)
        if (atRest && wasAtRest[index]) return
        accumulator[index] += if (deltaSeconds <= MAX_DELTA_TIME_SEC) deltaSeconds else MAX_DELTA_TIME_SEC
        val currentTension = tension(index)
        val currentFriction = friction(index)
        var itemPosition = position[index]
        var itemVelocity = velocity[index]
        var tempItemPosition = tempPosition[index]
        var tempItemVelocity = tempVelocity[index]
        while (accumulator[index] >= SOLVER_TIMESTEP_SEC) {
            accumulator[index] -= SOLVER_TIMESTEP_SEC
            if (accumulator[index] < SOLVER_TIMESTEP_SEC) {
                previousPosition[index] = itemPosition
                previousVelocity[index] = itemVelocity
            }
            val end = endValue[index]
            val aVelocity = itemVelocity
            // The first stage evaluates the force at the stored end-of-step stage position from
            // the previous step.
            val aAcceleration = (end - tempItemPosition) * currentTension - currentFriction * aVelocity
            val bPosition = itemPosition + aVelocity * SOLVER_TIMESTEP_SEC * 0.5
            val bVelocity = itemVelocity + aAcceleration * SOLVER_TIMESTEP_SEC * 0.5
            val bAcceleration = (end - bPosition) * currentTension - currentFriction * bVelocity
            val cPosition = itemPosition + bVelocity * SOLVER_TIMESTEP_SEC * 0.5
            val cVelocity = itemVelocity + bAcceleration * SOLVER_TIMESTEP_SEC * 0.5
            val cAcceleration = (end - cPosition) * currentTension - currentFriction * cVelocity
            val dPosition = itemPosition + cVelocity * SOLVER_TIMESTEP_SEC
            val dVelocity = itemVelocity + cAcceleration * SOLVER_TIMESTEP_SEC
            val dAcceleration = (end - dPosition) * currentTension - currentFriction * dVelocity
            val dxDt = (aVelocity + 2.0 * (bVelocity + cVelocity) + dVelocity) * ONE_SIXTH
            val dvDt = (aAcceleration + 2.0 * (bAcceleration + cAcceleration) + dAcceleration) * ONE_SIXTH
            itemPosition += dxDt * SOLVER_TIMESTEP_SEC
            itemVelocity += dvDt * SOLVER_TIMESTEP_SEC
            tempItemPosition = dPosition
            tempItemVelocity = dVelocity
        }
        tempPosition[index] = tempItemPosition
        tempVelocity[index] = tempItemVelocity
        position[index] = itemPosition
        velocity[index] = itemVelocity
        if (accumulator[index] > 0.0) {
            val alpha = accumulator[index] / SOLVER_TIMESTEP_SEC
            position[index] =
                position[index] * alpha + previousPosition[index] * (1.0 - alpha)
            velocity[index] =
                velocity[index] * alpha + previousVelocity[index] * (1.0 - alpha)
        }
        // When settled, a spring with tension snaps to its target, and a spring without tension
        // adopts its position as the target.
        if (isAtRest(index)) {
            if (currentTension > 0.0) {
                startValue[index] = endValue[index]
                position[index] = endValue[index]
            } else {
                endValue[index] = position[index]
                startValue[index] = endValue[index]
            }
            velocity[index] = 0.0
            atRest = true
        }
        if (wasAtRest[index]) wasAtRest[index] = false
        if (atRest) wasAtRest[index] = true
        onSpringUpdate(index)
    }

    /**
     * Passes the new position outward from the control row as the neighbours' targets. The control
     * row feeds both neighbours, rows before it feed index-1 and rows after it feed index+1.
     */
    private fun onSpringUpdate(index: Int) {
        val center = controlIndex
        val advancedValue = position[index]
        if (center >= 0) {
            val leftOpposite: Int
            val rightOpposite: Int
            if (index == center) {
                leftOpposite = index - 1
                rightOpposite = index + 1
            } else if (index < center) {
                leftOpposite = index - 1
                rightOpposite = -1
            } else {
                leftOpposite = -1
                rightOpposite = index + 1
            }
            if (rightOpposite in 0 until rows) setEndValue(rightOpposite, advancedValue)
            if (leftOpposite in 0 until rows) setEndValue(leftOpposite, advancedValue)
        }
        if (appliedEdge != null) {
            val pureTranslation = advancedValue.toFloat()
            current[index] = pureTranslation
            last[index] = pureTranslation
        }
    }

    /**
     * An unchanged target on a resting spring is ignored; any other change reactivates the spring
     * from its current position.
     */
    private fun setEndValue(index: Int,value: Double) {
        if (endValue[index] == value && isAtRest(index)) return
        startValue[index] = position[index]
        endValue[index] = value
        active[index] = true
    }

    private companion object {
        const val MAX_DISTANCE_RATIO = 0.5f
        const val MAX_DISTANCE_FACTOR = 0.25f
        const val OVER_SCROLL_DIST_FACTOR = 0.3f
        const val REST_THRESHOLD = 0.1
        const val SOLVER_TIMESTEP_SEC = 0.001
        const val MAX_DELTA_TIME_SEC = 0.064
        const val ONE_SIXTH = 1.0 / 6.0

        /**
         * A zero input stays zero, which removes the spring force. For example, tension 40 becomes
         * 230.2, and friction 7 becomes 22.
         */
        fun tensionFromOrigami(v: Double): Double =
            if (v == 0.0) 0.0 else (v - 30.0) * 3.62 + 194.0

        fun frictionFromOrigami(v: Double): Double =
            if (v == 0.0) 0.0 else (v - 8.0) * 3.0 + 25.0
    }
}
