/*
 * Runs a list popup in three steps: it waits until a zero-size child has read the parent's window
 * bounds, picks an anchor from those bounds or from a recorded press, then measures the content
 * under width and height limits and places it at the position the provider returns. Three
 * animations share one effect, keyed on show, so entering and leaving always start from the
 * current progress. The internal visible flag, not show, keeps the host and its content composed
 * until the exit animations finish, and only then reports the dismissal as finished.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.round
import io.github.dortalor.coui.kmp.basic.CardListPosition
import io.github.dortalor.coui.kmp.basic.ListPopupContent
import io.github.dortalor.coui.kmp.basic.ListPopupDefaults
import io.github.dortalor.coui.kmp.basic.LocalCardListPosition
import io.github.dortalor.coui.kmp.basic.PopupPositionProvider
import io.github.dortalor.coui.kmp.basic.PreciseClickState
import io.github.dortalor.coui.kmp.basic.rememberListPopupLayoutInfo
import io.github.dortalor.coui.kmp.basic.rememberPopupSurface
import io.github.dortalor.coui.kmp.effect.LocalCOUIMaterialEffectEnabled
import io.github.dortalor.coui.kmp.effect.LocalMaterialBackdrop
import io.github.dortalor.coui.kmp.effect.LocalPopupMaterialBlur
import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.theme.LocalDismissState
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

// List popup: anchors to the layout it is placed in (or to the press recorded in
// [preciseClickState]), runs the show and hide animations and places [content] in a popup panel
// inside the host that [popupHost] provides. A tap outside the panel requests dismissal.
@Composable
fun ListPopupLayout(
    show: Boolean,
    popupHost: @Composable (Boolean, @Composable (() -> Unit)) -> Unit,
    popupModifier: Modifier = Modifier,
    backgroundModifier: Modifier = Modifier,
    popupPositionProvider: PopupPositionProvider = ListPopupDefaults.dropdownPositionProvider,
    alignment: PopupPositionProvider.Align = PopupPositionProvider.Align.Start,
    enableWindowDim: Boolean = false,
    onDismissRequest: (() -> Unit)? = null,
    onDismissFinished: (() -> Unit)? = null,
    maxHeight: Dp? = null,
    minWidth: Dp = ListPopupDefaults.minWidth,
    preciseClickState: PreciseClickState? = null,
    backgroundColor: Color = ListPopupDefaults.backgroundColor(),
    materialBlur: Boolean = LocalCOUIMaterialEffectEnabled.current,
    materialEffect: Boolean = LocalCOUIMaterialEffectEnabled.current,
    content: @Composable () -> Unit,
) {
    // The surface's backgroundModifier, color and materialEffect are what reach ListPopupContent
    // below, so the raw parameters are used only through it.
    val popupSurface = rememberPopupSurface(materialBlur, backgroundColor, materialEffect, backgroundModifier)
    // Becomes true when show turns on and false only after every exit animation has finished; it
    // decides whether anything composes and what the host is told.
    val internalVisible = remember { mutableStateOf(false) }
    // All three progress values run from 0 to 1 and are remembered, so a restarted effect animates
    // from wherever the previous one stopped.
    val fractionProgress = remember { Animatable(0f) }
    val alphaProgress = remember { Animatable(0f) }
    val dimProgress = remember { Animatable(0f) }
    // Read through updated state so the effect, which restarts only on show, calls the latest
    // callbacks.
    val currentOnDismissRequest = rememberUpdatedState(onDismissRequest)
    val currentOnDismissFinished = rememberUpdatedState(onDismissFinished)
    // Starts at zero and is filled in by ListPopupContent through onPopupContentSizeChange, so the
    // first layout info is computed with a zero size and updates once the content reports its
    // size.
    val popupSize = remember { mutableStateOf(IntSize.Zero) }

    // Restarts whenever show flips; a hide started mid-enter runs from the current progress.
    LaunchedEffect(show) {
        if (show) {
            internalVisible.value = true
            // Dim is animated in only when window dim is on.
            if (enableWindowDim) launch { dimProgress.animateTo(1f, ListPopupDefaults.dimEnterAnimationSpec) }
            launch { fractionProgress.animateTo(1f, ListPopupDefaults.fractionAnimationSpec) }
            launch { alphaProgress.animateTo(1f, ListPopupDefaults.alphaEnterAnimationSpec) }
            // The launched animations keep running in the effect's scope; a later flip of show
            // cancels them and the hide starts from their current values.
            return@LaunchedEffect
        }
        // Never shown (first composition with show false): no hide runs and nothing is reported.
        if (!internalVisible.value) return@LaunchedEffect
        // Waits for all three exit animations, so neither the visible flag nor the finished
        // callback changes while any of them is still running.
        listOf(
            launch { dimProgress.animateTo(0f, ListPopupDefaults.dimExitAnimationSpec) },
            launch { fractionProgress.animateTo(0f, ListPopupDefaults.fractionExitAnimationSpec) },
            launch { alphaProgress.animateTo(0f, ListPopupDefaults.alphaExitAnimationSpec) },
        ).joinAll()
        // Cleared last, so the host keeps its content until the panel has faded out.
        internalVisible.value = false
        // Called after the flag is cleared, so the caller learns of the dismissal only once the
        // host has been told to hide.
        currentOnDismissFinished.value?.invoke()
    }
    // With show off and the exit done, nothing below composes, not even the bounds probe.
    if (!show && !internalVisible.value) return

    val parentBounds = remember { mutableStateOf(IntRect.Zero) }
    // A zero-size child used only to read the parent's bounds in window coordinates.
    Spacer(Modifier.onGloballyPositioned { child ->
        val parent = child.parentLayoutCoordinates ?: return@onGloballyPositioned
        // Window coordinates are truncated to whole pixels; for example, a parent at (10.7, 20.2)
        // sized 100 by 40 gives IntRect(10, 20, 110, 60).
        val position = parent.positionInWindow()
        parentBounds.value = IntRect(
            position.x.toInt(),
            position.y.toInt(),
            position.x.toInt() + parent.size.width,
            position.y.toInt() + parent.size.height,
        )
    })
    // The first composition returns here, because the bounds only arrive after placement; the
    // state write from the probe then recomposes with real bounds. A parent whose rect equals
    // IntRect.Zero is treated the same way.
    if (parentBounds.value == IntRect.Zero) return
    // A recorded press makes the anchor the pressed point itself.
    val touchPoint = preciseClickState?.touchPoint
    // An unspecified or missing touch point falls back to the parent bounds; otherwise the anchor
    // is an empty rect at the rounded point.
    val anchorBounds = if (touchPoint != null && touchPoint.isSpecified) {
        IntRect(touchPoint.round(), IntSize.Zero)
    } else {
        parentBounds.value
    }
    // Supplies the window bounds, popup margin, layout position and transform origin used below,
    // and is recomputed with the latest anchor and reported popup size.
    val layoutInfo = rememberListPopupLayoutInfo(alignment, popupPositionProvider, anchorBounds, popupSize.value)
    val layoutDirection = LocalLayoutDirection.current
    val mask = COUITheme.colorScheme.mask
    // Remembered once and reading the latest callback, it is both the tap handler on the host box
    // and the dismiss state given to the content.
    val dismiss = remember { { currentOnDismissRequest.value?.invoke(); Unit } }

    // Given the internal flag rather than show, so the host stays visible throughout the exit
    // animations.
    popupHost(internalVisible.value) {
        // The host box's own position in window coordinates, needed to turn the provider's window
        // position into a position inside the host.
        val hostOffset = remember { mutableStateOf(IntOffset.Zero) }
        Box(
            Modifier
                .fillMaxSize()
                .onGloballyPositioned { val p = it.positionInWindow(); hostOffset.value = IntOffset(p.x.toInt(), p.y.toInt()) }
                .pointerInput(Unit) { detectTapGestures { dismiss() } }
        ) {
            // The dim layer sits under the panel, and its alpha follows the dim progress from 0 to
            // 1.
            if (enableWindowDim) {
                Box(Modifier.fillMaxSize().graphicsLayer { alpha = dimProgress.value }.background(mask))
            }
            Layout(
                content = {
                    // Content inside the popup takes no backdrop, blur or card-list position from
                    // the caller's composition.
                    CompositionLocalProvider(
                        LocalDismissState provides dismiss,
                        LocalMaterialBackdrop provides null,
                        LocalPopupMaterialBlur provides null,
                        LocalCardListPosition provides CardListPosition.None,
                    ) {
                        // The progress values are passed as lambdas, so they are read where
                        // ListPopupContent invokes them rather than here.
                        ListPopupContent(
                            popupContentSize = popupSize.value,
                            onPopupContentSizeChange = { popupSize.value = it },
                            fractionProgress = { fractionProgress.value },
                            alphaProgress = { alphaProgress.value },
                            popupLayoutPosition = layoutInfo.popupLayoutPosition,
                            localTransformOrigin = layoutInfo.transformOrigin,
                            modifier = popupModifier,
                            backgroundModifier = popupSurface.backgroundModifier,
                            backgroundColor = popupSurface.color,
                            materialEffect = popupSurface.materialEffect,
                            content = content,
                        )
                    }
                },
                modifier = Modifier.fillMaxSize(),
            ) { measurables, constraints ->
                val bounds = layoutInfo.windowBounds
                // The height limit is the smaller of maxHeight in pixels and the window bounds
                // height, never below zero; at density 2, a maxHeight of 300dp with bounds 1800 px
                // high gives 600 px, and a null maxHeight gives 1800.
                val heightLimit = minOf(maxHeight?.roundToPx() ?: Int.MAX_VALUE, bounds.height.coerceAtLeast(0))
                // The minimum width is capped at the maximum so the constraints stay valid; at
                // density 3, a 200dp minimum is 600 px and with maxWidth 500 becomes 500.
                val placeable = measurables.first().measure(
                    Constraints(
                        minWidth = minWidth.roundToPx().coerceAtMost(constraints.maxWidth),
                        maxWidth = constraints.maxWidth,
                        maxHeight = heightLimit.coerceAtMost(constraints.maxHeight),
                    )
                )
                // The layout fills the whole host, so the panel can be placed anywhere in it.
                layout(constraints.maxWidth, constraints.maxHeight) {
                    // The provider is given the window-space anchor and bounds along with the
                    // measured size, so the position it returns is in window coordinates.
                    val position = popupPositionProvider.calculatePosition(
                        anchorBounds,
                        bounds,
                        layoutDirection,
                        IntSize(placeable.width, placeable.height),
                        layoutInfo.popupMargin,
                        alignment,
                    )
                    // Subtracting the host offset turns the window position into a host-local one;
                    // for example, a position of (300, 500) in a host at (0, 80) is placed at
                    // (300, 420).
                    placeable.place(position - hostOffset.value)
                }
            }
        }
    }
}
