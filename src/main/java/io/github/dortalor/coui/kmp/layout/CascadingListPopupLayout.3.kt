package io.github.dortalor.coui.kmp.layout

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntRect
import io.github.dortalor.coui.kmp.basic.DropdownColors
import io.github.dortalor.coui.kmp.basic.DropdownEntry
import io.github.dortalor.coui.kmp.basic.DropdownItem
import io.github.dortalor.coui.kmp.basic.PopupGestureRelay
import io.github.dortalor.coui.kmp.basic.PopupListRole
import io.github.dortalor.coui.kmp.basic.localPopupListRole
import io.github.dortalor.coui.kmp.basic.popupCornerRadius
import io.github.dortalor.coui.kmp.basic.popupCornerWeight
import io.github.dortalor.coui.kmp.squircle.addSquircleRect
import kotlinx.coroutines.coroutineScope

private val CascadingPopupCornerRadius = popupCornerRadius

// Registers the sub panel with the gesture relay for as long as the effect is active.
private fun DisposableEffectScope.cascadingSubPanelEffect(
    relay: PopupGestureRelay,
    panel: CascadeSubPanel,
): DisposableEffectResult {
    relay.subPanel = panel
    return onDispose {
        // Clear only if the relay still holds this panel, so a replacement panel registered before
        // this one is disposed stays registered.
        if (relay.subPanel === panel) {
            relay.subPanel = null
        }
    }
}

// Records a row's bounds relative to the main list while no item is expanded.
private fun recordItemBounds(
    holder: CascadeGeometryHolder,
    map: SnapshotStateMap<DropdownItem, IntRect>,
    state: MutableState<DropdownItem?>,
    item: DropdownItem,
    coordinates: LayoutCoordinates,
) {
    val mainCoords = holder.mainCoordinates
    if (mainCoords != null &&
        mainCoords.isAttached &&
        coordinates.isAttached &&
        state.value == null
    ) {
        // Both coordinates must be attached, or localPositionOf cannot relate them.
        val position = mainCoords.localPositionOf(coordinates, Offset.Zero)
        map[item] = IntRect(
            position.x.toInt(),
            position.y.toInt(),
            position.x.toInt() + coordinates.size.width,
            position.y.toInt() + coordinates.size.height,
        )
    }
}

private fun Modifier.cascadeBand(
    geometryHolder: CascadeGeometryHolder,
    progress: () -> Float,
): Modifier =
    layout { measurable, constraints ->
        val fill = progress()
        // Progress is read here rather than in composition, so each animation frame only reruns
        // layout.
        val top = geometryHolder.bandTop(fill)
        val height = geometryHolder.bandHeight(fill, constraints.maxHeight.toFloat())
        val placeable =
            measurable.measure(
                Constraints.fixed(constraints.maxWidth, height.toInt()),
            )
        // The reported size is always the full incoming maximum; only the child's height and
        // vertical offset follow the band.
        layout(constraints.maxWidth, constraints.maxHeight) {
            placeable.place(0, top.toInt())
        }
    }

private fun Modifier.cascadeContentClip(
    geometryHolder: CascadeGeometryHolder,
    progress: () -> Float,
    squircleEnabled: Boolean,
): Modifier =
    drawWithCache {
        val clipPath = Path()
        val cornerRadiusPx = CascadingPopupCornerRadius.toPx()
        onDrawWithContent {
            val fill = progress()
            val top = geometryHolder.bandTop(fill)
            val height = geometryHolder.bandHeight(fill, size.height)
            // At zero or negative band height nothing is drawn at all.
            if (height <= 0f) return@onDrawWithContent
            // The path is reused across frames and reset in place each draw.
            clipPath.rewind()
            clipPath.addSquircleRect(
                width = size.width,
                height = height,
                cornerRadiusPx = cornerRadiusPx,
                cornerWeight = popupCornerWeight,
                squircleEnabled = squircleEnabled,
            )
            // The shape is built at the origin and then shifted down to the band's top edge.
            clipPath.translate(Offset(0f, top))
            clipPath(clipPath, ClipOp.Intersect) {
                this@onDrawWithContent.drawContent()
            }
        }
    }

private fun Modifier.blockPopupTouches(): Modifier =
    pointerInput(Unit) {
        awaitEachGesture {
            // The Initial pass lets this see each event before the popup's children do.
            val down = awaitFirstDown(pass = PointerEventPass.Initial)
            val blockThreshold = viewConfiguration.touchSlop
            do {
                val event = awaitPointerEvent(
                    pass = PointerEventPass.Initial
                )
                val drag = event.changes
                    .firstOrNull { it.id == down.id }
                    ?: break
                val moved =
                    drag.position -
                        down.position
                val pivoted =
                    drag.positionChange() != Offset.Zero &&
                        (
                            drag.pressed ||
                                event.type == PointerEventType.Press
                        )
                // Distance is measured from the down point, not per frame; past touch slop every
                // pressed or just-released change is consumed so children lose the gesture.
                if (moved.getDistance() > blockThreshold) {
                    event.changes.forEach {
                        if (it.pressed ||
                            it.previousPressed
                        ) {
                            it.consume()
                        }
                    }
                }
            } while (
                pivoted || event.type != PointerEventType.Release
            )
        }
    }

private fun Modifier.mainAreaDismiss(
    geometryHolder: CascadeGeometryHolder,
    touchSlop: Float,
    active: () -> Boolean,
    entered: () -> Boolean,
    onCollapse: () -> Unit,
): Modifier =
    pointerInput(Unit) {
        coroutineScope {
            awaitEachGesture {
                // Downs already consumed by rows are still observed.
                val down = awaitFirstDown(
                    requireUnconsumed = false,
                    pass = PointerEventPass.Initial,
                )
                // Both checks are made once, at the down; later changes to them do not end
                // tracking.
                if (!active()) return@awaitEachGesture
                if (geometryHolder.mainCoordinates?.isAttached != true) return@awaitEachGesture
                // Limits onCollapse to one call per gesture.
                var collapsed = false
                do {
                    val event = awaitPointerEvent(PointerEventPass.Initial)
                    val change = event.changes
                        .firstOrNull { it.id == down.id }
                        ?: break
                    // Collapse once the finger travels past the slop without entering the sub panel.
                    if (!collapsed &&
                        !entered() &&
                        (change.position - down.position).getDistance() > touchSlop
                    ) {
                        collapsed = true
                        onCollapse()
                    }
                } while (change.pressed)
            }
        }
    }

@Composable
private fun CascadingMainList(
    entries: List<DropdownEntry>,
    expandedItem: DropdownItem?,
    holdExpandedRow: Boolean,
    dropdownColors: DropdownColors,
    onExpand: (DropdownItem) -> Unit,
    onLeafSelected: (DropdownItem) -> Unit,
    onAnchorRow: (DropdownItem, LayoutCoordinates) -> Unit,
) {
    // Rows composed inside read the Main list role.
    CompositionLocalProvider(localPopupListRole provides PopupListRole.Main) {
        CascadingMainColumn(
            entries = entries,
            expandedItem = expandedItem,
            holdExpandedRow = holdExpandedRow,
            dropdownColors = dropdownColors,
            onExpand = onExpand,
            onLeafSelected = onLeafSelected,
            onAnchorRow = onAnchorRow,
        )
    }
}
