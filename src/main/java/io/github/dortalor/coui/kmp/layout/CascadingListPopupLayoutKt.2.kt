package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.navigationevent.NavigationEventInfo
import androidx.navigationevent.compose.NavigationBackHandler
import androidx.navigationevent.compose.rememberNavigationEventState
import io.github.dortalor.coui.kmp.basic.CardListPosition
import io.github.dortalor.coui.kmp.basic.DropdownColors
import io.github.dortalor.coui.kmp.basic.DropdownItem
import io.github.dortalor.coui.kmp.basic.ListPopupLayoutInfo
import io.github.dortalor.coui.kmp.basic.PopupGestureRelay
import io.github.dortalor.coui.kmp.basic.PopupPositionProvider
import io.github.dortalor.coui.kmp.basic.PopupSurface
import io.github.dortalor.coui.kmp.basic.localCardListPosition
import io.github.dortalor.coui.kmp.basic.localPopupGestureRelay
import io.github.dortalor.coui.kmp.effect.localMaterialBackdrop
import io.github.dortalor.coui.kmp.effect.localPopupMaterialBlur
import io.github.dortalor.coui.kmp.theme.localDismissState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 读取主弹窗层内"待切换项"的状态。
 * 该状态非空时，返回键将优先关闭二级面板回到主菜单。
 */
internal fun readPendingItem(state: MutableState<DropdownItem?>): DropdownItem? = state.value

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
    backdropStrength: Float,
    expectedMenuHeightDp: Dp,
    positionProvider: PopupPositionProvider,
    layoutDirection: LayoutDirection,
    align: PopupPositionProvider.Align,
    layoutFlag: Boolean,
    activeItemState: MutableState<DropdownItem?>,
    popupSizeState: MutableState<IntSize>,
    popupOffsetState: MutableState<IntOffset>,
    visibleState: MutableState<Boolean>,
    anchorBoundsState: MutableState<IntRect>,
    expandedKeys: SnapshotStateMap<Any, Boolean>,
    activeSubItems: List<DropdownItem>,
    colors: DropdownColors,
    contentFlag: Boolean
) {
    val backEventState = rememberNavigationEventState(NavigationEventInfo.None)
    // The lambda is kept across recompositions, so NavigationBackHandler gets the same callback
    // until the scope or one of the two alpha animatables changes.
    val launchCascadeAnimations = remember(scope, menuAlpha, submenuAlpha) {
        { launchCascadeAnimations(scope, menuAlpha, submenuAlpha, pendingItemState) }
    }
    // Back closes the pending submenu first, otherwise dismisses the popup.
    val handleDismiss = remember(onDismissState) {
        {
            if (readPendingItem(pendingItemState) != null) {
                writePendingItem(pendingItemState, null)
            } else {
                // The State is read when back fires, not when the lambda is built, so this
                // remembered lambda always calls the latest dismiss callback even though it is
                // rebuilt only when the State object itself changes.
                readDismissCallback(onDismissState)()
            }
        }
    }

    // showPopup is the enabled flag, so back is intercepted only while the popup is shown.
    NavigationBackHandler(backEventState, showPopup, launchCascadeAnimations, handleDismiss)

    val navigationEffect = remember(backEventState, menuAlpha, submenuAlpha) {
        cascadeNavigationEffect(backEventState, menuAlpha, submenuAlpha, pendingItemState)
    }
    // Unit is the only key, so this effect starts once on entering composition and runs while this
    // composable stays there.
    LaunchedEffect(Unit, navigationEffect)

    // Children reach this through localDismissState; it reads onDismissState on every call, so
    // they get the current callback without recomposing.
    val dismissCallback = remember(onDismissState) {
        { readDismissCallback(onDismissState)() }
    }

    // These locals are overridden so content inside the popup takes no backdrop, blur or card-list
    // position from the caller's composition, and gestures go through this popup's relay.
    CompositionLocalProvider(
        localDismissState provides dismissCallback,
        localMaterialBackdrop provides null,
        localPopupMaterialBlur provides null,
        localCardListPosition provides CardListPosition.None,
        localPopupGestureRelay provides relay
    ) {
        // The body is composed inside the provider so every local set above is visible to the menu
        // and its submenu.
        cascadeLayoutBody(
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
            backdropStrength,
            expectedMenuHeightDp,
            positionProvider,
            layoutDirection,
            align,
            layoutFlag,
            activeItemState,
            popupSizeState,
            popupOffsetState,
            visibleState,
            anchorBoundsState,
            expandedKeys,
            activeSubItems,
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
    // The animation runs in the passed scope, so the call returns at once and the coroutine lives
    // as long as that scope, not this callback.
    scope.launch { cascadeAnimationBlock(menuAlpha, submenuAlpha, pendingItemState) }
}
