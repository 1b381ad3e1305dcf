/*
 * Gives a zoom step button its press feedback: alpha fades to half on press and returns to full
 * after release or cancel.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Dim the button while pressed; on release end any running hold, then bring alpha back. */
internal suspend fun PressGestureScope.zoomStepPress(
    offset: Offset,
    coroutineScope: CoroutineScope,
    holding: Ref.BooleanRef,
    alpha: Animatable<Float, AnimationVector1D>,
    currentOnHoldEnd: State<() -> Unit>,
) {
    // Launched, not awaited, so fading runs while the press is tracked.
    coroutineScope.launch { fadeAlphaToHalf(alpha) }
    tryAwaitRelease()
    // Clearing the shared flag first keeps onHoldEnd from firing twice for one hold.
    if (holding.element) {
        holding.element = false
        currentOnHoldEnd.value()
    }
    coroutineScope.launch { fadeAlphaToFull(alpha) }
}
