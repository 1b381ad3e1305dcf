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
internal fun inputFieldPanelVisible(enabled: Boolean, iconExpand: SearchBarIconExpand?, innerPressed: MutableState<Boolean>): Boolean =
    !enabled || iconExpand?.interactive?.invoke() == false || innerPressed.value

/**
 * The field's touch motion is suppressed until an icon expand has settled open, and while an inner
 * button is pressed.
 */
internal fun inputFieldPanelHidden(iconExpand: SearchBarIconExpand?, innerPressed: MutableState<Boolean>): Boolean =
    iconExpand?.touchMotionEnabled?.invoke() == false || innerPressed.value

/**
 * Narrows the edit text by the end action's reach as the action slides in beside the capsule, and
 * keeps the width it took from the text in [overflow].
 */
internal fun Modifier.searchBarEditFrame(capsuleInfo: SearchBarCapsuleInfo, overflow: IntArray): Modifier =
    layout { measurable, constraints ->
        val progress = capsuleInfo.stateProgress?.invoke()
        if (progress == null || !constraints.hasBoundedWidth) {
            overflow[0] = 0
            val placeable = measurable.measure(constraints)
            return@layout layout(placeable.width, placeable.height) { placeable.placeRelative(0, 0) }
        }
        val shrinkPx = capsuleInfo.actionReachPx
        val width = searchBarEditFrameMeasureWidth(constraints.maxWidth - shrinkPx, shrinkPx, 1f - progress)
            .coerceIn(0, constraints.maxWidth)
        overflow[0] = constraints.maxWidth - width
        val placeable = measurable.measure(constraints.copy(minWidth = width, maxWidth = width))
        layout(constraints.maxWidth, placeable.height) { placeable.placeRelative(0, 0) }
    }

/** One inner button of the input, centred in a square of SearchBarDefaults.innerButtonSize. */
@Composable
internal fun SearchBarInnerButtonSlot(content: @Composable () -> Unit) {
    Box(Modifier.size(SearchBarDefaults.innerButtonSize), contentAlignment = Alignment.Center) {
        content()
    }
}
