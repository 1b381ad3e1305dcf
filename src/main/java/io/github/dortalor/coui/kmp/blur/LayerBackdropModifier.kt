package io.github.dortalor.coui.kmp.blur

import androidx.compose.ui.Modifier

/**
 * Modifier that registers itself to [LayerBackdrop] and records the content of this node to the
 * backdrop.
 */
fun Modifier.layerBackdrop(backdrop: LayerBackdrop): Modifier = this then LayerBackdropElement(backdrop)
