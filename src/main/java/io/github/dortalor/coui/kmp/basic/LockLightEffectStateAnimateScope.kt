/*
 * Launches the inner and outer animations in parallel toward 1 when pressed or 0 when released,
 * and returns only the outer job.
 */
package io.github.dortalor.coui.kmp.basic

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun CoroutineScope.animateScope(state: LockLightEffectState, pressed: Boolean): Job {
    val target = if (pressed) 1f else 0f
    launch { state.animateInner(target) }
    return launch { state.animateOuter(target, pressed) }
}
