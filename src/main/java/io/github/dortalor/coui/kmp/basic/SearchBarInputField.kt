package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.constrainWidth

/**
 * Places the input widened by [horizontalPadding] on each side, so it spills past both edges of
 * the width reported to the parent.
 */
internal fun inputFieldPlacement(placeable: Placeable, horizontalPadding: Int, scope: Placeable.PlacementScope) {
    with(scope) { placeable.placeRelative(-horizontalPadding, 0) }
}

/**
 * Records the pointer pressing an inner button (the clear button) in [ids] until it lifts, so the
 * field around it can tell that press from its own.
 */
internal suspend fun PointerInputScope.trailingIconsPointerHandler(ids: Array<PointerId?>) {
    awaitEachGesture {
        val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
        ids[0] = down.id
        waitForUpOrCancellation(PointerEventPass.Initial)
        ids[0] = null
    }
}

/**
 * Sets [innerPressed] while the field is pressed by the pointer an inner button recorded in [ids],
 * so the field's panel keeps its spotlight and touch motion out of that press.
 */
internal fun inputFieldPointerHandler(ids: Array<PointerId?>, innerPressed: MutableState<Boolean>) =
    PointerInputEventHandler {
        awaitEachGesture {
            // The inner buttons see the down before the field on the Main pass, so ids is current.
            val down = awaitFirstDown(requireUnconsumed = false)
            innerPressed.value = down.id == ids[0]
            waitForUpOrCancellation()
            innerPressed.value = false
        }
    }

/**
 * The field's spotlight is suppressed while disabled, while an icon expand is not interactive yet,
 * and while an inner button is pressed.
 */
internal fun inputFieldSpotLightSuppressed(enabled: Boolean, iconExpand: SearchBarIconExpand?, innerPressed: MutableState<Boolean>): Boolean =
    !enabled || iconExpand?.interactive?.invoke() == false || innerPressed.value

/**
 * The field's touch motion is suppressed until an icon expand has settled open, and while an inner
 * button is pressed.
 */
internal fun inputFieldPanelHidden(iconExpand: SearchBarIconExpand?, innerPressed: MutableState<Boolean>): Boolean =
    iconExpand?.touchMotionEnabled?.invoke() == false || innerPressed.value

/**
 * While the end action slides in and the input narrows by up to the action's reach, measures the
 * edit text as wide as before (snapping to the narrow width near the end, see
 * searchBarEditFrameMeasureWidth) so it does not reflow, and keeps the extra width in [overflow].
 */
internal fun Modifier.searchBarEditFrame(capsuleInfo: SearchBarCapsuleInfo, overflow: IntArray): Modifier =
    layout { measurable, constraints ->
        val progress = capsuleInfo.stateProgress?.invoke()
        val width = if (progress == null || !constraints.hasBoundedWidth) {
            constraints.maxWidth
        } else {
            searchBarEditFrameMeasureWidth(constraints.maxWidth, capsuleInfo.actionReachPx, progress.coerceIn(0f, 1f))
        }
        overflow[0] = if (constraints.hasBoundedWidth) width - constraints.maxWidth else 0
        val placeable = if (width == constraints.maxWidth) {
            measurable.measure(constraints)
        } else {
            measurable.measure(constraints.copy(minWidth = width, maxWidth = width))
        }
        layout(constraints.constrainWidth(placeable.width), placeable.height) { placeable.placeRelative(0, 0) }
    }

/** One inner button of the input, centred in a square of SearchBarDefaults.innerButtonSize. */
@Composable
internal fun SearchBarInnerButtonSlot(content: @Composable () -> Unit) {
    Box(Modifier.size(SearchBarDefaults.innerButtonSize), contentAlignment = Alignment.Center) {
        content()
    }
}
