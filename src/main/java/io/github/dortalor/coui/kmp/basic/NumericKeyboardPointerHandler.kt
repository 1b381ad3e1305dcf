package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.awaitEachGesture

import androidx.compose.ui.input.pointer.PointerId
import io.github.dortalor.coui.kmp.utils.CouiHapticEffect

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// A side key that repeats while held (see NumericKeyboardSideKey.repeatWhileHeld) fires every
// this many ms once the long-press timeout has passed, as the stepper's buttons do.
private const val SideKeyRepeatMillis = 100L

// Each key dot remembers the pointer that pressed it; lifting over the same key dispatches it, moving off or being consumed releases it.
internal class NumericKeyboardPointerHandler(
    private val enabled: Boolean,
    private val state: NumericKeyboardState,
    private val geometry: KeyboardGeometry,
    private val left: SideKeyHolder,
    private val right: SideKeyHolder,
    private val scope: CoroutineScope,
    private val currentHapticEnabled: androidx.compose.runtime.State<Boolean>,
    private val currentHaptic: androidx.compose.runtime.State<(CouiHapticEffect) -> Unit>,
    private val currentEffect: androidx.compose.runtime.State<NumericKeyboardPressEffect>,
    private val currentCircleMaxAlpha: androidx.compose.runtime.State<Float>,
    private val currentKeyDp: androidx.compose.runtime.State<Float>,
    private val currentOnNumber: androidx.compose.runtime.State<(Int) -> Unit>,
    private val currentOnLeft: androidx.compose.runtime.State<() -> Unit>,
    private val currentOnRight: androidx.compose.runtime.State<() -> Unit>,
) : androidx.compose.ui.input.pointer.PointerInputEventHandler { override suspend fun androidx.compose.ui.input.pointer.PointerInputScope.invoke() { if (!enabled) return; awaitEachGesture { val repeats = HashMap<PointerId, Job>(); val repeated = HashSet<PointerId>(); try { var event = awaitPointerEvent(); while (true) { event.changes.forEach { change -> val id = change.id; if (change.pressed && !change.previousPressed) { val hit = geometry.hit(change.position, left.visible, right.visible); val blocked = hit >= 0 && (state.keys[hit].enterAlpha.value < 1f || (hit == SIDE_LEFT_INDEX && left.disappearing) || (hit == SIDE_RIGHT_INDEX && right.disappearing)); if (hit >= 0 && !blocked) { if (currentHapticEnabled.value) currentHaptic.value(CouiHapticEffect.KeyboardTouch); val key = state.keys[hit]; key.pointer = id; pressKey(key, scope, currentEffect.value, currentCircleMaxAlpha.value, currentKeyDp.value); if ((hit == SIDE_LEFT_INDEX && left.key?.repeatWhileHeld == true) || (hit == SIDE_RIGHT_INDEX && right.key?.repeatWhileHeld == true)) { val holdDelay = viewConfiguration.longPressTimeoutMillis; repeats[id] = scope.launch { delay(holdDelay); repeated += id; while (true) { dispatchKey(hit, currentOnNumber.value, currentOnLeft.value, currentOnRight.value); delay(SideKeyRepeatMillis) } } }; change.consume() } } else if (!change.pressed && change.previousPressed) { val released = state.keys.find { it.pointer == id }; if (released != null) { repeats.remove(id)?.cancel(); val hit = geometry.hit(change.position, left.visible, right.visible); if (hit >= 0 && state.keys[hit] === released && !repeated.remove(id)) { dispatchKey(hit, currentOnNumber.value, currentOnLeft.value, currentOnRight.value) }; released.pointer = null; releaseKey(released, scope, currentEffect.value, currentCircleMaxAlpha.value, currentKeyDp.value); change.consume() } } else if (change.pressed) { val current = state.keys.indexOfFirst { it.pointer == id }; if (current >= 0 && geometry.hit(change.position, left.visible, right.visible) != current) { repeats.remove(id)?.cancel(); val key = state.keys[current]; key.pointer = null; releaseKey(key, scope, currentEffect.value, currentCircleMaxAlpha.value, currentKeyDp.value) } } }; awaitPointerEvent(androidx.compose.ui.input.pointer.PointerEventPass.Final).changes.forEach { change -> if (change.pressed && change.previousPressed && change.isConsumed) { val id = change.id; val released = state.keys.find { it.pointer == id }; if (released != null) { repeats.remove(id)?.cancel(); released.pointer = null; releaseKey(released, scope, currentEffect.value, currentCircleMaxAlpha.value, currentKeyDp.value) } } }; if (event.changes.none { it.pressed }) break; event = awaitPointerEvent() }; state.keys.forEach { key -> if (key.pointer != null) { key.pointer = null; releaseKey(key, scope, currentEffect.value, currentCircleMaxAlpha.value, currentKeyDp.value) } } } finally { repeats.values.forEach { it.cancel() } } } } }
