/*
 * Draws a dropdown popup whose rows can open a second-level panel, with every motion driven by
 * Animatables run in coroutines. CascadingListPopupLayout owns all the state. One effect keyed on
 * show runs the enter sequence, which waits for the main list size or host measurement, and the
 * hide sequence, which resets every progress, clears internalVisible and then reports
 * onDismissFinished. A second effect keyed on expandedItem animates subProgress open or closed and
 * keeps displayedItem set until a collapse finishes. A Spacer records the caller's window bounds,
 * and cascadingLayoutContent receives all state positionally, wires back handling and composition
 * locals, and hands off to cascadingPopupContent.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import io.github.dortalor.coui.kmp.basic.DropdownColors
import io.github.dortalor.coui.kmp.basic.DropdownEntry
import io.github.dortalor.coui.kmp.basic.DropdownItem
import io.github.dortalor.coui.kmp.basic.ListPopupDefaults
import io.github.dortalor.coui.kmp.basic.PopupGestureRelay
import io.github.dortalor.coui.kmp.basic.PopupPositionProvider
import io.github.dortalor.coui.kmp.basic.rememberListPopupLayoutInfo
import io.github.dortalor.coui.kmp.basic.rememberPopupSurface
import io.github.dortalor.coui.kmp.effect.LocalCOUIMaterialEffectEnabled
import io.github.dortalor.coui.kmp.utils.COUILayoutGrid
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.navigationevent.NavigationEventInfo
import androidx.navigationevent.compose.NavigationBackHandler
import androidx.navigationevent.compose.rememberNavigationEventState
import io.github.dortalor.coui.kmp.basic.CardListPosition
import io.github.dortalor.coui.kmp.basic.ListPopupLayoutInfo
import io.github.dortalor.coui.kmp.basic.PopupSurface
import io.github.dortalor.coui.kmp.basic.LocalCardListPosition
import io.github.dortalor.coui.kmp.basic.LocalPopupGestureRelay
import io.github.dortalor.coui.kmp.effect.LocalMaterialBackdrop
import io.github.dortalor.coui.kmp.effect.LocalPopupMaterialBlur
import io.github.dortalor.coui.kmp.theme.LocalDismissState
import kotlinx.coroutines.CoroutineScope

/**
 * Damping ratio 1 gives a critically damped spring, so subProgress reaches 0 or 1 without
 * overshoot; it is used for both sub-menu expand and collapse.
 */
internal val SubMenuSpring: SpringSpec<Float> = spring(dampingRatio = 1f, stiffness = 322.27286f, visibilityThreshold = 0.0005f)

