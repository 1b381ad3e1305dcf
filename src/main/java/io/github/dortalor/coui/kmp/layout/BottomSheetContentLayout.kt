/*
 * Builds a modal bottom sheet in Compose: a popup with an optional dim mask, a full-window tap
 * layer behind the panel, and a panel that either slides up from the bottom or, on wide windows,
 * scales and fades in at the center. BottomSheetContentLayout owns one BottomSheetPanelState, runs
 * the show and hide animations keyed on `show`, and passes a SheetGeometry, callbacks and a
 * conflated channel of drag offsets down through BottomSheetContentLayoutBody to
 * BottomSheetContent. There, panel drags and nested scrolls from the content go through moveTo,
 * which applies an offset at once and also queues it for a collector that snaps `dragOffset`. On
 * release, a settle job picks a rest state and animates to it or requests dismissal, while back
 * gestures, the keyboard and the mask are handled alongside. Top-level helpers compute spring
 * specs, response times and width and height caps.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.spring
import androidx.compose.ui.unit.dp
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.captionBar
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.min
import androidx.navigationevent.NavigationEventInfo
import androidx.navigationevent.NavigationEventTransitionState
import androidx.navigationevent.compose.NavigationBackHandler
import androidx.navigationevent.compose.rememberNavigationEventState
import io.github.dortalor.coui.kmp.basic.CardListPosition
import io.github.dortalor.coui.kmp.basic.LocalCardListPosition
import io.github.dortalor.coui.kmp.effect.LocalMaterialBackdrop
import io.github.dortalor.coui.kmp.effect.LocalPopupMaterialBlur
import io.github.dortalor.coui.kmp.effect.MaterialStrokePresets
import io.github.dortalor.coui.kmp.effect.materialStroke
import io.github.dortalor.coui.kmp.squircle.squircleSurface
import io.github.dortalor.coui.kmp.theme.COUIRoundCorner
import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.theme.LocalDismissState
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** Cubic bezier easing curve (0.33, 0, 0.67, 1). */
private val CouiEaseEasing = CubicBezierEasing(0.33f, 0f, 0.67f, 1f)


/** Peek height of the collapsed panel. */
private val PanelPeekHeight = 82.dp

/** How many dp the panel can be dragged up beyond center; beyond this it rebounds. */
private val PullUpMaxOffset = 28.dp

/** Linear factor when pulled up beyond the limit. */
private const val PullUpFriction = 0.2f

/** Downward fling speed threshold to close. */
private const val HideVelocityThreshold = 500f

/** Drag fraction beyond which the sheet is hidden. */
private const val HideThreshold = 0.5f

/** Ratio of the total height used for the half-expanded position. */
internal const val HalfExpandedRatio = 0.5f

/** Spring response used when settling to a position. */
internal const val SettleResponse = 0.4f

/** Spring response used when the centered sheet is shown. */
internal const val CenterShowResponse = 0.25f

/** Spring response for the alpha of the centered sheet when it hides. */
internal const val CenterHideAlphaResponse = 0.18f

/** Starting scale of the centered sheet. */
private const val CenterScaleStart = 0.92f

/** Nested scroll fling speed threshold. */
private val MinFlingVelocity = 50.dp

/** Fast step in pixels for nested scrolling. */
private const val NestedFastStepPx = 100f

/** Velocity required for a shake-hand gesture. */
internal const val ShakeHandVelocity = 100f

/** Shake-hand scaling coefficient. */
internal const val ShakeHandFactor = 0.4f

/** Number of frames needed to confirm a dismiss. */
internal const val DismissConfirmFrames = 2

/** Timeout for measuring the sheet content, in milliseconds. */
internal const val SheetMeasureTimeoutMillis = 400L

/** Spring used for the pull-up rebound: dampingRatio=0.69, stiffness=979. */
internal val PullUpReboundSpring = spring<Float>(dampingRatio = 0.69f, stiffness = 979f)

/** Minimum top padding on large screens: 40dp. */
private val LargeScreenMinPaddingTop = 40.dp

/** Maximum height on large screens: 800dp for sw600, otherwise 2000dp. */
private val LargeScreenMaxHeightSw600 = 800.dp
/**
 * Applies when the smaller window side is under 600dp; largeScreenPanelMaxHeight picks between
 * this cap and the sw600 cap.
 */
private val LargeScreenMaxHeight = 2000.dp

/** Title row: minimum height 52dp, left padding 8dp, right padding 11dp, vertical padding 12dp. */
private val TitleRowMinHeight = 52.dp
/**
 * With TitleRowPaddingEnd these are the horizontal paddings of the title row; TitlePaddingVertical
 * is applied above and below it.
 */
private val TitleRowPaddingStart = 8.dp
private val TitleRowPaddingEnd = 11.dp
private val TitlePaddingVertical = 12.dp

/** Drag handle: top margin 4dp, height 12dp. */
internal val DragHandleMarginTop = 4.dp
/**
 * The drag handle row takes DragHandleMarginTop plus this height.
 */
internal val DragHandleLayoutHeight = 12.dp

/** Drag handle bar: top padding 8dp, width 36dp, height 4dp, corner radius 2dp. */
private val DragHandleBarPaddingTop = 8.dp
/**
 * The bar is DragHandleBarWidth wide and DragHandleBarHeight tall, centred horizontally and offset
 * by DragHandleBarPaddingTop from the top of the handle row.
 */
private val DragHandleBarWidth = 36.dp
private val DragHandleBarHeight = 4.dp
private val DragHandleBarCornerRadius = 2.dp

/** Pressed drag handle area: width 70dp, height 20dp, corner radius 16dp. */
internal val DragHandlePressWidth = 70.dp
/**
 * The press highlight is a DragHandlePressWidth by DragHandlePressHeight rounded rectangle, faded
 * in and out by DragHandleArea.
 */
private val DragHandlePressHeight = 20.dp
private val DragHandlePressCornerRadius = 16.dp

