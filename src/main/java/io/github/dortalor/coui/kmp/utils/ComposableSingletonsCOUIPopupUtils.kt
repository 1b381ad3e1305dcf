/*
 * Supplies shared composable lambdas: two that draw nothing, and one that runs inside an
 * AnimatedVisibilityScope, lays a full-size Box over its area and swallows all pointer input that
 * reaches it.
 */
package io.github.dortalor.coui.kmp.utils

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput

object ComposableSingletonsCOUIPopupUtils {


    @Suppress("ktlint")


    internal val `lambda-2021925702`: @Composable () -> Unit = {
    }


    @Suppress("ktlint")


    internal val `lambda-577549966`: @Composable () -> Unit = {
    }


    @Suppress("ktlint")


    internal val `lambda-491202791`: @Composable AnimatedVisibilityScope.() -> Unit = {
        // Full-size layer that consumes every pointer event so touches don't reach content below.
        Box(
            modifier = Modifier.fillMaxSize().pointerInput(Unit) {
                // The loop never returns by itself; it stops only when the pointerInput coroutine
                // is cancelled, such as when the Box leaves composition.
                awaitPointerEventScope {
                    while(true) {
                        val event = awaitPointerEvent()
                        event.changes.forEach {
                            it.consume()
                        }
                    }
                }
            }
        )
    }
}