// Cascading list popup: sets up the animation progress values and the shown state, runs the
// show and hide sequences and the sub-menu expand/collapse handling, and then places the popup
// content inside the host.
@Composable
fun CascadingListPopupLayout(show: Boolean, popupHost: @Composable (Boolean, @Composable (() -> Unit)) -> Unit, entries: List<DropdownEntry>, onDismissRequest: () -> Unit, dropdownColors: DropdownColors, popupModifier: Modifier = Modifier, backgroundModifier: Modifier = Modifier, onDismissFinished: (() -> Unit)? = null, popupPositionProvider: PopupPositionProvider = ListPopupDefaults.dropdownPositionProvider, alignment: PopupPositionProvider.Align = PopupPositionProvider.Align.End, enableWindowDim: Boolean = false, maxHeight: Dp? = null, minWidth: Dp = ListPopupDefaults.minWidth, collapseOnSelection: Boolean = true, backgroundColor: Color = ListPopupDefaults.backgroundColor(), materialBlur: Boolean = LocalCOUIMaterialEffectEnabled.current, materialEffect: Boolean = LocalCOUIMaterialEffectEnabled.current) {
    val popupSurface = rememberPopupSurface(materialBlur, backgroundColor, materialEffect, backgroundModifier)
    // Stays true after show turns false until the hide animations have finished, which keeps the
    // popup composed (see the check below) while it animates out.
    val internalVisible = remember { mutableStateOf(false) }
    val pathProgress = remember { Animatable(0f) }
    val scaleProgress = remember { Animatable(0f) }
    val alphaProgress = remember { Animatable(0f) }
    val dimProgress = remember { Animatable(0f) }
    val backEnterProgress = remember { Animatable(0f) }
    val backExpandProgress = remember { Animatable(0f) }
    // expandedItem is the requested sub-menu, and null requests a collapse; displayedItem is the
    // one actually drawn and lags behind so content stays visible during the collapse spring.
    val expandedItem = remember { mutableStateOf<DropdownItem?>(null) }
    val displayedItem = remember { mutableStateOf<DropdownItem?>(null) }
    val subProgress = remember { Animatable(0f) }
    // Updated-state holders let the long-running show effect call the latest callbacks without
    // being restarted when the caller passes new lambdas.
    val currentOnDismissRequest = rememberUpdatedState(onDismissRequest)
    val currentOnDismissFinished = rememberUpdatedState(onDismissFinished)
    val scope = rememberCoroutineScope()
    // mainSize, mainOffset and hostMeasured are written by the popup content further down; the
    // enter sequence waits on mainSize and hostMeasured.
    val mainSize = remember { mutableStateOf(IntSize.Zero) }
    val mainOffset = remember { mutableStateOf(IntOffset.Zero) }
    val hostMeasured = remember { mutableStateOf(false) }

    // Keyed on show, so flipping it cancels this coroutine and its launched children; a hide
    // requested mid-enter stops the enter animations and starts animating down from wherever they
    // are.
    LaunchedEffect(show) {
        if (show) {
            internalVisible.value = true
            // Reopening always starts at the main list: back progress is zeroed and any sub-menu
            // left from the previous session is dropped without animation.
            backEnterProgress.snapTo(0f)
            backExpandProgress.snapTo(0f)
            if (displayedItem.value != null) {
                subProgress.snapTo(0f)
                expandedItem.value = null
                displayedItem.value = null
            }
            // The dim fade starts before the size wait, so the scrim can appear while the list is
            // still unmeasured.
            if (enableWindowDim) {
                launch {
                    dimProgress.animateTo(1f)
                }
            }
            // Start the enter animation once the main list has a size or the host has been measured.
            snapshotFlow { mainSize.value to hostMeasured.value }.first { (size, measured) -> size != IntSize.Zero || measured }
            // The three launches run concurrently and the effect returns at once; they keep
            // running in this effect's scope until finished or cancelled by the next change of
            // show.
            launch {
                pathProgress.animateTo(1f)
            }
            launch {
                scaleProgress.animateTo(1f)
            }
            launch {
                alphaProgress.animateTo(1f)
            }
            return@LaunchedEffect
        }
        // Reached with show false; if the popup never became visible (e.g. the first composition
        // with show false) there is nothing to hide and onDismissFinished is not called.
        if (!internalVisible.value) {
            return@LaunchedEffect
        }
        // Halts any running sub-menu spring so it does not keep moving while the popup closes.
        subProgress.stop()
        // The dim fade is not joined; if it is still running when the three joined animations end,
        // the snap below ends it at 0.
        if (enableWindowDim) {
            launch {
                dimProgress.animateTo(0f)
            }
        }
        listOf(
            launch {
                pathProgress.animateTo(0f)
            },
            launch {
                scaleProgress.animateTo(0f)
            },
            launch {
                alphaProgress.animateTo(0f)
            }
        ).joinAll()
        // Snapping after the join forces exact zeros and restores every progress, including the
        // back and sub-menu ones, so the next show starts from a clean state.
        pathProgress.snapTo(0f)
        scaleProgress.snapTo(0f)
        alphaProgress.snapTo(0f)
        dimProgress.snapTo(0f)
        backEnterProgress.snapTo(0f)
        backExpandProgress.snapTo(0f)
        subProgress.snapTo(0f)
        expandedItem.value = null
        displayedItem.value = null
        // Clearing visibility removes the popup from composition before the caller is told the
        // dismissal is done.
        internalVisible.value = false
        currentOnDismissFinished.value?.invoke()
    }
    // Shared with descendants through LocalPopupGestureRelay and handed to the content directly.
    val gestureRelay = remember { PopupGestureRelay() }
    val currentExpanded = expandedItem.value
    // Restarts on every change of expandedItem, cancelling an expand or collapse in flight;
    // statements after an interrupted animateTo do not run.
    LaunchedEffect(currentExpanded) {
        val item = expandedItem.value
        if (item != null) {
            // Switching straight from one sub-menu to another: with A displayed and B requested,
            // subProgress jumps to 0 so B springs open from closed rather than continuing A's
            // progress.
            if (displayedItem.value != null && displayedItem.value !== item) {
                subProgress.snapTo(0f)
            }
            displayedItem.value = item
            backExpandProgress.snapTo(0f)
            // subEntered is false while the panel springs open and becomes true only after
            // subProgress reaches 1.
            gestureRelay.subEntered = false
            gestureRelay.subInteractive = true
            subProgress.animateTo(1f, SubMenuSpring)
            gestureRelay.subEntered = true
            return@LaunchedEffect
        }
        // Collapse runs only when something is drawn. Sub-panel gestures are cancelled first, then
        // the spring closes with displayedItem still set, so the panel stays drawn until
        // subProgress reaches 0.
        if (displayedItem.value != null) {
            gestureRelay.subEntered = false
            gestureRelay.subInteractive = false
            gestureRelay.subHost?.let { host ->
                host.scope?.let { host.cancel(it) }
            }
            gestureRelay.subPanel?.cancel()
            subProgress.animateTo(0f, SubMenuSpring)
            displayedItem.value = null
            gestureRelay.subInteractive = true
            backExpandProgress.snapTo(0f)
            return@LaunchedEffect
        }
    }
    // Composed while shown or while the hide sequence is still running.
    if (show || internalVisible.value) {
        val parentBounds = remember { mutableStateOf(IntRect.Zero) }
        // A zero-sized Spacer placed in the caller's layout reads the parent's window position and
        // size as the anchor rectangle.
        Spacer(Modifier.onGloballyPositioned { childCoordinates ->
            val parentLayoutCoordinates = childCoordinates.parentLayoutCoordinates
            if (parentLayoutCoordinates != null) {
                val positionInWindow = parentLayoutCoordinates.positionInWindow()
                parentBounds.value = IntRect(
                    positionInWindow.x.toInt(),
                    positionInWindow.y.toInt(),
                    positionInWindow.x.toInt() + parentLayoutCoordinates.size.width,
                    positionInWindow.y.toInt() + parentLayoutCoordinates.size.height
                )
            }
        })
        // Nothing is drawn until the first measurement; the write in onGloballyPositioned triggers
        // the recomposition that continues past here.
        if (parentBounds.value == IntRect.Zero) {
            return
        }
        // Recomputed as mainSize changes, so placement updates once the main list reports its
        // size.
        val layoutInfo = rememberListPopupLayoutInfo(alignment, popupPositionProvider, parentBounds.value, mainSize.value)
        val layoutDirection = LocalLayoutDirection.current
        val localDensity = LocalDensity.current
        val containerSize = LocalWindowInfo.current.containerSize
        // Container size is converted to dp before the screen tier is looked up; the result
        // reaches the content as layoutFlag.
        val isSmallScreen = COUILayoutGrid.screenTier(with(localDensity) { containerSize.width.toDp() }, with(localDensity) { containerSize.height.toDp() }) == COUILayoutGrid.ScreenTier.Small
        val subMenuGeometries = remember { mutableStateMapOf<DropdownItem, IntRect>() }
        val geometryHolder = remember { CascadeGeometryHolder() }
        // Remembered once so children get a stable lambda; clearing expandedItem starts the
        // collapse branch of the effect above.
        val collapseExpanded = remember<() -> Unit> {
            {
                expandedItem.value = null
            }
        }
        popupHost(internalVisible.value) {
            // Arguments are positional and many share a type, so a swap still compiles. Names
            // change across the call: backExpandProgress becomes menuAlpha, backEnterProgress
            // submenuAlpha, scaleProgress menuScale, alphaProgress submenuScale, subProgress
            // submenuOffset, enableWindowDim isMax, dimProgress backdropProgress, pathProgress
            // animationProgress, isSmallScreen layoutFlag, subMenuGeometries anchorRows,
            // collapseOnSelection contentFlag.
            cascadingLayoutContent(show, scope, backExpandProgress, backEnterProgress, currentOnDismissRequest, gestureRelay, expandedItem, popupSurface, localDensity, scaleProgress, alphaProgress, subProgress, geometryHolder, enableWindowDim, dimProgress, popupModifier, collapseExpanded, pathProgress, layoutInfo, minWidth, maxHeight, popupPositionProvider, layoutDirection, alignment, isSmallScreen, mainOffset, hostMeasured, mainSize, parentBounds, displayedItem, subMenuGeometries, entries, dropdownColors, collapseOnSelection)
        }
    }
}

