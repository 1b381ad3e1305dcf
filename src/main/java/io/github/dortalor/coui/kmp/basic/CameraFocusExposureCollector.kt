/*
 * Forwards each emitted exposure value to the callback the State holds at that moment, so replaced
 * lambdas apply.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

internal class CameraFocusExposureCollector(
    private val currentOnExposureChange: State<(Float) -> Unit>,
) : FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        currentOnExposureChange.value.invoke(value)
    }
}
