package io.github.dortalor.coui.kmp.layout

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.navigationevent.NavigationEventInfo
import androidx.navigationevent.NavigationEventTransitionState
import androidx.navigationevent.compose.NavigationBackHandler
import androidx.navigationevent.compose.rememberNavigationEventState
import io.github.dortalor.coui.kmp.basic.CardListPosition
import io.github.dortalor.coui.kmp.basic.LocalCardListPosition
import io.github.dortalor.coui.kmp.effect.LocalMaterialBackdrop
import io.github.dortalor.coui.kmp.effect.LocalPopupMaterialBlur
import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.theme.LocalDismissState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

private val CenterScaleStart = 0.92f

@Composable
private fun BottomSheetContentLayoutBody(
    visible: Boolean,
    scope: CoroutineScope,
    restoreSheet: suspend () -> Unit,
    dismissEnabled: Boolean,
    onBackDismiss: () -> Unit,
    sheetState: BottomSheetPanelState,
    dragChannel: Channel<Float>,
    backGestureState: State<Boolean>,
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
    titleColor: Color,
    handleColor: Color,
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
    LaunchedEffect(visible) {
        // 面板关闭时收起键盘
        if (!visible && ime.getBottom(density) > 0) {
            keyboardController?.hide()
        }
    }

    val navigationEventState = rememberNavigationEventState(NavigationEventInfo.None)
    // The handler is active only while visible. A cancelled back gesture puts the sheet back in
    // place. A completed one dismisses it, or restores it when dismissing is disabled.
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

    // Restarts when dismissEnabled changes. Back-gesture progress is forwarded to dragChannel only
    // while backGestureState is true, so the sheet follows the gesture. send suspends if the
    // channel cannot take the value yet.
    LaunchedEffect(dismissEnabled) {
        // 跟随返回手势进度
        snapshotFlow { navigationEventState.transitionState }.collect { transitionState ->
            if (transitionState is NavigationEventTransitionState.InProgress && backGestureState.value) {
                dragChannel.send(transitionState.latestEvent.progress)
            }
        }
    }

    if (showMask) {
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
                    // The final alpha multiplies three factors. For example, mask alpha 0.5,
                    // dimAlpha 1 and progress 0.4 give 0.2.
                    drawRect(color = maskColor.copy(alpha = maskColor.alpha * sheetState.dimAlpha.floatValue * alpha))
                },
        )
    }

    val isOutsideDismissEnabled = dismissEnabled && dismissOnTapOutside
    Box(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(isOutsideDismissEnabled) {
                detectTapGestures {
                    if (isOutsideDismissEnabled) {
                        onDismiss()
                    }
                }
            }
            .semantics {
                // The accessibility dismiss action is exposed only when an outside tap would
                // actually dismiss.
                if (isOutsideDismissEnabled) {
                    onClick(label = "Dismiss") {
                        onDismiss()
                        true
                    }
                }
            }
            .then(
                if (largeScreen) {
                    Modifier.padding(
                        top = topMargin,
                        bottom = BottomSheetDefaults.largeScreenMarginBottom,
                    )
                } else {
                    Modifier
                },
            ),
        contentAlignment = if (largeScreen) Alignment.Center else Alignment.BottomCenter,
    ) {
        // State is read inside the graphicsLayer block, so animation frames update the layer
        // without recomposing.
        val sheetModifier = modifier
            .graphicsLayer {
                // 拖动偏移叠加在转场公式上
                val offset = sheetState.dragOffset.value
                if (largeScreen) {
                    val startScale = CenterScaleStart
                    // The sheet grows linearly from CenterScaleStart to full size, e.g. progress 0
                    // gives 0.92, 0.5 gives 0.96, and 1 gives 1.
                    val scale = startScale + (1f - startScale) * sheetState.progress.value
                    scaleX = scale
                    scaleY = scale
                    alpha = sheetState.fade.value
                    translationY = offset
                } else {
                    // Progress 0 places the sheet one full slideTravel below its rest position.
                    // For example, slideTravel 800 with progress 0.25 gives 600 plus the drag
                    // offset.
                    translationY = sheetState.slideTravel.floatValue * (1f - sheetState.progress.value) + offset
                }
            }
        // edgeToEdge turns on both the top and bottom extensions.
        val extendTop = edgeToEdgeTop || edgeToEdge
        val extendBottom = edgeToEdgeBottom || edgeToEdge

        // The top slot gets the same locals as the main content: a dismiss callback, no backdrop
        // or popup blur, and no card list position.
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

        BottomSheetContent(
            title,
            containerColor,
            cornerRadius,
            horizontalPadding,
            titleColor,
            handleColor,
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
                // Internal dismiss requests are ignored while dismissing is disabled.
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