/**
 * 读取主弹窗层内"待切换项"的状态。
 * 该状态非空时，返回键将优先关闭二级面板回到主菜单。
 */
internal fun readPendingItem(state: MutableState<DropdownItem?>): DropdownItem? = state.value

/**
 * Receives expandedItem; writing null starts the collapse branch of the expandedItem effect.
 */
internal fun writePendingItem(state: MutableState<DropdownItem?>, item: DropdownItem?) {
    state.value = item
}

/**
 * Reads the holder at call time, so a caller gets whichever dismiss lambda was passed most
 * recently.
 */
internal fun readDismissCallback(state: State<() -> Unit>): () -> Unit = state.value

internal fun readActiveItem(state: MutableState<DropdownItem?>): DropdownItem? = state.value

internal fun readPopupSize(state: MutableState<IntSize>): IntSize = state.value

internal fun writePopupSize(state: MutableState<IntSize>, size: IntSize) {
    state.value = size
}

internal fun readPopupOffset(state: MutableState<IntOffset>): IntOffset = state.value

private fun writePopupOffset(state: MutableState<IntOffset>, offset: IntOffset) {
    state.value = offset
}

private fun readVisible(state: MutableState<Boolean>): Boolean = state.value

private fun writeVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

internal fun readAnchorBounds(state: MutableState<IntRect>): IntRect = state.value

