/*
 * Runs a scroll bar's pointer handling: hover tracking runs as a concurrent child coroutine that
 * updates isHovered, while the calling coroutine passes each gesture in turn to scrollBarDrag,
 * which works with the slider adapter, fade-out, opacity and dragging state.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.ScrollBarGesture(
    pointerInputScope: PointerInputScope,
    isVertical: Boolean,
    touchTargetPx: Float,
    rtl: Boolean,
    isHovered: MutableState<Boolean>,
    sliderAdapter: SliderAdapter,
    beforeTrackPaddingPx: Float,
    fadeOut: ScrollBarFadeOut,
    opacity: MutableFloatState,
    isDragging: MutableState<Boolean>,
) {
    // Launched before the gesture loop because awaitEachGesture keeps suspending while the
    // coroutine is active, so code placed after it would never run.
    launch {
        pointerInputScope.scrollBarHoverInput(isVertical, touchTargetPx, rtl, isHovered)
    }

    pointerInputScope.awaitEachGesture {
        scrollBarDrag(
            sliderAdapter = sliderAdapter,
            isVertical = isVertical,
            beforeTrackPaddingPx = beforeTrackPaddingPx,
            fadeOut = fadeOut,
            opacity = opacity,
            scope = pointerInputScope,
            touchTargetPx = touchTargetPx,
            rtl = rtl,
            isDragging = isDragging
        )
    }
}
