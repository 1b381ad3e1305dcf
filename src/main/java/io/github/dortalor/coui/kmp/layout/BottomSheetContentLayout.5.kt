package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlin.math.abs
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

private fun updateDimAlpha(
    state: BottomSheetPanelState,
    geometryState: State<SheetGeometry>,
    offset: Float
) {
    val geometry = geometryState.value
    state.dimAlpha.floatValue =
        when {
            // Full dim while the sheet is at or above expanded, for handle panels, and until the
            // container has a height, which also avoids dividing by zero. For example, offset 300
            // in a 1200 px container gives alpha 0.75.
            geometry.handlePanel ||
                offset <= 0f ||
                geometry.containerPx <= 0f ->
                    1f
            else -> 1f - (offset / geometry.containerPx).coerceIn(0f, 1f)
        }
}

private fun settleOffsetFor(
    state: BottomSheetPanelState,
    allowPullUpBeyondExpanded: Boolean,
    allowDragBelowCollapsed: Boolean,
    geometryState: State<SheetGeometry>,
    offset: Float,
    delta: Float
): Float {
    val geometry = geometryState.value
    val maxHeightPx = geometry.panelHeightPx(state.heightPx.intValue)
    val maxPullUpPx =
        if (allowPullUpBeyondExpanded) geometry.maxPullUpPx(maxHeightPx) else 0f
    // Dragging above the expanded position is damped by PullUpFriction.
    val requested = when {
        // Already above expanded, so the drag is damped and capped at maxPullUpPx. The outer minOf
        // stops an upward drag from ever moving the sheet down.
        delta < 0f && offset <= 0f -> minOf(offset, max(delta * PullUpFriction + offset, -maxPullUpPx))
        delta < 0f -> {
            val nested = delta + offset
            // Only the part that crosses above expanded is damped. For example, offset 20 and
            // delta -50 give -30 × PullUpFriction.
            if (nested >= 0f) nested else max(nested * PullUpFriction, -maxPullUpPx)
        }
        else -> offset + delta
    }
    // Downward moves stop at the collapsed offset. If the sheet is already past it, max keeps it
    // from jumping back up.
    return if (!allowDragBelowCollapsed && requested > offset) {
        minOf(requested, max(offset, geometry.collapsedOffset(maxHeightPx)))
    } else {
        requested
    }
}

private fun launchSettle(
    settleJob: MutableState<Job?>,
    isSettling: MutableState<Boolean>,
    scope: CoroutineScope,
    state: BottomSheetPanelState,
    lastNestedDelta: MutableFloatState,
    pressDownState: MutableIntState,
    allowDismiss: Boolean,
    onTargetResolved: (Int) -> Unit,
    geometryState: State<SheetGeometry>,
    containerHeightState: State<Float>,
    animationSpec: State<AnimationSpec<Float>?>,
    velocityThreshold: State<Float>,
    positionThreshold: State<Float?>,
    velocity: Float,
    nested: Boolean
) {
    // Only one settle job runs at a time. The finally block clears isSettling even when the job is
    // cancelled.
    settleJob.value?.cancel()
    isSettling.value = true
    settleJob.value = scope.launch {
        try {
            val geometry = geometryState.value
            val target = resolveSettleTarget(
                geometry,
                geometry.panelHeightPx(state.heightPx.intValue),
                state.currentOffset(),
                velocity,
                nested,
                lastNestedDelta.floatValue,
                pressDownState.intValue,
                allowDismiss
            )
            onTargetResolved(target)
        } finally {
            isSettling.value = false
        }
    }
}

private fun onDrag(
    updateStateOffset: (Float) -> Unit,
    mapGeometryToDragOffset: (Float, Float) -> Float,
    state: BottomSheetPanelState,
    delta: Float
) {
    updateStateOffset(mapGeometryToDragOffset(state.currentOffset(), delta))
}

private fun onRestStateChanged(
    onRestStateChanged: () -> Unit,
    statePrevRestState: MutableIntState,
    state: BottomSheetPanelState
) {
    onRestStateChanged()
    // The previous rest state is updated after the callback, so the callback still sees the old
    // value.
    statePrevRestState.intValue = state.restState.intValue
}

/**
 * Picks the panel state to settle to from the current offset, the fling velocity
 * or, for nested scrolling, the direction of the last nested delta.
 */
internal fun resolveSettleTarget(
    geometry: SheetGeometry,
    heightPx: Float,
    offset: Float,
    velocity: Float,
    nested: Boolean,
    lastNestedDelta: Float,
    pressDownState: Int,
    allowDismiss: Boolean
): Int {
    val travelPx = geometry.travelPx(heightPx)
    val collapsedOffset = geometry.collapsedOffset(heightPx)
    // Only a handle panel in portrait has a half-expanded stop.
    val singleStop = !geometry.handlePanel || geometry.landscape
    val halfOffset = geometry.halfOffset(heightPx)
    // Handle panels hide only from at or below collapsed, when offset plus 0.1 × velocity lands
    // more than HideThreshold peek heights past collapsed.
    val canHide = allowDismiss &&
        (!geometry.handlePanel ||
            (offset >= collapsedOffset &&
                abs(0.1f * velocity + offset - collapsedOffset) / geometry.peekPx > HideThreshold))

    var target = if (singleStop) {
        if (abs(offset) < abs(offset - collapsedOffset)) PanelState.Expanded else PanelState.Collapsed
    } else if (offset < halfOffset) {
        if (offset < abs(offset - collapsedOffset)) PanelState.Expanded else PanelState.HalfExpanded
    } else if (abs(offset - halfOffset) < abs(offset - collapsedOffset)) {
        PanelState.HalfExpanded
    } else {
        PanelState.Collapsed
    }

    val betweenHalfAndCollapsed = offset > halfOffset && offset < collapsedOffset
    // A downward fling that started from HalfExpanded and is already below it continues to
    // Collapsed.
    val downwardTarget =
        if (!singleStop &&
            (pressDownState != PanelState.HalfExpanded || !betweenHalfAndCollapsed) &&
            abs(offset - halfOffset) < abs(offset - collapsedOffset)
        ) PanelState.HalfExpanded else PanelState.Collapsed
    val upwardTarget =
        if (!singleStop && offset > halfOffset) PanelState.HalfExpanded else PanelState.Expanded

    // Nested scrolling uses the last delta's sign instead of velocity. A zero delta keeps the
    // position-based target.
    if (nested) {
        if (lastNestedDelta < 0f) {
            target = upwardTarget
        } else if (canHide) {
            target = PanelState.Hidden
        } else if (lastNestedDelta != 0f) {
            target = downwardTarget
        }
    } else if (velocity < 0f) {
        target = upwardTarget
    } else if (canHide) {
        // Hide on a fast fling or past half the travel. Otherwise snap back to the nearer open
        // stop.
        target = if (velocity > HideVelocityThreshold || offset > travelPx / 2f) {
            PanelState.Hidden
        } else if (!singleStop && abs(offset) >= abs(offset - halfOffset)) {
            PanelState.HalfExpanded
        } else {
            PanelState.Expanded
        }
    } else if (velocity != 0f) {
        target = downwardTarget
    }

    // A collapsed offset of zero or less coincides with expanded.
    return if (target == PanelState.Collapsed && collapsedOffset <= 0f) PanelState.Expanded else target
}
