/*
 * SnackbarHost lays out hostState's entries in a bottom-arranged, non-scrolling LazyColumn, each
 * one padded and capped at the default max width. What an item draws is delegated to
 * SnackbarHostItemContent. The rest of the file holds the pieces of the show, dismiss and swipe
 * motion. These are the animation specs, a pointer handler that flags a press, a graphics-layer
 * block that shifts and fades by the swipe offset, and two suspend functions that move that same
 * offset. During a swipe swipeOffsetUpdate snaps the offset to the finger, and on release
 * swipeDismiss either slides the snackbar out and dismisses it or springs it back.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.sign

/**
 * Shows the snackbars of [hostState], newest last, each timing out by its duration and dismissible
 * by a horizontal swipe.
 */
@Composable
fun SnackbarHost(
    hostState: SnackbarHostState,
    modifier: Modifier = Modifier,
) {
    // Copies the state list once, so the count, the keys and the content types below all index the
    // same entries. Reading the list also subscribes the host, so adding or removing an entry
    // recomposes it.
    val items = hostState.currentSnackbars.toList()
    // With no entries the host emits nothing at all, not even an empty LazyColumn.
    if (items.isEmpty()) return
    // Unspecified means no width cap (see the widthIn branch below).
    val maxWidth = SnackbarDefaults.maxWidth()
    val itemContent = SnackbarHostItemContent(items, hostState, true) { entry ->
        Snackbar(entry.data)
    }
    LazyColumn(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Bottom,
        userScrollEnabled = false,
    ) {
        // Keyed by object identity, not by content, so two snackbars with the same message are
        // separate items and each keeps its own item state while others come and go.
        items(
            count = items.size,
            key = SnackbarItemKey({ _, item -> System.identityHashCode(item) }, items),
            contentType = SnackbarItemContentType(items),
        ) { index ->
            androidx.compose.foundation.layout.Box(
                Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                    .then(if (maxWidth == Dp.Unspecified) Modifier else Modifier.widthIn(max = maxWidth)),
            ) {
                // Passes the LazyItemScope along with the index to the shared item content.
                itemContent(this@items, index)
            }
        }
    }
}

/** Room around a snackbar for its shadow, outside its layer. */
internal val SnackbarShadowOverflow = 24.dp

/**
 * Showing takes 300 ms and dismissing 200 ms. Each direction has one spec for its main animation
 * and a separate one for scale.
 */
internal val SnackbarShowAnimationSpec: FiniteAnimationSpec<Float> = tween(durationMillis = 300)
internal val SnackbarShowScaleSpec: FiniteAnimationSpec<Float> = tween(durationMillis = 300)
internal val SnackbarDismissAnimationSpec: FiniteAnimationSpec<Float> = tween(durationMillis = 200)
internal val SnackbarDismissScaleSpec: FiniteAnimationSpec<Float> = tween(durationMillis = 200)

/** Sets [isDragging] while a pointer is down on the snackbar, which holds its timeout. */
internal class SnackbarDragHandler(private val isDragging: MutableState<Boolean>) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            // requireUnconsumed = false lets a press count even when a child such as the action
            // text consumes it, so touching the action also holds the timeout.
            awaitFirstDown(requireUnconsumed = false)
            isDragging.value = true
            try {
                waitForUpOrCancellation()
            } finally {
                isDragging.value = false
            }
        }
    }
}

/** Moves the snackbar with its swipe and fades it out as it leaves. */
internal class SnackbarGraphicsBlock(
    private val swipeOffset: Animatable<Float, AnimationVector1D>,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(scope: GraphicsLayerScope) {
        val offset = swipeOffset.value
        scope.translationX = offset
        val width = scope.size.width
        // Fades with the share of its own width that it has moved: at width 300 an offset of −150
        // gives alpha 0.5, and 300 or more gives 0. Before layout the width is 0, and the snackbar
        // stays opaque instead of dividing by zero.
        scope.alpha = if (width > 0f) (1f - abs(offset) / width).coerceIn(0f, 1f) else 1f
    }
}

/** Follows the finger during a swipe. */
internal suspend fun swipeOffsetUpdate(swipeOffset: Animatable<Float, AnimationVector1D>, offset: Float) {
    // snapTo moves the offset with no animation, so the snackbar tracks the finger exactly. It
    // also cancels a spring-back still running on the same Animatable.
    swipeOffset.snapTo(offset)
}

/**
 * Ends a swipe: past half the snackbar's [width] it slides out of the window and is dismissed,
 * otherwise it springs back.
 */
internal suspend fun swipeDismiss(
    offset: Float,
    width: Float,
    swipeOffset: Animatable<Float, AnimationVector1D>,
    swipedAway: MutableState<Boolean>,
    windowWidth: State<Int?>,
    entry: State<SnackbarHostState.SnackbarEntry>,
) {
    // Example: at width 300 a release at offset 160 passes 150 and dismisses, while 140 springs
    // back. A zero width never dismisses.
    if (width > 0f && abs(offset) > width / 2) {
        swipedAway.value = true
        // Slides by the window width when known, else by its own width, and never less than its
        // own width. With a window of 1080 and a width of 900 it goes to ±1080; the sign keeps the
        // swipe's direction.
        val distance = (windowWidth.value ?: width.toInt()).toFloat().coerceAtLeast(width)
        swipeOffset.animateTo(sign(offset) * distance, tween(durationMillis = 200))
        // Runs only after the slide-out finishes, since animateTo suspends until then. This
        // resumes the showSnackbar caller with Dismissed.
        entry.value.data.dismiss()
    } else {
        // No spec is given, so the Animatable's default spring is used.
        swipeOffset.animateTo(0f)
    }
}
