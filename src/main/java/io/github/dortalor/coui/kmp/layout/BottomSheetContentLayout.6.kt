package io.github.dortalor.coui.kmp.layout

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import io.github.dortalor.coui.kmp.effect.MaterialStrokePresets
import io.github.dortalor.coui.kmp.effect.materialStroke
import io.github.dortalor.coui.kmp.squircle.squircleSurface
import io.github.dortalor.coui.kmp.theme.COUIRoundCorner

// Lays out a sheet panel: its background, drag gestures, optional drag handle and header, and content.
@Composable
private fun BottomSheetColumn(
    title: String?,
    startAction: (@Composable () -> Unit)?,
    endAction: (@Composable () -> Unit)?,
    backgroundColor: Color,
    cornerRadius: Dp,
    sheetMaxWidth: Dp,
    outsideMargin: DpSize,
    insideMargin: DpSize,
    defaultWindowInsetsPadding: Boolean,
    dragHandleColor: Color,
    centered: Boolean,
    topInset: Dp,
    showDragHandle: Boolean,
    showInMaxHeight: Boolean,
    showHeader: Boolean,
    draggable: Boolean,
    enableNestedScroll: Boolean,
    panel: BottomSheetPanelState,
    nestedScrollConnection: NestedScrollConnection,
    onDrag: (Float) -> Unit,
    onDragStarted: () -> Unit,
    onDragStopped: (Float) -> Unit,
    modifier: Modifier = Modifier,
    backgroundModifier: Modifier = Modifier,
    materialStroke: Boolean = false,
    content: @Composable () -> Unit
) {
    val windowSize = LocalWindowInfo.current.containerDpSize
    val panelMaxWidth = remember(windowSize, sheetMaxWidth) {
        // The width is the smallest of the caller's cap, the window-based cap and the library-wide
        // cap.
        min(min(sheetMaxWidth, windowSize.couiPanelMaxWidth()), BottomSheetDefaults.panelMaxWidth)
    }
    // Centered panels use the large-screen height cap. Bottom-anchored panels may take the full
    // window height minus topInset.
    val panelMaxHeight = if (centered) {
        windowSize.largeScreenPanelMaxHeight(topInset)
    } else {
        windowSize.height - topInset
    }
    // A bottom-anchored sheet sits on the window edge, so only its top corners are rounded.
    val activePanelCornerRadius = if (centered) cornerRadius else 0.dp
    // These hold the latest callbacks, so the draggable state keeps calling current lambdas after
    // recomposition instead of the ones captured at first composition.
    val onDragUpdated = rememberUpdatedState(onDrag)
    val onDragStartedUpdated = rememberUpdatedState(onDragStarted)
    val onDragStoppedUpdated = rememberUpdatedState(onDragStopped)
    val draggableState = rememberDraggableState { delta -> onDragUpdated.value(delta) }

    // Modifier order matters here. widthIn must precede fillMaxWidth to cap the width, and
    // drawBehind comes before squircleSurface so the drag fill is painted beneath the surface.
    Column(
        modifier = modifier
            .pointerInput(Unit) {
                // Swallows taps on the sheet itself.
                detectTapGestures { }
            }
            .then(
                if (enableNestedScroll) Modifier.nestedScroll(nestedScrollConnection)
                else Modifier
            )
            .draggable(
                state = draggableState,
                orientation = Orientation.Vertical,
                enabled = draggable,
                onDragStarted = { onDragStartedUpdated.value() },
                onDragStopped = { velocity -> onDragStoppedUpdated.value(velocity) }
            )
            .widthIn(max = panelMaxWidth)
            .fillMaxWidth()
            .then(
                if (showInMaxHeight) Modifier.height(panelMaxHeight)
                else Modifier.wrapContentHeight().heightIn(max = panelMaxHeight)
            )
            .onSizeChanged { size ->
                panel.heightPx.intValue = size.height
            }
            .then(
                if (defaultWindowInsetsPadding) Modifier.imePadding() else Modifier
            )
            .padding(horizontal = outsideMargin.width, vertical = 0.dp)
            .drawBehind {
                // Fills the gap left below the panel while it is dragged upwards.
                val currentDragOffset = -panel.dragOffset.value
                // An upward drag makes dragOffset negative. At rest or when pulled down, nothing
                // extra is drawn.
                if (currentDragOffset <= 0f) return@drawBehind
                if (centered) {
                    val radius = activePanelCornerRadius.toPx()
                    // Starts one radius above the panel bottom to cover the panel's rounded bottom
                    // corners, so the stretched part joins the panel as one shape.
                    val rectTopLeftY = size.height - radius
                    val rectHeight = currentDragOffset
                    drawRect(
                        color = backgroundColor,
                        topLeft = Offset(0f, rectTopLeftY),
                        size = Size(size.width, rectHeight)
                    )
                    // The rounded cap's bottom edge sits at the dragged-up bottom. For example,
                    // with radius 24px and a 100px drag, the cap spans height+52 to height+100 and
                    // the rect spans height-24 to height+76, so the two overlap with no seam.
                    val roundRectTopLeftY = (size.height + currentDragOffset) - (radius * 2)
                    drawRoundRect(
                        color = backgroundColor,
                        topLeft = Offset(0f, roundRectTopLeftY),
                        size = Size(size.width, radius * 2),
                        cornerRadius = CornerRadius(radius, radius)
                    )
                } else {
                    // Starts 1px inside the panel and runs 1px longer so no hairline gap shows at
                    // the panel's bottom edge.
                    drawRect(
                        color = backgroundColor,
                        topLeft = Offset(0f, size.height - 1f),
                        size = Size(size.width, currentDragOffset + 1f)
                    )
                }
            }
            .squircleSurface(
                backgroundColor,
                cornerRadius,
                cornerRadius,
                activePanelCornerRadius,
                activePanelCornerRadius,
                COUIRoundCorner.Large.weight
            )
            .then(backgroundModifier)
            .materialStroke(
                MaterialStrokePresets.sheetLight,
                MaterialStrokePresets.sheetDark,
                cornerRadius,
                activePanelCornerRadius,
                materialStroke
            )
            .padding(horizontal = insideMargin.width)
            .padding(bottom = insideMargin.height)
    ) {
        // With the header on, a hidden handle is replaced by a spacer.
        if (showHeader) {
            if (showDragHandle) {
                DragHandleArea(dragHandleColor)
            } else {
                Spacer(Modifier.height(BottomSheetDefaults.dragHandleHiddenHeight))
            }
        }
        // The title row is built only when at least one of title, start or end action exists.
        if (title != null || startAction != null || endAction != null) {
            TitleAndActionsRow(title, startAction, endAction)
        }
        if (showInMaxHeight) {
            // At fixed max height, the content takes all space left under the header.
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                content()
            }
        } else {
            content()
        }
    }
}