/**
 * Entry composable. It keeps the sheet composed until its hide animation ends, rebuilds
 * SheetGeometry in pixels from the window size, density and insets on every recomposition, and
 * hands everything to the body inside popupHost.
 */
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
    // Created once per composition and kept across `show` toggles, so showing the sheet again
    // reuses the same animatables and rest state.
    val state = remember { BottomSheetPanelState() }
    // Wrapping the callback and `show` lets long-lived effects and lambdas read the latest values
    // without being restarted.
    val currentOnDismissFinished = rememberUpdatedState(onDismissFinished)
    val showState = rememberUpdatedState(show)
    val density = LocalDensity.current
    val containerSize = LocalWindowInfo.current.containerDpSize
    // An explicit topInset wins; otherwise the largest of the status bar, caption bar and display
    // cutout top insets is used.
    val statusBarHeightDp = topInset ?: systemTopInset()
    // Handle panels never use the centered layout, however wide the window is.
    val isLargeScreen = !handlePanel &&
        containerSize.width >= BottomSheetDefaults.LargeScreenWidthThreshold
    // A square window counts as portrait.
    val isLandscape = containerSize.width > containerSize.height
    val geometry = SheetGeometry(
        centered = isLargeScreen,
        handlePanel = handlePanel,
        landscape = isLandscape,
        windowHeightPx = with(density) { containerSize.height.toPx() },
        topInsetPx = with(density) { statusBarHeightDp.toPx() },
        bottomMarginPx = if (isLargeScreen) {
            // Only the centered layout keeps a bottom margin; the bottom-anchored sheet sits flush
            // with the window edge.
            with(density) { BottomSheetDefaults.LargeScreenMarginBottom.toPx() }
        } else {
            0f
        },
        peekPx = with(density) { PanelPeekHeight.toPx() },
        pullUpMaxPx = with(density) { PullUpMaxOffset.toPx() },
    )
    // Animations read `currentGeometry.value` when they start, so a resize during one animation
    // only affects calls made afterwards.
    val currentGeometry = rememberUpdatedState(geometry)

    // Keyed on `show`: flipping it cancels the running animation coroutine and starts the opposite
    // one.
    LaunchedEffect(show) {
        if (show) {
            state.animateShow(currentGeometry.value)
        } else if (state.visible.value) {
            // If `show` turns true again during this call, the coroutine is cancelled and the
            // cleanup below is skipped, so the sheet stays visible.
            state.animateHide(currentGeometry.value)
            // Order matters: `visible` goes false first so the next recomposition returns early,
            // then the height is reset to 0 so calculateNewOffset ignores drags until the panel is
            // measured again, and only then does the caller learn that dismissal has finished.
            state.visible.value = false
            state.heightPx.intValue = 0
            currentOnDismissFinished.value?.invoke()
        }
    }

    // Nothing to compose once the sheet is hidden and its hide animation has finished.
    if (!show && !state.visible.value) return
    // Tied to this composition, so settle and dismiss jobs launched through it are cancelled when
    // the sheet leaves composition.
    val scope = rememberCoroutineScope()
    // Only the latest drag offset matters, so older ones are dropped.
    val dragOffsets = remember { Channel<Float>(Channel.CONFLATED) }
    val currentOnDismissRequest = rememberUpdatedState(onDismissRequest)
    // Remembered once; it reads the callback at call time and does nothing when the callback is
    // null.
    val dismissRequested = remember {
        {
            currentOnDismissRequest.value?.invoke() ?: Unit
        }
    }
    // The coroutineScope wrapper makes the returned suspend lambda wait for any children started
    // by resetGesture before it returns.
    val resetGesture = remember(state, currentGeometry) {
        suspend {
            coroutineScope {
                resetGesture(state, currentGeometry)
            }
        }
    }
    // Fire-and-forget: the dismiss decision runs in `scope`, and the trailing Unit makes the
    // lambda a `() -> Unit` instead of returning the Job.
    val dismissFromGesture = remember(scope, showState, resetGesture) {
        {
            // requestDismissFromGesture gets the current `show` state so it can tell whether the
            // caller actually hid the sheet after the request.
            scope.launch {
                requestDismissFromGesture(
                    requestDismiss = dismissRequested,
                    resetGesture = resetGesture,
                    currentShow = showState,
                )
            }
            Unit }
    }
    // Runs for the lifetime of `state`. Because the channel is conflated, if moveTo(10f) and then
    // moveTo(20f) happen before this loop resumes, only 20 is snapped; pendingOffset is then 20,
    // equals the received value, and is reset to NaN.
    LaunchedEffect(state) {
        for (offset in dragOffsets) {
            state.dragOffset.snapTo(offset)
            // Clearing only on an exact match keeps a newer pending offset marked when an older
            // value is received.
            if (state.pendingOffset == offset) state.pendingOffset = Float.NaN
        }
    }

    // The popup follows `state.visible`, not `show`, so it stays open while the hide animation
    // plays.
    val popupState = state.visible.value
    popupHost(popupState) {
        BottomSheetContentLayoutBody(
            visible = show,
            scope = scope,
            restoreSheet = resetGesture,
            dismissEnabled = allowDismiss,
            onBackDismiss = dismissFromGesture,
            sheetState = state,
            dragChannel = dragOffsets,
            currentGeometry = currentGeometry,
            showMask = enableWindowDim,
            largeScreen = isLargeScreen,
            dismissOnTapOutside = dismissOnClickOutside,
            topMargin = statusBarHeightDp,
            onDismiss = dismissRequested,
            modifier = modifier,
            title = title,
            containerColor = backgroundColor,
            cornerRadius = cornerRadius,
            horizontalPadding = sheetMaxWidth,
            outsideMargin = outsideMargin,
            insideMargin = insideMargin,
            showHandle = defaultWindowInsetsPadding,
            dividerColor = dragHandleColor,
            geometry = geometry,
            edgeToEdgeTop = showDragHandle,
            edgeToEdge = handlePanel,
            edgeToEdgeBottom = showInMaxHeight,
            draggable = enablePullUp,
            scrollable = enableNestedScroll,
            showDivider = draggable,
            showClose = showHeader,
            readyState = showState,
            contentModifier = backgroundModifier,
            applyImePadding = materialStroke,
            topContent = startAction,
            bottomContent = endAction,
            content = content,
        )
    }
}