@Composable
internal fun cascadingLayoutContent(
    showPopup: Boolean,
    scope: CoroutineScope,
    menuAlpha: Animatable<Float, AnimationVector1D>,
    submenuAlpha: Animatable<Float, AnimationVector1D>,
    onDismissState: State<() -> Unit>,
    relay: PopupGestureRelay,
    pendingItemState: MutableState<DropdownItem?>,
    surface: PopupSurface,
    density: Density,
    menuScale: Animatable<Float, AnimationVector1D>,
    submenuScale: Animatable<Float, AnimationVector1D>,
    submenuOffset: Animatable<Float, AnimationVector1D>,
    geometryHolder: CascadeGeometryHolder,
    isMax: Boolean,
    backdropProgress: Animatable<Float, AnimationVector1D>,
    modifier: Modifier,
    onClose: () -> Unit,
    animationProgress: Animatable<Float, AnimationVector1D>,
    layoutInfo: ListPopupLayoutInfo,
    minWidth: Dp,
    maxHeight: Dp?,
    positionProvider: PopupPositionProvider,
    layoutDirection: LayoutDirection,
    align: PopupPositionProvider.Align,
    layoutFlag: Boolean,
    mainOffset: MutableState<IntOffset>,
    hostMeasured: MutableState<Boolean>,
    mainSize: MutableState<IntSize>,
    parentBounds: MutableState<IntRect>,
    displayedItem: MutableState<DropdownItem?>,
    anchorRows: SnapshotStateMap<DropdownItem, IntRect>,
    entries: List<DropdownEntry>,
    colors: DropdownColors,
    contentFlag: Boolean
) {
    // Holds the back-event state shared by the back handler and the effect built below.
    val backEventState = rememberNavigationEventState(NavigationEventInfo.None)
    // Wraps the non-suspending launcher in a remembered lambda so the back handler gets a stable
    // callback while scope and the two progresses stay the same.
    val launchCascadeAnimations = remember(scope, menuAlpha, submenuAlpha) {
        { launchCascadeAnimations(scope, menuAlpha, submenuAlpha, pendingItemState) }
    }
    // Back closes the pending submenu first, otherwise dismisses the popup.
    val handleDismiss = remember(onDismissState) {
        {
            // With a sub-menu requested, the first back only collapses it; a second back reaches
            // the dismiss callback.
            if (readPendingItem(pendingItemState) != null) {
                writePendingItem(pendingItemState, null)
            } else {
                readDismissCallback(onDismissState)()
            }
        }
    }

    // Back handling is enabled only while showPopup is true, so a popup already in its hide
    // sequence no longer takes back events.
    NavigationBackHandler(backEventState, showPopup, launchCascadeAnimations, handleDismiss)

    val navigationEffect = remember(backEventState, menuAlpha, submenuAlpha) {
        cascadeNavigationEffect(backEventState, menuAlpha, submenuAlpha, pendingItemState)
    }
    // Keyed on Unit, so this starts once when the content enters composition and is not restarted
    // when navigationEffect is re-created.
    LaunchedEffect(Unit, navigationEffect)

    // Children reach this through LocalDismissState; it reads onDismissState on every call, so
    // they get the current callback without recomposing.
    val dismissCallback = remember(onDismissState) {
        { readDismissCallback(onDismissState)() }
    }

    // Descendants see null backdrop and blur and CardListPosition.None whatever the surrounding
    // tree provided, plus this popup's gesture relay.
    CompositionLocalProvider(
        LocalDismissState provides dismissCallback,
        LocalMaterialBackdrop provides null,
        LocalPopupMaterialBlur provides null,
        LocalCardListPosition provides CardListPosition.None,
        LocalPopupGestureRelay provides relay
    ) {
        // Again positional, in an order that differs from this function's own parameter list
        // (menuScale comes before submenuAlpha), so check each position when changing either
        // signature.
        cascadingPopupContent(
            surface,
            density,
            relay,
            menuScale,
            submenuAlpha,
            submenuScale,
            submenuOffset,
            menuAlpha,
            pendingItemState,
            geometryHolder,
            isMax,
            backdropProgress,
            modifier,
            showPopup,
            onClose,
            onDismissState,
            animationProgress,
            layoutInfo,
            minWidth,
            maxHeight,
            positionProvider,
            layoutDirection,
            align,
            layoutFlag,
            mainOffset,
            hostMeasured,
            mainSize,
            parentBounds,
            displayedItem,
            anchorRows,
            entries,
            colors,
            contentFlag
        )
    }
}

private fun launchCascadeAnimations(
    scope: CoroutineScope,
    menuAlpha: Animatable<Float, AnimationVector1D>,
    submenuAlpha: Animatable<Float, AnimationVector1D>,
    pendingItemState: MutableState<DropdownItem?>
) {
    // The back callback cannot suspend, so the reset runs in the scope remembered by
    // CascadingListPopupLayout; that scope is cancelled when the layout leaves composition.
    scope.launch { resetBackProgress(menuAlpha, submenuAlpha, pendingItemState) }
}
