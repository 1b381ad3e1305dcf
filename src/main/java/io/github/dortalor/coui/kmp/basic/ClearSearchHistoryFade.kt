/*
 * Fades a panel out over 300 ms, then clears the pending list of items and restores the panel's
 * opacity.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

private suspend fun clearSearchHistoryFade(
    panelAlpha: Animatable<Float, AnimationVector1D>,
    clearingItems: MutableState<List<String>?>
) {
    panelAlpha.animateTo(0f, tween(300, easing = MoveEase))
    clearingItems.value = null
    // The reset happens after the list is set to null, so the panel never shows the cleared items
    // at full opacity.
    panelAlpha.snapTo(1f)
}
