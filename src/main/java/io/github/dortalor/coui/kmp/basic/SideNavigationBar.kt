/*
 * Lays out a side drawer beside the main content, with a scrim mask over the content and a divider
 * at the drawer's edge, all placed from the shared state's progress. The root's measured size
 * picks a mode through SideNavigationBarDefaults.drawerMode, and a LaunchedEffect hands that mode
 * and the latest edit flag to the state. The measure policy works out the mode again from its own
 * constraints. In docked mode the content shifts and narrows by the drawer offset, and the scrim
 * dims only while editing; otherwise the drawer slides over the content, and the scrim follows
 * progress and closes the drawer on a tap.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MultiContentMeasurePolicy
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Constraints

import io.github.dortalor.coui.kmp.theme.COUITheme

import kotlin.math.abs
import kotlin.math.roundToInt

import kotlinx.coroutines.launch

@Composable
fun rememberSideNavigationBarState(initialOpen: Boolean = false): SideNavigationBarState {
    // rememberSaveable restores the state through SideNavigationBarState.Saver after recreation,
    // so initialOpen only matters the first time the state is created.
    return rememberSaveable(saver = SideNavigationBarState.Saver) {
        SideNavigationBarState(initialOpen)
    }
}

@Composable
fun SideNavigationBar(
    drawerContent: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    state: SideNavigationBarState = rememberSideNavigationBarState(),
    parentChildHierarchy: Boolean = false,
    editMode: Boolean = false,
    editModeMask: Boolean = true,
    drawerColor: Color = COUITheme.colorScheme.backgroundWithCard,
    maskColor: Color = SideNavigationBarDefaults.maskColor,
    dividerColor: Color = DividerDefaults.dividerColor,
    content: @Composable () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    val containerSize = LocalWindowInfo.current.containerSize
    // Read through rememberUpdatedState so the effect keyed on mode and state sees the current
    // editMode without restarting each time that flag flips.
    val currentEditMode by rememberUpdatedState(editMode)
    // Stays null until the first onSizeChanged callback, and the effect below skips null, so the
    // state gets no mode before the layout has a size.
    var mode by remember { mutableStateOf<SideNavigationBarMode?>(null) }

    LaunchedEffect(mode, state) {
        val currentMode = mode ?: return@LaunchedEffect
        state.applyMode(currentMode, currentEditMode)
    }

    val isDocked = state.mode == SideNavigationBarMode.Docked
    val editMaskProgress = remember { Animatable(0f) }
    val targetEditMask = if (editMode && editModeMask && isDocked) 1f else 0f
    // The duration scales with the distance left. A full 0 to 1 run takes
    // EDIT_MASK_DURATION_MILLIS, and a run with 0.5 left takes half of it.
    LaunchedEffect(targetEditMask) {
        // Returning when already at the target avoids starting a zero-length animation.
        if (editMaskProgress.value == targetEditMask) return@LaunchedEffect
        editMaskProgress.snapTo(SideNavigationBarDefaults.EditMaskEasing.transform(editMaskProgress.value))
        editMaskProgress.animateTo(
            targetValue = targetEditMask,
            animationSpec = tween(
                durationMillis = (abs(targetEditMask - editMaskProgress.value) * SideNavigationBarDefaults.EDIT_MASK_DURATION_MILLIS).roundToInt(),
                easing = LinearEasing,
            ),
        )
    }
    // The scrim takes input only while docked and editing, or while not docked and open; otherwise
    // it has no pointer handler and does not intercept touches.
    val maskModifier = if (if (isDocked) editMode else state.isOpen) {
        Modifier.pointerInput(isDocked, editMode, state) {
            // A tap on the scrim (released within touch slop) closes a non-docked drawer.
            awaitEachGesture {
                // requireUnconsumed = false lets the scrim claim a press even if something else
                // consumed it, and consuming it keeps it from reaching the content underneath.
                val down = awaitFirstDown(requireUnconsumed = false)
                down.consume()
                var up: PointerInputChange? = null
                while (true) {
                    val event = awaitPointerEvent()
                    // If the tracked pointer drops out of the event, the loop ends with up still
                    // null, so no close happens.
                    val change = event.changes.firstOrNull { it.id == down.id } ?: break
                    change.consume()
                    if (!change.pressed) {
                        up = change
                        break
                    }
                }
                // Only an undocked tap closes the drawer; in docked edit mode the scrim just
                // swallows the gesture.
                if (up != null &&
                    (up.position - down.position).getDistance() < viewConfiguration.touchSlop &&
                    !isDocked &&
                    !editMode
                ) {
                    scope.launch { state.close() }
                }
            }
        }
    } else {
        Modifier
    }

    Layout(
        contents = listOf(
            content,
            {
                Box(
                    modifier = maskModifier.drawBehind {
                        // When docked, the eased edit progress is scaled by drawer progress, so
                        // the mask shows only while editing with the drawer out.
                        val alpha = if (state.mode == SideNavigationBarMode.Docked) {
                            SideNavigationBarDefaults.EditMaskEasing.transform(editMaskProgress.value) * state.progress
                        } else {
                            state.progress
                        }
                        if (alpha > 0f) {
                            // The mask colour's own alpha is multiplied by the computed factor,
                            // never replaced.
                            drawRect(color = maskColor.copy(alpha = maskColor.alpha * alpha))
                        }
                    },
                )
            },
            {
                Box(modifier = Modifier.background(color = drawerColor)) {
                    drawerContent()
                }
            },
            {
                Box(modifier = Modifier.background(color = dividerColor))
            },
        ),
        modifier = modifier
            .clipToBounds()
            .onSizeChanged { size ->
                mode = SideNavigationBarDefaults.drawerMode(
                    width = with(density) { size.width.toDp() },
                    height = with(density) { size.height.toDp() },
                    parentChildHierarchy = parentChildHierarchy,
                )
            },
        measurePolicy = remember(containerSize, parentChildHierarchy, state) {
            MultiContentMeasurePolicy { childMeasures, constraints ->
                val mainContent = childMeasures[0]
                val mask = childMeasures[1]
                val drawer = childMeasures[2]
                val divider = childMeasures[3]
                // An unbounded width falls back to minWidth, and an unbounded height falls back to
                // the window container height.
                val width = if (constraints.hasBoundedWidth) constraints.maxWidth else constraints.minWidth
                val height = if (constraints.hasBoundedHeight) constraints.maxHeight else containerSize.height
                val mode = SideNavigationBarDefaults.drawerMode(
                    width = width.toDp(),
                    height = height.toDp(),
                    parentChildHierarchy = parentChildHierarchy,
                )
                // coerceAtMost keeps the drawer no wider than the layout itself.
                val drawerWidth = SideNavigationBarDefaults.drawerWidth(
                    width = width.toDp(),
                    height = height.toDp(),
                    mode = mode,
                ).roundToPx().coerceAtMost(width)
                // With drawerWidth 300 and progress 0.5, the offset is 150. The drawer is placed
                // at x = -150, so its trailing half shows, and the mask starts at 150.
                val drawerOffset = (drawerWidth * state.progress).roundToInt()
                // Only docked mode pushes the content aside; in other modes the drawer overlaps
                // the content.
                val mainOffset = if (mode == SideNavigationBarMode.Docked) drawerOffset else 0

                // In docked mode the content is narrowed by the offset, so it fits beside the
                // drawer instead of running off the edge.
                val contentPlaceables = mainContent.map { placeable ->
                    placeable.measure(Constraints.fixed(width = width - mainOffset, height = height))
                }
                val maskPlaceables = mask.map { placeable ->
                    placeable.measure(Constraints.fixed(width = width - drawerOffset, height = height))
                }
                val drawerPlaceables = drawer.map { placeable ->
                    placeable.measure(Constraints.fixed(width = drawerWidth, height = height))
                }
                // Rounding a thin divider could give zero pixels, so the width is held at a
                // minimum of 1.
                val dividerWidth = maxOf(1, SideNavigationBarDefaults.DividerThickness.roundToPx())
                val dividerPlaceables = divider.map { placeable ->
                    placeable.measure(Constraints.fixed(width = dividerWidth, height = height))
                }

                layout(width = width, height = height) {
                    contentPlaceables.forEach { it.placeRelative(x = mainOffset, y = 0) }
                    maskPlaceables.forEach { it.placeRelative(x = drawerOffset, y = 0) }
                    drawerPlaceables.forEach { it.placeRelative(x = drawerOffset - drawerWidth, y = 0) }
                    // The divider is drawn only while part of the drawer is visible, at the
                    // drawer's trailing edge, where it overlaps the first pixels of mask and
                    // content.
                    if (drawerOffset > 0) {
                        dividerPlaceables.forEach { it.placeRelative(x = drawerOffset, y = 0) }
                    }
                }
            }
        },
    )
}
