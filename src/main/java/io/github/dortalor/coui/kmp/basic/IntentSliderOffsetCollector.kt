/*
 * Forwards each emitted offset to the callback the State holds at emit time. It does nothing while
 * that callback is null.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.State

import kotlinx.coroutines.flow.FlowCollector

internal class IntentSliderOffsetCollector(
    private val onOffsetChangeState: State<((Float) -> Unit)?>,
) : FlowCollector<Float> {
            override suspend fun emit(value: Float) {
                onOffsetChangeState.value?.invoke(value)
            }
        }