/**
 * Composes everything inside the popup: it hides the keyboard on close, wires the system back
 * gesture to the panel, draws the dim mask, catches taps outside the panel and applies the show
 * transition plus the drag offset to the panel through a graphics layer.
 */
@Composable
private fun BottomSheetContentLayoutBody(
    visible: Boolean,
    scope: CoroutineScope,
    restoreSheet: suspend () -> Unit,
    dismissEnabled: Boolean,
    onBackDismiss: () -> Unit,
    sheetState: BottomSheetPanelState,
    dragChannel: Channel<Float>,
    currentGeometry: State<SheetGeometry>,
    showMask: Boolean,
    largeScreen: Boolean,
    dismissOnTapOutside: Boolean,
    topMargin: Dp,
    onDismiss: () -> Unit,
    modifier: Modifier,
    title: String?,
    containerColor: Color,
    cornerRadius: Dp,
    horizontalPadding: Dp,
    outsideMargin: DpSize,
    insideMargin: DpSize,
    showHandle: Boolean,
    dividerColor: Color,
    geometry: SheetGeometry,
    edgeToEdgeTop: Boolean,
    edgeToEdge: Boolean,
    edgeToEdgeBottom: Boolean,
    showClose: Boolean,
    showDivider: Boolean,
    draggable: Boolean,
    scrollable: Boolean,
    readyState: State<Boolean>,
    contentModifier: Modifier,
    applyImePadding: Boolean,
    topContent: (@Composable () -> Unit)?,
    bottomContent: (@Composable () -> Unit)?,
    content: @Composable () -> Unit,
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    val ime = WindowInsets.ime
    val density = LocalDensity.current
    // Keyed on `visible`, so the keyboard is hidden once each time the sheet starts closing, and
    // only if the IME currently has height.
    LaunchedEffect(visible) {
        // 面板关闭时收起键盘
        if (!visible && ime.getBottom(density) > 0) {
            keyboardController?.hide()
        }
    }

    // Shared with collectTransitionState so the panel can follow back-gesture progress.
    val navigationEventState = rememberNavigationEventState(NavigationEventInfo.None)
    // Enabled only while the sheet is visible. The first lambda puts the panel back in place; the
    // second either dismisses or restores it, depending on dismissEnabled.
    NavigationBackHandler(
        navigationEventState,
        visible,
        { scope.launch { restoreSheet() } },
        {
            // 不可关闭时把面板恢复原位
            if (dismissEnabled) {
                onBackDismiss()
            } else {
                scope.launch { restoreSheet() }
            }
        },
    )

    // Restarts when dismissEnabled changes; the sheet follows the back gesture's progress.
    LaunchedEffect(dismissEnabled) {
        // 跟随返回手势进度
        collectTransitionState(navigationEventState, sheetState, dismissEnabled, dragChannel, currentGeometry)
    }

    // Skipped entirely when dimming is off, so no mask layer is composed.
    if (showMask) {
        // Read during composition; the state values inside drawBehind are read in the draw phase,
        // so mask changes only redraw.
        val maskColor = COUITheme.colorScheme.mask
        Box(
            modifier = Modifier
                .fillMaxSize()
                .drawBehind {
                    // 淡出关闭时保持不透明；大屏跟随 fade，其余跟随 progress
                    val alpha = if (sheetState.maskFadingOut.value) {
                        1f
                    } else if (largeScreen) {
                        sheetState.fade.value
                    } else {
                        sheetState.progress.value
                    }
                    // The final alpha is the mask colour's own alpha times dimAlpha times the
                    // chosen factor; for example 0.3 × 0.5 × 0.8 (progress) gives 0.12.
                    drawRect(color = maskColor.copy(alpha = maskColor.alpha * sheetState.dimAlpha.floatValue * alpha))
                },
        )
    }

    // Both the dismiss permission and the tap-outside option must be on for a tap or an
    // accessibility click to dismiss.
    val isOutsideDismissEnabled = dismissEnabled && dismissOnTapOutside
    // Full-window layer behind the panel. Taps on the panel are consumed by the panel's own tap
    // detector first, so only taps that land outside it complete here.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(isOutsideDismissEnabled) {
                // pointerInput is keyed on the flag, so the detector restarts when dismissal is
                // switched on or off.
                detectTapGestures {
                    if (isOutsideDismissEnabled) {
                        onDismiss()
                    }
                }
            }
            .semantics {
                // The semantic click action is only added when dismissal is allowed, so
                // accessibility services see no action otherwise.
                if (isOutsideDismissEnabled) {
                    onClick(label = "Dismiss") {
                        onDismiss()
                        true
                    }
                }
            }
            .then(
                if (largeScreen) {
                    // Padding by the top inset and the bottom margin makes Alignment.Center centre
                    // the panel in the remaining area.
                    Modifier.padding(
                        top = topMargin,
                        bottom = BottomSheetDefaults.LargeScreenMarginBottom,
                    )
                } else {
                    Modifier
                },
            ),
        contentAlignment = if (largeScreen) Alignment.Center else Alignment.BottomCenter,
    ) {
        // Transition values are read inside graphicsLayer, so animation frames only update the
        // layer and do not recompose.
        val sheetModifier = modifier
            .graphicsLayer {
                // 拖动偏移叠加在转场公式上
                val offset = sheetState.dragOffset.value
                if (largeScreen) {
                    // Scale grows linearly from CenterScaleStart to 1 with progress; at progress
                    // 0.5 it is 0.92 + 0.08 × 0.5 = 0.96.
                    val startScale = CenterScaleStart
                    val scale = startScale + (1f - startScale) * sheetState.progress.value
                    scaleX = scale
                    scaleY = scale
                    alpha = sheetState.fade.value
                    // The centered panel still moves with the drag offset, on top of the scale and
                    // fade.
                    translationY = offset
                } else {
                    // The sheet starts slideTravel below its rest position and rises as progress
                    // goes to 1; with slideTravel 900 and progress 0.25 it sits 675px down plus
                    // the drag offset.
                    translationY = sheetState.slideTravel.floatValue * (1f - sheetState.progress.value) + offset
                }
            }
        // A handle panel always extends both to the top and to the bottom, whatever the other
        // flags say.
        val extendTop = edgeToEdgeTop || edgeToEdge
        val extendBottom = edgeToEdgeBottom || edgeToEdge

        // Each slot is wrapped so its descendants see onDismiss as LocalDismissState, no backdrop
        // or popup blur, and no card-list position, whatever the surrounding tree provides.
        val providedTopContent: (@Composable () -> Unit)? = if (topContent == null) {
            null
        } else {
            {
                CompositionLocalProvider(
                    LocalDismissState provides onDismiss,
                    LocalMaterialBackdrop provides null,
                    LocalPopupMaterialBlur provides null,
                    LocalCardListPosition provides CardListPosition.None,
                ) {
                    topContent()
                }
            }
        }
        val providedBottomContent: (@Composable () -> Unit)? = if (bottomContent == null) {
            null
        } else {
            {
                CompositionLocalProvider(
                    LocalDismissState provides onDismiss,
                    LocalMaterialBackdrop provides null,
                    LocalPopupMaterialBlur provides null,
                    LocalCardListPosition provides CardListPosition.None,
                ) {
                    bottomContent()
                }
            }
        }

        // Arguments are positional. In order: showHandle becomes defaultWindowInsetsPadding,
        // topMargin becomes topInset, extendTop becomes showDragHandle, extendBottom becomes
        // showInMaxHeight, showClose becomes showHeader, dismissEnabled becomes allowDismiss,
        // showDivider becomes draggable, draggable becomes enablePullUp, scrollable becomes
        // enableNestedScroll and applyImePadding becomes materialStroke.
        BottomSheetContent(
            title,
            containerColor,
            cornerRadius,
            horizontalPadding,
            outsideMargin,
            insideMargin,
            showHandle,
            dividerColor,
            geometry,
            topMargin,
            extendTop,
            extendBottom,
            showClose,
            dismissEnabled,
            showDivider,
            draggable,
            scrollable,
            sheetState,
            dragChannel,
            { readyState.value },
            {
                // This is the onDismissRequest used by settling; when dismissal is not allowed, a
                // settle that asks for it does nothing.
                if (dismissEnabled) {
                    onDismiss()
                }
            },
            sheetModifier,
            contentModifier,
            applyImePadding,
            providedTopContent,
            providedBottomContent,
        ) {
            // The main content gets the same composition locals as the start and end slots.
            CompositionLocalProvider(
                LocalDismissState provides onDismiss,
                LocalMaterialBackdrop provides null,
                LocalPopupMaterialBlur provides null,
                LocalCardListPosition provides CardListPosition.None,
            ) {
                content()
            }
        }
    }
}

