/*
 * Settles the sheet panel by springing its drag offset to the rest position while the dim fades to
 * full in parallel.
 */
package io.github.dortalor.coui.kmp.layout

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.PanelSettleAnimation(
    panel: BottomSheetPanelState,
    geometry: SheetGeometry,
) = run {
    // Launched so the dim runs alongside the offset spring; the function returns when the offset
    // settles, and the dim may still be running.
    launch { panel.animateDimTo(1f, SettleResponse) }
    panel.dragOffset.animateTo(
        targetValue = panel.restOffset(geometry),
        animationSpec = panelSpring(SettleResponse),
    )
}
