/*
 * Packages spotlight.follow(position) as a suspend CoroutineScope block, with the position
 * captured when the block is created.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.geometry.Offset
import io.github.dortalor.coui.kmp.effect.SpotLightState
import kotlinx.coroutines.CoroutineScope

internal fun followSpotLight(
    spotlight: SpotLightState,
    position: Offset
): suspend CoroutineScope.() -> Unit = { spotlight.follow(position) }
