package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.animateTo
import androidx.compose.animation.core.spring
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity

/**
 * Collapses a [TopAppBar] as the content scrolls up and expands it once the content is back at its
 * top. Attach [nestedScrollConnection] to the scrolling content with `Modifier.nestedScroll`.
 */
@Stable
class COUIScrollBehavior(
    val state: TopAppBarState,
    private val snapAnimationSpec: AnimationSpec<Float>,
) {
    val nestedScrollConnection: NestedScrollConnection = object : NestedScrollConnection {
        override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
            // Upward scrolls collapse the bar before the content moves.
            if (available.y >= 0f) return Offset.Zero
            val previous = state.heightOffset
            state.heightOffset = previous + available.y
            return Offset(0f, state.heightOffset - previous)
        }

        override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
            state.contentOffset += consumed.y
            // What the content left of a downward scroll (it is at its top) expands the bar.
            if (available.y <= 0f) return Offset.Zero
            val previous = state.heightOffset
            state.heightOffset = previous + available.y
            return Offset(0f, state.heightOffset - previous)
        }

        override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
            settle()
            return Velocity.Zero
        }
    }

    /** Moves a half-collapsed bar to whichever end is nearer. */
    private suspend fun settle() {
        val fraction = state.collapsedFraction
        if (fraction <= 0.01f || fraction >= 0.99f) return
        val target = if (fraction < 0.5f) 0f else state.heightOffsetLimit
        AnimationState(initialValue = state.heightOffset).animateTo(target, snapAnimationSpec) {
            state.heightOffset = value
        }
    }
}

/** A [COUIScrollBehavior] whose state survives recomposition and configuration changes. */
@Composable
fun COUIScrollBehavior(
    state: TopAppBarState = rememberSaveable(saver = TopAppBarState.Saver) {
        TopAppBarState(-Float.MAX_VALUE, 0f, 0f)
    },
): COUIScrollBehavior = remember(state) { COUIScrollBehavior(state, spring(stiffness = 400f)) }

/**
 * How far the content has scrolled under the bar, in pixels: what [io.github.dortalor.coui.kmp.blur.TopAppBarGlow]
 * fades in with.
 */
fun glowScrollOffsetPx(scrollBehavior: COUIScrollBehavior): Float =
    (-scrollBehavior.state.contentOffset).coerceAtLeast(0f)
