/*
 * Packages spotlight.extinguish() as a suspend CoroutineScope block, the shape a coroutine launch
 * accepts.
 */
package io.github.dortalor.coui.kmp.basic

import io.github.dortalor.coui.kmp.effect.SpotLightState
import kotlinx.coroutines.CoroutineScope

internal fun extinguishSpotLight(
    spotlight: SpotLightState
): suspend CoroutineScope.() -> Unit = { spotlight.extinguish() }