// BottomSheetContent composable: it remembers sheet state and callbacks, and wires up the
// nested scroll connection that drives the panel.
@Composable
@Suppress("LongParameterList")
private fun BottomSheetContent(
    title: String?,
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
    // The remembered lambdas below are created once, so they read geometry through this state
    // delegate to always see the latest value.
    val currentGeometryState = rememberUpdatedState(geometry)
    val currentGeometry by currentGeometryState
    val currentIsShown = rememberUpdatedState(isShown)
    val currentOnDismissRequest = rememberUpdatedState(onDismissRequest)
    val density = LocalDensity.current
    // Recomputed when density changes; the settle code reads it as a State so it always sees the
    // current pixel value.
    val minFlingVelocityPx = rememberUpdatedState(with(density) { MinFlingVelocity.toPx() })
    val keyboardController = rememberUpdatedState(LocalSoftwareKeyboardController.current)
    val scope = rememberCoroutineScope()
    // Holds the running settle coroutine; each new settle cancels the previous one before
    // replacing it.
    val job = remember { mutableStateOf<Job?>(null) }
    // While true, the fling callbacks leave flings alone, and cancelSettling knows there is a job
    // to stop.
    val isSettling = remember { mutableStateOf(false) }
    // Sign of the latest nested-scroll step; it decides the settle direction for nested gestures
    // and is reset to 0 after every settle.
    val lastNestedDelta = remember { mutableFloatStateOf(0f) }
    // Rest state at the start of the current gesture. resolveSettleTarget uses it so that a drag
    // started from halfExpanded that ends between half and collapsed heads to collapsed.
    val pressDownState = remember { mutableIntStateOf(PanelState.expanded) }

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

    // Remembered without keys; it clamps against the geometry current at call time before moving
    // the panel.
    val applyOffset: (Float) -> Unit = remember {
        { to: Float ->
            val target = clampOffset(currentGeometry, to)
            panel.moveTo(target)
        }
    }

    // Updates two paths: the pending value and channel feed the collector that snaps dragOffset,
    // and applyOffset moves the panel right away. trySend on a conflated channel only fails if the
    // channel is closed.
    val moveTo: (Float) -> Unit = remember {
        { to: Float ->
            panel.pendingOffset = to
            dragSnapChannel.trySend(to)
            applyOffset(to)
        }
    }

    // Helper to process drag distance
    val calculateNewOffset: (Float, Float) -> Float = remember(allowDismiss, enablePullUp) {
        { current: Float, dragDistance: Float ->
            val geo = currentGeometry
            // Panel height and collapsed offset are recomputed on every drag step, so a remeasure
            // during a drag is picked up.
            val maxHeight = geo.panelHeightPx(panel.heightPx.intValue)
            val maxOffset = geo.collapsedOffset(maxHeight)
            when {
                // Height 0 means the panel has not been measured yet, or was reset after hiding,
                // so the offset stays as it is.
                panel.heightPx.intValue == 0 -> current
                // Without pull-up, movement above the expanded offset is divided by 10; with
                // expanded at 0, current 0 and a drag of -50, the result is -5.
                current + dragDistance < geo.expandedOffset() && !enablePullUp -> geo.expandedOffset() + (current + dragDistance - geo.expandedOffset()) / 10
                // Without dismissal, a downward drag past the collapsed position stops exactly at
                // it.
                current + dragDistance > maxOffset && !allowDismiss -> maxOffset
                else -> clampOffset(geo, current + dragDistance)
            }
        }
    }

    // Re-created when allowDismiss changes. isSettling is set inside the new coroutine, so it
    // becomes true only once the job starts running.
    val performSettle: (Float, Boolean) -> Unit = remember(allowDismiss) {
        { velocity: Float, nested: Boolean ->
            job.value?.cancel()
            job.value = scope.launch {
                isSettling.value = true
                try {
                    // Rebounds a pull-up, dismisses, or springs to the rest state picked from the
                    // offset, the velocity or the last nested delta; it clears isSettling.
                    this.performSettle(
                        panel, velocity, nested, lastNestedDelta, pressDownState, allowDismiss,
                        { offset -> updateDimAlpha(panel, currentGeometryState, offset) },
                        isSettling, currentGeometryState, minFlingVelocityPx, keyboardController,
                        currentOnDismissRequest, currentIsShown,
                    )
                } finally {
                    // Runs even if the job is cancelled, so a later pointer-drag settle is not
                    // steered by an old nested delta.
                    lastNestedDelta.floatValue = 0f
                }
            }
        }
    }

    // Rebuilt when any of the three flags change, because the object captures them directly.
    val nestedScrollConnection = remember(enableNestedScroll, allowDismiss, draggable) {
        object : NestedScrollConnection {
            /**
             * Upward scroll first lifts a lowered panel back to offset 0 before the child scrolls.
             * At offset 120 with dy -50, the target is 70 and the child gets nothing; with dy
             * -200, the target is 0, the panel consumes -120 and the child gets -80.
             */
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

            /**
             * Downward scroll that the child did not use moves the panel down. Once the panel
             * moves, the whole remainder is consumed.
             */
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
                    // The rest state is recorded only when the gesture starts from rest, so it
                    // survives several post-scroll steps within one drag.
                    if (currentOffset == panel.restOffset(geo)) {
                        pressDownState.intValue = panel.restState.intValue
                    }
                    lastNestedDelta.floatValue = dragDy

                    // 不允许关闭时，面板最多下移到折叠位置
                    if (!allowDismiss) {
                        // When dismissal is not allowed, the panel stops at the collapsed offset.
                        // At 300 with collapsed at 350 and dy 80 it moves to 350 and consumes 50;
                        // already at 400 it stays put and consumes 0.
                        val collapsedTarget = geo.collapsedOffset(geo.panelHeightPx(panel.heightPx.intValue))
                        if (currentOffset + dragDy > collapsedTarget) {
                            val limitedOffset = max(currentOffset, collapsedTarget)
                            moveTo(limitedOffset)
                            return Offset(0f, limitedOffset - currentOffset)
                        }
                    }

                    // 快速滑动时位移减半
                    val actualDragDelta = if (dragDy > NestedFastStepPx) dragDy * 0.5f else dragDy

                    // Steps above NestedFastStepPx are halved before mapping, so a 140px step
                    // moves the panel by 70px at most.
                    val newShowOffset = calculateNewOffset(currentOffset, actualDragDelta)
                    moveTo(newShowOffset)

                    // Once the panel is pushed beyond the window height, a nested settle starts at
                    // once with zero velocity instead of waiting for a fling.
                    if (newShowOffset > geo.windowHeightPx) {
                        performSettle(0f, true)
                    }

                    // 吞并整个滑动距离，剥夺子元素的滚动权
                    return available
                }
                return Offset.Zero
            }

            /**
             * If the panel is away from its rest offset, it takes the fling and settles with its
             * velocity, consuming all of it so the child does not fling. At rest, the child flings
             * normally.
             */
            override suspend fun onPreFling(available: Velocity): Velocity {
                if (enableNestedScroll && !isSettling.value) {
                    if (panel.currentOffset() == panel.restOffset(currentGeometry)) {
                        return Velocity.Zero
                    }
                    performSettle(available.y, true)
                    return available
                }
                return Velocity.Zero
            }

            /**
             * Same check after the child has flung. At rest, the interface default result is
             * returned. The rest comparison uses exact float equality.
             */
            override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
                if (enableNestedScroll && !isSettling.value) {
                    if (panel.currentOffset() == panel.restOffset(currentGeometry)) {
                        return super.onPostFling(consumed, available)
                    }
                    performSettle(available.y, true)
                    return available
                }
                return Velocity.Zero
            }
        }
    }

    // Rebuilt when calculateNewOffset changes, so it follows the current dismiss and pull-up
    // flags.
    val onDrag: (Float) -> Unit = remember(calculateNewOffset) {
        { delta: Float -> moveTo(calculateNewOffset(panel.currentOffset(), delta)) }
    }

    // Starting a pointer drag stops any settle or mask fade and records the rest state the gesture
    // began from.
    val onDragStart: () -> Unit = remember(cancelSettling, panel) {
        {
            cancelSettling()
            pressDownState.intValue = panel.restState.intValue
        }
    }

    // Pointer drags settle with nested = false, so the release velocity, not lastNestedDelta,
    // decides the target.
    val onDragStopped: (Float) -> Unit = remember(performSettle) {
        { velocity: Float -> performSettle(velocity, false) }
    }

    // Positional call; only geometry.centered is passed on, and it switches the column between the
    // centered and bottom layouts.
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

