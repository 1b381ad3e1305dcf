/*
 * Renders one snackbar entry as an item of a lazy list. The entry's visible flag drives an
 * AnimatedVisibility, and the entry is removed from the host state once its exit animation has
 * settled. The auto-dismiss timer restarts whenever the entry or the dragging flag changes.
 * SnackbarDragHandler receives isDragging, which the timer also reads. When swiping is enabled,
 * SwipeModifierHandler shares swipeOffset and isSwiping, and SnackbarGraphicsBlock reads
 * swipeOffset in the graphics layer.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalAccessibilityManager
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.zIndex

import io.github.dortalor.coui.kmp.utils.layerOverflowOuter

/**
 * The composable reads its entry from items by the index the lazy list passes in, so index must be
 * within items.
 */
internal class SnackbarHostItemContent(
    private val items: List<SnackbarHostState.SnackbarEntry>,
    private val state: SnackbarHostState,
    private val canSwipeToDismiss: Boolean,
    private val content: @Composable (SnackbarHostState.SnackbarEntry) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val entry = items[index]
        // The transition starts hidden, so on first composition setting the target to visible
        // plays the enter animation.
        val visibleState = remember { MutableTransitionState(false) }
        val accessibilityManager = LocalAccessibilityManager.current

        // 获取最新的 entry 引用，避免闭包陷阱
        val currentEntry = rememberUpdatedState(entry)
        val coroutineScope = rememberCoroutineScope()

        // 滑动动画值管理
        val swipeOffset = remember { Animatable(0f) }
        val isSwiping = remember { mutableStateOf(false) }
        val containerWidth = rememberUpdatedState(LocalWindowInfo.current.containerSize.width)

        val isDragging = remember { mutableStateOf(false) }

        // 控制 AnimatedVisibility 的进出
        visibleState.targetState = entry.visible
        // Removal waits until the target is hidden and the transition is idle, meaning the exit
        // animation has finished; removing earlier would cut the animation off.
        if (!visibleState.targetState && visibleState.isIdle) {
            LaunchedEffect(entry) { removeSnackbarEntry(state, entry) }
        }

        // 处理自动消失计时
        LaunchedEffect(entry, isDragging.value) {
            dismissSnackbarAfterDelay(
                entry = entry,
                accessibilityManager = accessibilityManager,
                isTouched = isDragging,
                swipedAway = isSwiping
            )
        }

        val swipeModifier = if (canSwipeToDismiss) {
            // A new handler is built only when one of these keys changes; the remembered state
            // objects keep the same handler across recompositions.
            val swipeContext = remember(currentEntry, swipeOffset, coroutineScope, containerWidth) {
                SwipeModifierHandler(
                    swipeOffset = swipeOffset,
                    swipeScope = coroutineScope,
                    currentEntry = currentEntry,
                    swipedAway = isSwiping,
                    currentWindowWidth = containerWidth
                )
            }
            Modifier.pointerInput(Unit, swipeContext)
        } else {
            Modifier
        }

        val dragHandler = remember { SnackbarDragHandler(isDragging) }
        val graphicsBlock = remember(swipeOffset) { SnackbarGraphicsBlock(swipeOffset) }

        val contentModifier = Modifier
            .pointerInput(Unit, dragHandler)
            .then(swipeModifier)
            .then(
                Modifier.graphicsLayer(
                    block = graphicsBlock
                )
            )
            .then(Modifier.zIndex((state.currentSnackbars.size - index).toFloat()))
            .then(if (entry.visible) with(scope) { Modifier.animateItem() } else Modifier)

        // The entry fades in while scaling from 0.8 to full size, and fades out while shrinking
        // back to 0.8.
        AnimatedVisibility(
            visibleState = visibleState,
            modifier = contentModifier.layerOverflowOuter(SnackbarShadowOverflow),
            enter = fadeIn(animationSpec = SnackbarShowAnimationSpec) +
                    scaleIn(animationSpec = SnackbarShowScaleSpec, initialScale = 0.8f),
            exit = fadeOut(animationSpec = SnackbarDismissAnimationSpec) +
                    scaleOut(animationSpec = SnackbarDismissScaleSpec, targetScale = 0.8f)
        ) {
            content(entry)
        }
    }
}
