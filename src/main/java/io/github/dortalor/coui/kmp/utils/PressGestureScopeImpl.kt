/*
 * Lets a press handler suspend until the press ends, using a mutex as a signal. reset locks the
 * mutex at the start of a press, release or cancel sets its flag and unlocks it, and
 * tryAwaitRelease waits by locking the mutex itself.
 */
package io.github.dortalor.coui.kmp.utils

import androidx.compose.foundation.gestures.GestureCancellationException
import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.sync.Mutex

class PressGestureScopeImpl(
    density: Density,
) : PressGestureScope, Density by density {
    private val mutex = Mutex(locked = false)

    private var isCanceled = false
    private var isReleased = false

    /** 取消按下手势，并在互斥锁被锁定时解锁，唤醒等待中的 [tryAwaitRelease]。 */
    fun cancel() {
        isCanceled = true
        if (mutex.isLocked) mutex.unlock()
    }

    /** 释放按下手势，并在互斥锁被锁定时解锁，唤醒等待中的 [tryAwaitRelease]。 */
    fun release() {
        isReleased = true
        if (mutex.isLocked) mutex.unlock()
    }

    // 锁定互斥锁并重置取消与释放状态。
    suspend fun reset() {
        mutex.lock()
        isCanceled = false
        isReleased = false
    }

    // 满足 [PressGestureScope].
    override suspend fun awaitRelease() {
        if (!tryAwaitRelease()) throw GestureCancellationException("The press gesture was canceled.")
    }

    // 满足 [PressGestureScope].
    override suspend fun tryAwaitRelease(): Boolean {
        if (!isReleased && !isCanceled) {
            // 如果我们再次尝试锁定，则等待 [release] 或 [cancel] 调用解锁互斥锁。
            mutex.lock()
            // Unlocking straight away leaves the mutex free, so later waiters and the next reset
            // are not blocked.
            mutex.unlock()
        }
        // Returns false when the press was canceled, and also when no reset locked the mutex
        // before this call.
        return isReleased
    }

}
