/*
 * Holds one lock dot's fill, scale and glow values, plus the job that animates them. snap cancels
 * that job first, so a running animation cannot overwrite the values it sets.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.Job

class SimpleLockDotState {
    var fill by mutableFloatStateOf(0f)
    var scale by mutableFloatStateOf(1f)
    var glowScale by mutableFloatStateOf(0f)
    var glowAlpha by mutableFloatStateOf(0f)
    var job: Job? = null

    fun snap(filled: Boolean) {
        job?.cancel()
        fill = if (filled) 1f else 0f
        scale = 1f
        glowScale = 0f
        glowAlpha = 0f
    }
}
