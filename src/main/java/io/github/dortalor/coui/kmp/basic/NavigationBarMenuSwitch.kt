/*
 * Swaps the shown value with a fade-out, then a parallel fade-in and rise. Callers draw from
 * displayed, alpha and offset, and switchTo suspends until its animations end.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Coordinates menu swaps so outgoing and incoming content cannot overlap.
 */
internal class NavigationBarMenuSwitch<T>(initial: T) {
    var displayed by mutableStateOf(initial)
        private set
    /**
     * The second argument is the visibility threshold at which the animation settles.
     */
    val alpha = Animatable(1f, 0.001f)
    /**
     * Offset is 1 right after a swap and 0 at rest.
     */
    val offset = Animatable(0f, 0.001f)

    suspend fun switchTo(target: T) {
        // When the target is already shown, this only returns any interrupted animation to rest.
        if (displayed == target) {
            coroutineScope {
                if (alpha.value != 1f) {
                    launch { alpha.animateTo(1f, NavigationBarMenuFadeInSpec) }
                }
                if (offset.value != 0f) {
                    launch { offset.animateTo(0f, NavigationBarMenuRiseSpec) }
                }
            }
            return
        }
        alpha.animateTo(
            0f,
            tween(
                durationMillis = NavigationBarDefaults.MenuExitDurationMillis,
                easing = LinearEasing,
            ),
        )
        // The value changes only after alpha reaches 0, so old and new content are never visible
        // together.
        displayed = target
        // Snapping to 1 first makes the new content rise from its start position.
        offset.snapTo(1f)
        coroutineScope {
            launch { alpha.animateTo(1f, NavigationBarMenuFadeInSpec) }
            launch { offset.animateTo(0f, NavigationBarMenuRiseSpec) }
        }
    }
}
