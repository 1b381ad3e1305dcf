package io.github.dortalor.coui.kmp.layout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

private val PanelPeekHeight = 82.dp
private val PullUpMaxOffset = 28.dp

@Composable
internal fun BottomSheetContentLayout(
    show: Boolean,
    backgroundColor: Color,
    cornerRadius: Dp,
    sheetMaxWidth: Dp,
    outsideMargin: DpSize,
    insideMargin: DpSize,
    dragHandleColor: Color,
    popupHost: @Composable (show: Boolean, content: @Composable () -> Unit) -> Unit,
    modifier: Modifier = Modifier,
    backgroundModifier: Modifier = Modifier,
    title: String? = null,
    startAction: (@Composable () -> Unit)? = null,
    endAction: (@Composable () -> Unit)? = null,
    enableWindowDim: Boolean = true,
    onDismissRequest: (() -> Unit)? = null,
    onDismissFinished: (() -> Unit)? = null,
    defaultWindowInsetsPadding: Boolean = true,
    showDragHandle: Boolean = false,
    handlePanel: Boolean = false,
    showInMaxHeight: Boolean = false,
    allowDismiss: Boolean = true,
    dismissOnClickOutside: Boolean = true,
    draggable: Boolean = true,
    enablePullUp: Boolean = true,
    enableNestedScroll: Boolean = true,
    topInset: Dp? = null,
    materialStroke: Boolean = false,
    showHeader: Boolean = true,
    content: @Composable () -> Unit,
) {
    val state = remember { BottomSheetPanelState() }
    // Read only after the hide animation, so it must be the latest callback rather than the one
    // captured when the effect started.
    val currentOnDismissFinished = rememberUpdatedState(onDismissFinished)
    val showState = rememberUpdatedState(show)
    val density = LocalDensity.current
    val containerSize = LocalWindowInfo.current.containerDpSize
    val statusBarHeightDp = topInset ?: systemTopInset()
    // A handle panel never uses the large-screen layout, whatever the width.
    val isLargeScreen = !handlePanel &&
        containerSize.width >= BottomSheetDefaults.LargeScreenWidthThreshold
    val isLandscape = containerSize.width > containerSize.height
    val geometry = SheetGeometry(
        isLargeScreen = isLargeScreen,
        handlePanel = handlePanel,
        isLandscape = isLandscape,
        containerHeightPx = with(density) { containerSize.height.toPx() },
        statusBarHeightPx = with(density) { statusBarHeightDp.toPx() },
        bottomMarginPx = if (isLargeScreen) {
            with(density) { BottomSheetDefaults.LargeScreenMarginBottom.toPx() }
        } else {
            0f
        },
        peekHeightPx = with(density) { PanelPeekHeight.toPx() },
        pullUpMaxOffsetPx = with(density) { PullUpMaxOffset.toPx() },
    )
    // Effects and gesture handlers read this holder, so they see the latest geometry (after
    // rotation or resize) without restarting.
    val currentGeometry = rememberUpdatedState(geometry)

    // Keyed on show, so toggling it cancels an unfinished show or hide animation. Hiding runs only
    // if the sheet became visible. The callback fires only after visible is cleared and the height
    // is reset, and the early return below then drops the sheet from composition.
    LaunchedEffect(show) {
        if (show) {
            state.animateShow(currentGeometry.value)
        } else if (state.visible.value) {
            state.animateHide(currentGeometry.value)
            state.visible.value = false
            state.heightPx.intValue = 0
            currentOnDismissFinished.value?.invoke()
        }
    }

    // Nothing to compose once the sheet is hidden and its hide animation has finished.
    if (!show && !state.visible.value) return
    val scope = rememberCoroutineScope()
    // Only the latest drag offset matters, so older ones are dropped.
    val dragOffsets = remember { Channel<Float>(Channel.CONFLATED) }
    val currentOnDismissRequest = rememberUpdatedState(onDismissRequest)
    val dismissRequested = remember {
        {
            // With no dismiss callback this does nothing and yields Unit.
            currentOnDismissRequest.value?.invoke() ?: Unit
        }
    }
    val resetGesture = remember(state, currentGeometry) {
        suspend {
            val state = state
            val currentGeometry = currentGeometry
            coroutineScope {
                resetGestureBody(state, currentGeometry)
            }
        }
    }
    // The dismiss sequence runs in the composition scope, so it is cancelled if the sheet leaves
    // composition.
    val dismissFromGesture = remember(scope, showState, resetGesture) {
        {
            val scope = scope
            val onDismissRequest = dismissRequested
            val resetGesture = resetGesture
            val showState = showState

            scope.launch {
                requestDismissFromGesture(
                    onDismissRequest = onDismissRequest,
                    resetGesture = resetGesture,
                    showState = showState,
                )
            }
            Unit }
    }
    // Keyed on a remembered state, so one collector runs for as long as the sheet is composed.
    LaunchedEffect(state) {
        for (offset in dragOffsets) {
            state.dragOffset.snapTo(offset)
            // NaN marks no pending offset. It is cleared only when the snapped value is the
            // pending one, so a newer offset recorded meanwhile is kept.
            if (state.pendingOffset == offset) state.pendingOffset = Float.NaN
        }
    }

    // Keyed on visible rather than show, so the popup stays up until the hide animation has
    // finished.
    val popupState = state.visible.value
    popupHost(popupState) {
        BottomSheetContentLayoutContent(
            show = show,
            scope = scope,
            resetGesture = resetGesture,
            allowDismiss = allowDismiss,
            dismissFromGesture = dismissFromGesture,
            state = state,
            dragOffsets = dragOffsets,
            currentGeometry = currentGeometry,
            enableWindowDim = enableWindowDim,
            isLargeScreen = isLargeScreen,
            dismissOnClickOutside = dismissOnClickOutside,
            statusBarHeightDp = statusBarHeightDp,
            onDismissRequested = dismissRequested,
            modifier = modifier,
            title = title,
            backgroundColor = backgroundColor,
            cornerRadius = cornerRadius,
            sheetMaxWidth = sheetMaxWidth,
            outsideMargin = outsideMargin,
            insideMargin = insideMargin,
            defaultWindowInsetsPadding = defaultWindowInsetsPadding,
            dragHandleColor = dragHandleColor,
            geometry = geometry,
            showDragHandle = showDragHandle,
            handlePanel = handlePanel,
            showInMaxHeight = showInMaxHeight,
            enablePullUp = enablePullUp,
            enableNestedScroll = enableNestedScroll,
            draggable = draggable,
            showHeader = showHeader,
            showState = showState,
            backgroundModifier = backgroundModifier,
            materialStroke = materialStroke,
            startAction = startAction,
            endAction = endAction,
            content = content,
        )
    }
}