/**
 * Dims the mask linearly as the panel moves down by a fraction of the container height; with
 * containerPx 2000 and offset 500, dimAlpha becomes 0.75. Handle panels, upward or zero offsets
 * and an unmeasured container keep it at 1.
 */
private fun updateDimAlpha(
    state: BottomSheetPanelState,
    geometryState: State<SheetGeometry>,
    offset: Float
) {
    val geometry = geometryState.value
    state.dimAlpha.floatValue =
        when {
            geometry.handlePanel ||
                offset <= 0f ||
                geometry.containerPx <= 0f ->
                    1f
            else -> 1f - (offset / geometry.containerPx).coerceIn(0f, 1f)
        }
}

/**
 * Maps a drag step to a new offset with friction above the expanded position and an optional stop
 * at collapsed.
 */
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
        // Already at or above expanded and moving up: only 20% of the step applies, limited by
        // maxPullUpPx, and minOf keeps the result from moving down. From -10 with delta -50, the
        // result is -20.
        delta < 0f && offset <= 0f -> minOf(offset, max(delta * PullUpFriction + offset, -maxPullUpPx))
        // A step that crosses expanded is damped only past 0: from 30 with delta -50, the raw -20
        // becomes -4.
        delta < 0f -> {
            val nested = delta + offset
            if (nested >= 0f) nested else max(nested * PullUpFriction, -maxPullUpPx)
        }
        else -> offset + delta
    }
    // Downward moves past collapsed are capped unless they are allowed. With collapsed at 350,
    // going from 300 to 400 yields 350; from 380 to 400 it stays at 380.
    return if (!allowDragBelowCollapsed && requested > offset) {
        minOf(requested, max(offset, geometry.collapsedOffset(maxHeightPx)))
    } else {
        requested
    }
}

