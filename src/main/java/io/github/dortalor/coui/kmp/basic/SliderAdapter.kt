package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Maps a scroll bar's track, in pixels, onto its content: the thumb's [thumbSize] is the visible
 * share of the content (at least [minThumbSize]), and moving [position] scrolls the content.
 */
internal class SliderAdapter(
    private val adapter: ScrollBarAdapter,
    trackSize: Int,
    private val minThumbSize: Float,
    private val reverseLayout: Boolean,
    private val isVertical: Boolean,
    private val coroutineScope: CoroutineScope,
) {
    var trackSize by mutableIntStateOf(trackSize)

    private val visiblePart: Double
        get() = if (adapter.contentSize <= 0.0) 1.0 else (adapter.viewportSize / adapter.contentSize).coerceIn(0.0, 1.0)

    val thumbSize: Double
        get() = (trackSize * visiblePart).coerceAtLeast(minThumbSize.toDouble()).coerceAtMost(trackSize.toDouble())

    /** Track pixels per content pixel. */
    private val scrollScale: Double
        get() {
            val extraContent = adapter.maxScrollOffset
            return if (extraContent <= 0.0) 1.0 else (trackSize - thumbSize) / extraContent
        }

    private var rawPosition: Double
        get() = scrollScale * adapter.scrollOffset
        set(value) {
            val offset = value / scrollScale
            coroutineScope.launch { adapter.scrollTo(offset) }
        }

    /** The thumb's start along the track; setting it scrolls the content to match. */
    var position: Double
        get() = if (reverseLayout) trackSize - thumbSize - rawPosition else rawPosition
        set(value) {
            val clamped = value.coerceIn(0.0, (trackSize - thumbSize).coerceAtLeast(0.0))
            rawPosition = if (reverseLayout) trackSize - thumbSize - clamped else clamped
        }

    // The drag is summed from where it started, so scrolls still in flight don't lose movement.
    private var dragStartPosition = 0.0
    private var dragDistance = 0.0

    fun onDragStarted() {
        dragStartPosition = position
        dragDistance = 0.0
    }

    fun onDragDelta(delta: Offset) {
        dragDistance += if (isVertical) delta.y else delta.x
        position = dragStartPosition + dragDistance
    }
}
