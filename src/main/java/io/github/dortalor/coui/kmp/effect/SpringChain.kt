/*
 * Connects a spring chain effect to Compose lazy lists and grids. Both remember functions create a
 * SpringChainState keyed on the lazy state and a coroutine scope. The target object they pass
 * reads orientation, reverse layout, last row index and viewport length from the live layoutInfo.
 * After each composition a SideEffect passes the current tuning values, layout direction and
 * window container size to configure. The springChain modifier reports finger down, up and count
 * changes and installs the state's nested scroll connection, and springChainItem moves each item
 * along the main axis by the translation its row gets from the state.
 */
package io.github.dortalor.coui.kmp.effect

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalWindowInfo

/**
 * 绑定 [SpringChainState] 到一个 [LazyListState]。
 *
 * `lastRowIndex` 报告列表的最后一项索引（`totalItemsCount - 1`），
 * 视口长度取列表主轴方向上的尺寸。`accumulate` 与其余参数一起在每次组合后传给状态的配置。
 */
@Composable
fun rememberSpringChainState(
    lazyListState: LazyListState,
    mainTension: Float = SpringChainDefaults.mainTension,
    mainFriction: Float = SpringChainDefaults.mainFriction,
    attachmentTension: Float = SpringChainDefaults.attachmentTension,
    attachmentFriction: Float = SpringChainDefaults.attachmentFriction,
    maxRows: Int = SpringChainDefaults.maxRows,
    transCalculator: SpringChainTransCalculator = SpringChainDefaults.transCalculator,
    accumulate: Boolean = true,
): SpringChainState {
    val coroutineScope = rememberCoroutineScope()
    val layoutDirection = LocalLayoutDirection.current
    val containerSize = LocalWindowInfo.current.containerSize
    // Only the list state and the scope are keys, so a new list state gets a fresh
    // SpringChainState. Changing a tuning parameter keeps the existing state, because those values
    // arrive through configure instead.
    val state = remember(lazyListState, coroutineScope) {
        SpringChainState(
            scrollableState = lazyListState,
            scope = coroutineScope,
            target = object : SpringChainTarget {
                // This getter reads layoutInfo on every access rather than capturing it at
                // creation, so a later change of orientation is seen.
                override val isVertical: Boolean
                    get() = lazyListState.layoutInfo.orientation == Orientation.Vertical

                override val isReverseLayout: Boolean
                    get() = lazyListState.layoutInfo.reverseLayout

                // This counts all items, not just visible ones: 10 items give 9, and an empty list
                // gives -1.
                override fun lastRowIndex(): Int =
                    lazyListState.layoutInfo.totalItemsCount - 1

                // Viewport length is taken on the main axis: height when vertical, width
                // otherwise.
                override fun viewportLength(): Int =
                    if (isVertical) lazyListState.layoutInfo.viewportSize.height
                    else lazyListState.layoutInfo.viewportSize.width
            },
        )
    }
    // SideEffect runs after every successful composition, so configure always receives the newest
    // parameter, layoutDirection and containerSize values.
    SideEffect {
        state.configure(
            mainTension = mainTension,
            mainFriction = mainFriction,
            attachmentTension = attachmentTension,
            attachmentFriction = attachmentFriction,
            maxRows = maxRows,
            transCalculator = transCalculator,
            accumulate = accumulate,
            layoutDirection = layoutDirection,
            windowSize = containerSize,
        )
    }
    return state
}

/**
 * 绑定 [SpringChainState] 到一个 [LazyGridState]。行号通过网格的布局信息获取，
 * 项目无需声明行 key。
 */