/**
 * Resolves a settle target in a new job and hands it to onTargetResolved. Unlike the performSettle
 * lambda, isSettling is set before launching, so it is already true when this function returns.
 */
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
    settleJob.value?.cancel()
    isSettling.value = true
    settleJob.value = scope.launch {
        try {
            val geometry = geometryState.value
            // Target inputs are read when the job runs, not when it is launched.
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

/**
 * One drag step: the mapping function turns the current offset and the delta into a new offset,
 * which is then applied.
 */
private fun onDrag(
    updateStateOffset: (Float) -> Unit,
    mapGeometryToDragOffset: (Float, Float) -> Float,
    state: BottomSheetPanelState,
    delta: Float
) {
    updateStateOffset(mapGeometryToDragOffset(state.currentOffset(), delta))
}

/**
 * The callback runs before the stored value is updated, so it can still compare statePrevRestState
 * with the new rest state.
 */
private fun onRestStateChanged(
    onRestStateChanged: () -> Unit,
    statePrevRestState: MutableIntState,
    state: BottomSheetPanelState
) {
    onRestStateChanged()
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
    // Both offsets use the same measured height, so they change together when the panel
    // remeasures.
    val travelPx = geometry.travelPx(heightPx)
    val collapsedOffset = geometry.collapsedOffset(heightPx)
    // Only a handle panel in portrait has a half-expanded stop.
    val singleStop = !geometry.handlePanel || geometry.landscape
    val halfOffset = geometry.halfOffset(heightPx)
    // For handle panels, hiding also needs the offset at or past collapsed and a projected
    // overshoot above half a peek height. With peek 200, overshoot 60 and velocity 500, (50 + 60)
    // / 200 = 0.55 allows it.
    val canHide = allowDismiss &&
        (!geometry.handlePanel ||
            (offset >= collapsedOffset &&
                abs(0.1f * velocity + offset - collapsedOffset) / geometry.peekPx > HideThreshold))

    // Baseline is the nearer stop. With a single stop, offset 100 and collapsed 400, the distances
    // are 100 and 300, so it is expanded. Below half, the offset is compared with its distance to
    // collapsed to choose between expanded and halfExpanded.
    var target = if (singleStop) {
        if (abs(offset) < abs(offset - collapsedOffset)) PanelState.expanded else PanelState.collapsed
    } else if (offset < halfOffset) {
        if (offset < abs(offset - collapsedOffset)) PanelState.expanded else PanelState.halfExpanded
    } else if (abs(offset - halfOffset) < abs(offset - collapsedOffset)) {
        PanelState.halfExpanded
    } else {
        PanelState.collapsed
    }

    // Strictly between the two lower stops; at either stop this is false.
    val betweenHalfAndCollapsed = offset > halfOffset && offset < collapsedOffset
    // Downward moves go to halfExpanded only with three stops, when half is nearer than collapsed,
    // and unless the gesture began at halfExpanded and ended between half and collapsed.
    val downwardTarget =
        if (!singleStop &&
            (pressDownState != PanelState.halfExpanded || !betweenHalfAndCollapsed) &&
            abs(offset - halfOffset) < abs(offset - collapsedOffset)
        ) PanelState.halfExpanded else PanelState.collapsed
    // Upward moves from below half stop at halfExpanded first; otherwise they go to expanded.
    val upwardTarget =
        if (!singleStop && offset > halfOffset) PanelState.halfExpanded else PanelState.expanded

    // Nested gestures follow the sign of the last step: negative goes up, positive hides if
    // allowed or goes down, and zero keeps the baseline.
    if (nested) {
        if (lastNestedDelta < 0f) {
            target = upwardTarget
        } else if (lastNestedDelta > 0f && canHide) {
            target = PanelState.hidden
        } else if (lastNestedDelta != 0f) {
            target = downwardTarget
        }
    } else if (velocity < 0f) {
        target = upwardTarget
    } else if (canHide) {
        // Hides on a flick faster than 500 or past half the travel. With travel 1000, offset 600
        // and velocity 0, the result is hidden; this branch also runs when the velocity is zero.
        target = if (velocity > HideVelocityThreshold || offset > travelPx / 2f) {
            PanelState.hidden
        } else if (!singleStop && abs(offset) >= abs(offset - halfOffset)) {
            PanelState.halfExpanded
        } else {
            PanelState.expanded
        }
    } else if (velocity != 0f) {
        target = downwardTarget
    }

    // A collapsed position at or above 0 means the panel is too short to have a separate collapsed
    // stop, so it settles at expanded.
    return if (target == PanelState.collapsed && collapsedOffset <= 0f) PanelState.expanded else target
}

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
    // Width is the smallest of the caller's maximum, the grid width and the panel maximum; below
    // 600dp the grid adds no limit.
    val panelMaxWidth = remember(windowSize, sheetMaxWidth) {
        min(min(sheetMaxWidth, couiPanelMaxWidth(windowSize)), BottomSheetDefaults.PanelMaxWidth)
    }
    // The centered panel uses the large-screen cap; the bottom sheet may fill everything below the
    // top inset.
    val panelMaxHeight = if (centered) {
        largeScreenPanelMaxHeight(windowSize, topInset)
    } else {
        windowSize.height - topInset
    }
    // Bottom corners are rounded only in the centered layout; this radius feeds the last two
    // corner arguments of squircleSurface and the fill drawn below the panel.
    val activePanelCornerRadius = if (centered) cornerRadius else 0.dp
    // The draggable state is created once, so it reaches the latest callbacks through these
    // states.
    val onDragUpdated = rememberUpdatedState(onDrag)
    val onDragStartedUpdated = rememberUpdatedState(onDragStarted)
    val onDragStoppedUpdated = rememberUpdatedState(onDragStopped)
    val draggableState = rememberDraggableState { delta -> onDragUpdated.value(delta) }

    // Order matters. Tap swallowing, nested scroll and dragging cover the whole panel, and
    // onSizeChanged sits outside imePadding and the margins, so the height it records includes
    // them.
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
                // Only a negative drag offset, meaning the panel is pulled above rest, leaves a
                // gap to fill.
                if (currentDragOffset <= 0f) return@drawBehind
                // A rectangle continues the panel from one radius above its bottom, and a rounded
                // rectangle closes it at the dragged bottom edge. With height 500, radius 24 and
                // drag 30, the rectangle spans 476 to 506 and the rounded one 482 to 530.
                if (centered) {
                    val radius = activePanelCornerRadius.toPx()
                    val rectTopLeftY = size.height - radius
                    val rectHeight = currentDragOffset
                    drawRect(
                        color = backgroundColor,
                        topLeft = Offset(0f, rectTopLeftY),
                        size = Size(size.width, rectHeight)
                    )
                    val roundRectTopLeftY = (size.height + currentDragOffset) - (radius * 2)
                    drawRoundRect(
                        color = backgroundColor,
                        topLeft = Offset(0f, roundRectTopLeftY),
                        size = Size(size.width, radius * 2),
                        cornerRadius = CornerRadius(radius, radius)
                    )
                } else {
                    // The fill starts one pixel inside the panel, so no seam shows where the fill
                    // meets the panel.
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
                COUIRoundCorner.Large.Weight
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
        // With the header on, either the drag handle or a fixed spacer of the hidden-handle height
        // is shown.
        if (showHeader) {
            if (showDragHandle) {
                DragHandleArea(dragHandleColor)
            } else {
                Spacer(Modifier.height(BottomSheetDefaults.DragHandleHiddenHeight))
            }
        }
        // The title row appears if any of the title, start action or end action is given.
        if (title != null || startAction != null || endAction != null) {
            TitleAndActionsRow(title, startAction, endAction)
        }
        // At maximum height the content is given all the space left below the header through
        // weight.
        if (showInMaxHeight) {
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                content()
            }
        } else {
            content()
        }
    }
}

