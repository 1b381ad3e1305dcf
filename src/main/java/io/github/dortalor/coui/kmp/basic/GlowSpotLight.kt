/*
 * Packages spotlight.glow at the down event's position as a suspend CoroutineScope block, ready to
 * launch.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.input.pointer.PointerInputChange
import io.github.dortalor.coui.kmp.effect.SpotLightState
import kotlinx.coroutines.CoroutineScope

internal fun glowSpotLight(
    spotlight: SpotLightState,
    down: PointerInputChange
): suspend CoroutineScope.() -> Unit = { spotlight.glow(down.position) }
