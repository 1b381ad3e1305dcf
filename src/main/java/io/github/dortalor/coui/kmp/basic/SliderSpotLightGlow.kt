/*
 * Forwards a pointer position to the motion state's spotlight glow.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.geometry.Offset

private suspend fun sliderSpotLightGlow(motion: SliderMotionState, position: Offset) {
    motion.spotLight.glow(position)
}
