/*
 * Settles the sheet back to its rest offset while fading the dim back to 1, with both animations
 * using SettleResponse.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.runtime.State
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal suspend fun resetGesture(
    panel: BottomSheetPanelState,
    currentGeometry: State<SheetGeometry>,
) {
    // coroutineScope returns only after both the launched dim animation and the offset animation
    // finish.
    coroutineScope {
        launch { panel.animateDimTo(1f, SettleResponse) }
        panel.dragOffset.animateTo(
            targetValue = panel.restOffset(currentGeometry.value),
            animationSpec = panelSpring(SettleResponse),
        )
    }
}
