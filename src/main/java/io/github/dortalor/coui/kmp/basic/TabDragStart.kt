/*
 * Tells the strip a drag has begun; the scope and start offset go unused.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope

internal class TabDragStart(private val strip: TabStripScroller) {
    suspend operator fun invoke(scope: CoroutineScope, offset: Offset) {
        strip.dragStarted()
    }
}
