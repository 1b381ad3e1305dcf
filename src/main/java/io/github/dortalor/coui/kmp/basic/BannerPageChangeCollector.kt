/*
 * Passes each emitted page to whatever callback the State holds at that moment; a null callback
 * drops the page.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

internal class BannerPageChangeCollector(
    private val currentOnPageChangeDelegate: State<((Int) -> Unit)?>,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        currentOnPageChangeDelegate.value?.invoke(value)
    }
}
