package io.github.dortalor.coui.kmp.layout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.Velocity
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlin.math.max

// BottomSheetContent composable: it remembers sheet state and callbacks, and wires up the
// nested scroll connection that drives the panel.
@Composable
@Suppress("LongParameterList")
private fun BottomSheetContent(
    title: String,
    backgroundColor: Color,
    cornerRadius: Dp,
    sheetMaxWidth: Dp,
    outsideMargin: DpSize,
    insideMargin: DpSize,
    defaultWindowInsetsPadding: Boolean,
    dragHandleColor: Color,
    geometry: SheetGeometry,
    topInset: Dp,
    showDragHandle: Boolean,
    showInMaxHeight: Boolean,
    showHeader: Boolean,
    allowDismiss: Boolean,
    draggable: Boolean,
    enablePullUp: Boolean,
    enableNestedScroll: Boolean,
    panel: BottomSheetPanelState,
    dragSnapChannel: Channel<Float>,
    isShown: () -> Boolean,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    backgroundModifier: Modifier = Modifier,
    materialStroke: Boolean = false,
    startAction: (@Composable () -> Unit)? = null,
    endAction: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // These lambdas are remembered once and must read the latest geometry and callbacks rather
    // than those of the first composition.
    val currentGeometry by rememberUpdatedState(geometry)
    val currentIsShown by rememberUpdatedState(isShown)
    val currentOnDismissRequest by rememberUpdatedState(onDismissRequest)
    val density = LocalDensity.current
    val minFlingVelocityPx by rememberUpdatedState(with(density) { MinFlingVelocity.toPx() })
    val keyboardController by rememberUpdatedState(LocalSoftwareKeyboardController.current)
    val scope = rememberCoroutineScope()
    val job = remember { mutableStateOf<Job?>(null) }
    val isSettling = remember { mutableStateOf(false) }
    val lastNestedDelta = remember { mutableFloatStateOf(0f) }
    // Defaults to Expanded until a drag or nested scroll records the real rest state.
    val pressDownState = remember { mutableIntStateOf(PanelState.Expanded) }

    // 停止正在进行的回弹以及遮罩淡出
    val cancelSettling: () -> Unit = remember(panel) {
        {
            if (isSettling.value) {
                job.value?.cancel()
                isSettling.value = false
            }
            if (panel.maskFadingOut.value) {
                panel.maskJob?.cancel()
                panel.maskFadingOut.value = false
            }
        }
    }

    val applyOffset: (Float) -> Unit = remember {
        { to: Float ->
            val target = clampOffset(currentGeometry, to)
            panel.moveTo(target)
        }
    }

    val moveTo: (Float) -> Unit = remember {
        { to: Float ->
            panel.setPendingOffset(to)
            // The unclamped value is sent; only applyOffset clamps. The trySend result is ignored,
            // so a full channel drops the value without blocking.
            dragSnapChannel.trySend(to)
            applyOffset(to)
        }
    }

    // Helper to process drag distance
    val calculateNewOffset: (Float, Float) -> Float = remember(allowDismiss, enablePullUp) {
        { current: Float, dragDistance: Float ->
            val geo = currentGeometry
            val maxHeight = geo.panelHeightPx(panel.heightPx.intValue)
            val maxOffset = geo.collapsedOffset(maxHeight)
            when {
                // A height of 0 means the panel has not been measured yet, so the offset stays
                // where it is.
                panel.heightPx.intValue == 0 -> current
                // With pull-up disabled, dragging above the expanded position rubber-bands: the
                // overshoot moves at a tenth of the finger. For example, with expandedOffset 0,
                // current 0 and drag -50, the result is -5.
                current + dragDistance < geo.expandedOffset() && !enablePullUp -> geo.expandedOffset() + (current + dragDistance - geo.expandedOffset()) / 10
                current + dragDistance > maxOffset && !allowDismiss -> maxOffset
                else -> clampOffset(geo, current + dragDistance)
            }
        }
    }

    val performSettle: (Float, Boolean) -> Unit = remember(allowDismiss) {
        { velocity: Float, nested: Boolean ->
            job.value?.cancel()
            job.value = scope.launch {
                isSettling.value = true
                try {
                    val geo = currentGeometry
                    val collapsedOffset = geo.collapsedOffset(geo.panelHeightPx(panel.heightPx.intValue))
                    val offset = panel.currentOffset()
                    // 嵌套滚动没有速度时，按最后一次滑动方向判断
                    val direction = if (nested && velocity == 0f) lastNestedDelta.floatValue else velocity
                    val shouldDismiss = allowDismiss && currentIsShown() &&
                        (offset > geo.windowHeightPx || (direction > minFlingVelocityPx && offset >= collapsedOffset))
                    if (shouldDismiss) {
                        keyboardController?.hide()
                        currentOnDismissRequest()
                    } else {
                        // Return to the rest state captured at press-down, so a gesture that does
                        // not dismiss lands back where it started.
                        panel.restState.intValue = pressDownState.intValue
                        applyOffset(panel.restOffset(geo))
                    }
                } finally {
                    isSettling.value = false
                    lastNestedDelta.floatValue = 0f
                }
            }
        }
    }

    val nestedScrollConnection = remember(enableNestedScroll, allowDismiss, draggable) {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                if (enableNestedScroll && draggable && source == NestedScrollSource.UserInput) {
                    cancelSettling()
                    val dragDy = available.y
                    val currentOffset = panel.currentOffset()
                    // 面板未完全展开时，先由面板消耗向上的滑动
                    if (dragDy < 0f && currentOffset > 0f) {
                        val target = (currentOffset + dragDy).coerceAtLeast(0f)
                        val consumedDy = currentOffset - target
                        if (consumedDy != 0f) {
                            lastNestedDelta.floatValue = dragDy
                            moveTo(target)
                            return Offset(0f, -consumedDy)
                        }
                    }
                    return Offset.Zero
                }
                return Offset.Zero
            }

            override fun onPostScroll(
                consumed: Offset,
                available: Offset,
                source: NestedScrollSource,
            ): Offset {
                if (enableNestedScroll && draggable && source == NestedScrollSource.UserInput) {
                    // available.y 是未被内部列表消耗、准备向上传递的触摸滑动距离
                    val dragDy = available.y
                    if (dragDy <= 0f) return Offset.Zero // 向上或水平滚动内容，交由系统正常处理

                    cancelSettling()

                    val geo = currentGeometry
                    val currentOffset = panel.currentOffset()
                    // Record the rest state only when the panel is at rest, so a drag that resumes
                    // mid-move keeps the earlier state.
                    if (currentOffset == panel.restOffset(geo)) {
                        pressDownState.intValue = panel.restState.intValue
                    }
                    lastNestedDelta.floatValue = dragDy

                    // 不允许关闭时，面板最多下移到折叠位置
                    if (!allowDismiss) {
                        val collapsedTarget = geo.collapsedOffset(geo.panelHeightPx(panel.heightPx.intValue))
                        if (currentOffset + dragDy > collapsedTarget) {
                            // If the panel is already below the collapsed position it stays put.
                            // Otherwise it stops at that position; e.g. current 100, collapsed 120
                            // and drag 50 consume 20.
                            val limitedOffset = max(currentOffset, collapsedTarget)
                            moveTo(limitedOffset)
                            return Offset(0f, limitedOffset - currentOffset)
                        }
                    }

                    // 快速滑动时位移减半
                    val actualDragDelta = if (dragDy > NestedFastStepPx) dragDy * 0.5f else dragDy

                    val newShowOffset = calculateNewOffset(currentOffset, actualDragDelta)
                    moveTo(newShowOffset)

                    // Past the window bottom, settle at once. Velocity 0 makes the direction come
                    // from lastNestedDelta.
                    if (newShowOffset > geo.windowHeightPx) {
                        performSettle(0f, true)
                    }

                    // 吞并整个滑动距离，剥夺子元素的滚动权
                    return available
                }
                return Offset.Zero
            }

            override suspend fun onPreFling(available: Velocity): Velocity {
                if (enableNestedScroll && !isSettling.value) {
                    // At rest, the fling is left to the child. During a settle it is ignored so
                    // the running animation is not restarted.
                    if (panel.currentOffset() == panel.restOffset(currentGeometry)) {
                        return Velocity.Zero
                    }
                    performSettle(available.y, true)
                    return available
                }
                return Velocity.Zero
            }

            override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
                if (enableNestedScroll && !isSettling.value) {
                    if (panel.currentOffset() == panel.restOffset(currentGeometry)) {
                        // The default onPostFling consumes nothing.
                        return super.onPostFling(consumed, available)
                    }
                    performSettle(available.y, true)
                    return available
                }
                return Velocity.Zero
            }
        }
    }

    val onDrag: (Float) -> Unit = remember(calculateNewOffset) {
        { delta: Float -> moveTo(calculateNewOffset(panel.currentOffset(), delta)) }
    }

    val onDragStart: () -> Unit = remember(cancelSettling, panel) {
        {
            cancelSettling()
            // Snapshot the rest state at touch-down for performSettle to restore.
            pressDownState.intValue = panel.restState.intValue
        }
    }

    val onDragStopped: (Float) -> Unit = remember(performSettle) {
        { velocity: Float -> performSettle(velocity, false) }
    }

    BottomSheetColumn(
        title,
        startAction,
        endAction,
        backgroundColor,
        cornerRadius,
        sheetMaxWidth,
        outsideMargin,
        insideMargin,
        defaultWindowInsetsPadding,
        dragHandleColor,
        geometry.centered,
        topInset,
        showDragHandle,
        showInMaxHeight,
        showHeader,
        draggable,
        enableNestedScroll,
        panel,
        nestedScrollConnection,
        onDrag,
        onDragStart,
        onDragStopped,
        modifier,
        backgroundModifier,
        materialStroke,
        content,
    )
}