/**
 * The cast throws ClassCastException for vectors other than AnimationVector1D.
 */
internal fun AnimationVector.firstValue(): Float = (this as AnimationVector1D).value

/**
 * The cast is unchecked, so a V other than AnimationVector1D only fails later, where the caller
 * uses the value.
 */
@Suppress("UNCHECKED_CAST")
internal fun <V : AnimationVector> vectorOf(value: Float): V = AnimationVector1D(value) as V

/**
 * The largest top inset among the status bar, the caption bar and the display cutout.
 */
@Composable
private fun systemTopInset(): Dp = maxOf(
    WindowInsets.statusBars.asPaddingValues().calculateTopPadding(),
    WindowInsets.captionBar.asPaddingValues().calculateTopPadding(),
    WindowInsets.displayCutout.asPaddingValues().calculateTopPadding(),
)

// Critically damped spring whose natural period equals the given response (in seconds).
internal fun <T> panelSpring(response: Float): SpringSpec<T> {
    // With mass 1, stiffness is ω²; a response of 0.25s gives ω ≈ 25.13 and a stiffness of about
    // 631.7.
    val omega = 2 * PI / response
    return spring(dampingRatio = 1f, stiffness = (omega * omega).toFloat())
}

/**
 * The response grows linearly with how far the travel exceeds the peek height. Entering with
 * container 2000, peek 200 and travel 1100, the fraction is 0.5, giving 0.35s; an empty range uses
 * the maximum response.
 */
internal fun couiPanelResponse(entering: Boolean, travelPx: Float, geometry: SheetGeometry): Float {
    val minResponse = if (entering) 0.25f else 0.18f
    val maxResponse = if (entering) 0.45f else 0.37f
    val range = geometry.containerPx - geometry.peekPx
    val fraction = if (range > 0f) ((travelPx - geometry.peekPx) / range).coerceIn(0f, 1f) else 1f
    return minResponse + (maxResponse - minResponse) * fraction
}

