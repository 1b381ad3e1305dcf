/*
 * Filters Int emissions on their way to a wrapped downstream collector, which BannerFilterFlow
 * supplies for each collection.
 */
package io.github.dortalor.coui.kmp.basic

import kotlinx.coroutines.flow.FlowCollector

// Forwards every page index except -1.
internal class BannerFilterCollector(
    private val collector: FlowCollector<Int>,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        if (value != -1) {
            collector.emit(value)
        }
    }
}
