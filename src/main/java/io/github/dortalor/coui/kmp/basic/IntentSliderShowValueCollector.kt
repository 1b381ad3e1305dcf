/*
 * Launches state.showValue for each emitted value in its own coroutine of the given scope, so emit
 * returns without waiting for it.
 */
package io.github.dortalor.coui.kmp.basic

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class IntentSliderShowValueCollector(private val scope: CoroutineScope, private val state: IntentSliderState) : FlowCollector<Float> {

            override suspend fun emit(value: Float) {
                scope.launch { state.showValue(value) }
            }
        }