// Slides the panel towards targetPx and stops as soon as it has left the window (offset >= travelPx).
internal suspend fun slidePanelOffWindow(
    dragOffsetY: Animatable<Float, AnimationVector1D>,
    travelPx: Float,
    targetPx: Float,
    containerPx: Float,
    velocity: Float,
) {
    // coroutineScope keeps the slide job scoped to this call, so cancelling the caller also stops
    // the spring.
    coroutineScope {
        // A more visible panel gets a slower spring. With travel 1000, current offset 400 and
        // container 2000, the visible share is 0.3, giving a response of about 0.237s.
        val visiblePx = (travelPx - dragOffsetY.value).coerceAtLeast(0f)
        val visibleFraction = if (containerPx > 0f) (visiblePx / containerPx).coerceIn(0f, 1f) else 0f
        val slide = launch {
            dragOffsetY.animateTo(
                targetValue = targetPx,
                animationSpec = panelSpring(0.18f + (0.37f - 0.18f) * visibleFraction),
                initialVelocity = velocity,
            )
        }
        // Returns as soon as the offset reaches travelPx, then cancels the rest of the spring. If
        // the spring settles short of travelPx, this keeps waiting until the offset gets there or
        // the scope is cancelled.
        snapshotFlow { dragOffsetY.value }.first { it >= travelPx }
        slide.cancel()
    }
}

/**
 * Takes the smallest of the space below the top inset, the space below the minimum top padding,
 * and the size-class cap, never below 0. A window whose smaller side is 700dp uses the 800dp cap.
 */
private fun largeScreenPanelMaxHeight(windowSize: DpSize, topInset: Dp): Dp {
    val belowInset = windowSize.height - topInset - BottomSheetDefaults.LargeScreenMarginBottom
    val belowMinPadding = windowSize.height - LargeScreenMinPaddingTop - BottomSheetDefaults.LargeScreenMarginBottom
    val cap = if (min(windowSize.width, windowSize.height) >= 600.dp) LargeScreenMaxHeightSw600 else LargeScreenMaxHeight
    return minOf(belowInset, belowMinPadding, cap).coerceAtLeast(0.dp)
}

// Panel width spans six grid columns: 12 columns on expanded windows, 8 columns otherwise.
private fun couiPanelMaxWidth(windowSize: DpSize): Dp {
    val width = windowSize.width.value
    val height = windowSize.height.value
    // Windows narrower than 600dp get no grid-based limit.
    if (width < 600f) return Dp.Infinity
    // Uses the 12-column grid unless the window is tall and narrow. For a 1000×700dp window this
    // gives (1000 − 80 − 132) / 12 × 6 + 60 = 454dp.
    if (width >= 840f && height >= 480f && !(height >= 900f && height > width && width < 960f)) {
        return Dp((width - 80f - 132f) / 12f * 6f + 60f)
    }
    // 8-column grid; a 700×1000dp window gives (700 − 48 − 56) / 8 × 6 + 40 = 487dp.
    return Dp((width - 48f - 56f) / 8f * 6f + 40f)
}

/**
 * A new animateTo on the same Animatable cancels the one in progress, so quick taps reverse the
 * highlight smoothly.
 */
internal fun CoroutineScope.animateHandlePressDown(pressAlpha: Animatable<Float, *>) {
    launch { pressAlpha.animateTo(1f, tween(durationMillis = 200, easing = CouiEaseEasing)) }
}

internal fun CoroutineScope.animateHandlePressRelease(pressAlpha: Animatable<Float, *>) {
    launch { pressAlpha.animateTo(0f, tween(durationMillis = 200, easing = CouiEaseEasing)) }
}

/**
 * Drag handle row with a press highlight that fades in on touch down and out on release or cancel;
 * the bar and highlight are drawn by the DragHandleArea modifier.
 */
@Composable
private fun DragHandleArea(dragHandleColor: Color) {
    val scope = rememberCoroutineScope()
    val pressAlpha = remember { Animatable(0f) }
    val press = COUITheme.colorScheme.press
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(BottomSheetDefaults.DragHandleShownHeight)
            .pointerHoverIcon(PointerIcon.Hand)
            .pointerInput(Unit) {
                awaitEachGesture {
                    // requireUnconsumed = false lets the highlight react even when the parent
                    // draggable consumes the pointer events.
                    awaitFirstDown(requireUnconsumed = false)
                    scope.animateHandlePressDown(pressAlpha)
                    // Returns on release or cancel, so the highlight always fades back out before
                    // the next gesture begins.
                    waitForUpOrCancellation()
                    scope.animateHandlePressRelease(pressAlpha)
                }
            }
            .DragHandleArea(barColor = dragHandleColor, pressColor = press, pressProgressState = pressAlpha),
    )
}

// region State Readers
/**
 * Strongly typed [State] readers used by [BottomSheetContentLayout], [BottomSheetContent] and [BottomSheetColumn].
 */
private fun State<Boolean>.readBooleanState(): Boolean = value
/**
 * readSheetGeometry and readGeometryState both return the same value from the same state type.
 */
private fun State<SheetGeometry>.readSheetGeometry(): SheetGeometry = value
private fun State<() -> Unit>.readSheetAction(): () -> Unit = value
private fun State<SheetGeometry>.readGeometryState(): SheetGeometry = value
private fun State<() -> Boolean>.readBooleanCallback(): () -> Boolean = value
private fun State<() -> Unit>.readContentAction(): () -> Unit = value
private fun State<Float>.readFloatState(): Float = value
private fun State<SoftwareKeyboardController?>.readKeyboardController(): SoftwareKeyboardController? = value
private fun State<(Float) -> Unit>.readDragCallback(): (Float) -> Unit = value
private fun State<() -> Unit>.readColumnAction(): () -> Unit = value
private fun State<(Float) -> Unit>.readSettleCallback(): (Float) -> Unit = value
// endregion