@Composable
fun rememberSpringChainState(
    lazyGridState: LazyGridState,
    mainTension: Float = SpringChainDefaults.mainTension,
    mainFriction: Float = SpringChainDefaults.mainFriction,
    attachmentTension: Float = SpringChainDefaults.attachmentTension,
    attachmentFriction: Float = SpringChainDefaults.attachmentFriction,
    maxRows: Int = SpringChainDefaults.maxRows,
    transCalculator: SpringChainTransCalculator = SpringChainDefaults.transCalculator,
    accumulate: Boolean = true,
): SpringChainState {
    val coroutineScope = rememberCoroutineScope()
    val layoutDirection = LocalLayoutDirection.current
    val containerSize = LocalWindowInfo.current.containerSize
    val state = remember(lazyGridState, coroutineScope) {
        SpringChainState(
            scrollableState = lazyGridState,
            scope = coroutineScope,
            target = object : SpringChainTarget {
                override val isVertical: Boolean
                    get() = lazyGridState.layoutInfo.orientation == Orientation.Vertical

                override val isReverseLayout: Boolean
                    get() = lazyGridState.layoutInfo.reverseLayout

                // Unlike the list version, this reports the last visible item's row or column, not
                // the last item in the grid.
                override fun lastRowIndex(): Int {
                    val layoutInfo = lazyGridState.layoutInfo
                    // When no items are visible this returns -1, the same value an empty list
                    // reports.
                    val visibleItem = layoutInfo.visibleItemsInfo.lastOrNull() ?: return -1
                    // 垂直网格：取最后一个可见项的行索引。
                    // 水平网格：取最后一个可见项的列索引。
                    return if (layoutInfo.orientation == Orientation.Vertical) {
                        visibleItem.row
                    } else {
                        visibleItem.column
                    }
                }

                override fun viewportLength(): Int =
                    if (isVertical) lazyGridState.layoutInfo.viewportSize.height
                    else lazyGridState.layoutInfo.viewportSize.width
            },
        )
    }
    SideEffect {
        state.configure(
            mainTension = mainTension,
            mainFriction = mainFriction,
            attachmentTension = attachmentTension,
            attachmentFriction = attachmentFriction,
            maxRows = maxRows,
            transCalculator = transCalculator,
            accumulate = accumulate,
            layoutDirection = layoutDirection,
            windowSize = containerSize,
        )
    }
    return state
}

/**
 * 将滚动容器接入到 [SpringChainState].
 *
 * - 通过 [pointerInput] 在 Initial 阶段统计按下的非鼠标指针数。当第一个手指落下时，
 *   调用 [SpringChainState.onTouchDown]；当最后一个手指抬起时，调用
 *   [SpringChainState.onTouchUp]；其余指针数变化时调用 [SpringChainState.onPointerCountChanged]。
 * - 通过 [nestedScroll] 挂接状态的嵌套滚动连接。
 */
fun Modifier.springChain(
    state: SpringChainState,
): Modifier = this
    .pointerInput(state) {
        // pointerCount lives in this coroutine, so it starts again at 0 whenever pointerInput
        // restarts because the state key changed.
        awaitPointerEventScope {
            var pointerCount = 0
            while (true) {
                // The Initial pass lets this modifier see each event before its descendants handle
                // it. Nothing here consumes the changes, so scrolling still gets them.
                val event = awaitPointerEvent(PointerEventPass.Initial)
                // Mouse pointers are excluded, so pressing a mouse never triggers onTouchDown.
                val nowCount = event.changes.count { it.pressed && it.type != PointerType.Mouse }
                when {
                    // The order of the branches matters: going from 0 to 2 fires only onTouchDown,
                    // 2 to 1 fires onPointerCountChanged, and 1 to 0 fires onTouchUp. An unchanged
                    // count fires nothing.
                    pointerCount == 0 && nowCount > 0 -> state.onTouchDown()
                    pointerCount > 0 && nowCount == 0 -> state.onTouchUp()
                    nowCount != pointerCount -> state.onPointerCountChanged()
                }
                // The count is updated only after dispatch, so the next event is compared with
                // this one.
                pointerCount = nowCount
            }
        }
    }
    .nestedScroll(state.nestedScrollConnection)

/**
 * 将单个项目声明为等级链中的第 [row] 行，
 * 并按状态给出的该行位移沿主轴平移项目。
 */
fun Modifier.springChainItem(
    state: SpringChainState,
    row: Int,
): Modifier = this.graphicsLayer {
    // The translation is read inside the graphicsLayer block, so it is fetched when the layer is
    // drawn rather than fixed at composition.
    val translation = state.translationOf(row)
    // Only the main-axis translation is set, so the other axis keeps its default of 0.
    if (state.isVertical) translationY = translation else translationX = translation
}
