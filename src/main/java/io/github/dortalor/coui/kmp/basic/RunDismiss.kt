/*
 * Invokes whichever suspend function the State holds, read only at call time.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.State
import kotlin.reflect.KSuspendFunction0

internal suspend fun runDismiss(onDismissDelegate: State<KSuspendFunction0<Unit>>) {
    onDismissDelegate.value.invoke()
}
