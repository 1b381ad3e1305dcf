/*
 * Wraps an Int flow so each collection passes through BannerFilterCollector, leaving -1 out of
 * downstream values.
 */
package io.github.dortalor.coui.kmp.basic

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class BannerFilterFlow(private val flow: Flow<Int>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect(BannerFilterCollector(collector))
    }
}
